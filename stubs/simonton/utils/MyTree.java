/*
 * Stand-in for the outside nearest-neighbour library's MyTree, which no registry serves: stores
 * points and answers the stored points nearest to a key, by Euclidean distance over their feature
 * arrays, with only the members that targeting.Targeter calls.
 */
package simonton.utils;

import java.util.ArrayList;

import targeting.Sampler;

public class MyTree
{
	private final ArrayList<Cluster.Point> points = new ArrayList<Cluster.Point>();
	
	// A linear search needs none of the tree's settings.
	public MyTree(int dimensions, int bucketSize, double unused, int capacity)
	{
	}
	
	/** Stores a point. */
	public void a(Cluster.Point point)
	{
		points.add(point);
	}
	
	/**
	 * Answers the count stored points nearest to key; the sampler turns each one's distance into
	 * its weight if_.
	 */
	public Cluster a(double[] key, int count, Sampler sampler)
	{
		// Kept sorted, nearest first.
		Cluster.Point[] nearest = new Cluster.Point[Math.min(count, points.size())];
		double[] distances = new double[nearest.length];
		int found = 0;
		for (Cluster.Point point : points)
		{
			double sum = 0;
			for (int j = 0; j < key.length; j++)
				sum += (point.key[j] - key[j]) * (point.key[j] - key[j]);
			double distance = Math.sqrt(sum);
			if (found == nearest.length && !(distance < distances[found - 1]))
				continue;
			int i = (found < nearest.length) ? found++ : found - 1;
			for (; i > 0 && distances[i - 1] > distance; --i)
			{
				distances[i] = distances[i - 1];
				nearest[i] = nearest[i - 1];
			}
			distances[i] = distance;
			nearest[i] = point;
		}
		for (int i = 0; i < found; i++)
			nearest[i].if_ = sampler.weight(distances[i]);
		return new Cluster(nearest);
	}
}
