package targeting;

import java.io.Serializable;

/**
 * One scan of an enemy, as teammates send it to each other.
 */
public class EnemySnapshot implements Serializable {
	public final String name;
	public final long   time;
	public final double x, y, heading, velocity, energy;
	
	public EnemySnapshot(String name, long time, double x, double y, double heading,
						 double velocity, double energy) {
		this.name     = name;
		this.time     = time;
		this.x        = x;
		this.y        = y;
		this.heading  = heading;
		this.velocity = velocity;
		this.energy   = energy;
	}
}
