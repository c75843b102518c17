package targeting;

/**
 * Weighs the points that a tree query answers: nearer points weigh more.
 */
public class Sampler
{
	public double weight(double distance)
	{
		return 1 / (1 + distance);
	}
}
