/*
 * Stand-in for the outside nearest-neighbour library's Cluster, which no registry serves: the answer
 * of one MyTree query, with only the members that targeting.Targeter calls.
 */
package simonton.utils;

public class Cluster
{
	/** A stored point: do_ is the object it carries, if_ its weight in the latest answer. */
	public static class Point
	{
		public Object do_;
		public double if_;
		final double[] key;
		
		public Point(Object object, double[] key)
		{
			do_ = object;
			this.key = key;
		}
	}
	
	// Nearest first.
	private final Point[] points;
	private int left;
	
	Cluster(Point[] points)
	{
		this.points = points;
		left = points.length;
	}
	
	/** The number of points in this answer. */
	public int for_()
	{
		return points.length;
	}
	
	/** Hands out the points one at a time, farthest first. */
	public Point a()
	{
		return points[--left];
	}
}
