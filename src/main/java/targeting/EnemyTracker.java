/*
 * Keeps the last size samples of x, y, heading and velocity in four parallel ring buffers that
 * share one write index. record advances the index and wraps, overwriting the oldest sample once
 * the buffers are full. The readers take an age, 0 being the newest, and turn it into a slot, so
 * callers count ticks back and never array positions.
 */
package targeting;

import robocode.TeamRobot;

/**
 * A short history of positions, headings and velocities, newest at index 0.
 */
public class EnemyTracker {
	private TeamRobot robot;
	private double[] x, y, heading, velocity;
	/**
	 * newest starts at -1 so the first record lands in slot 0, and count stops at the buffer
	 * length.
	 */
	private int newest = -1, count = 0;
	
	public EnemyTracker(TeamRobot robot, int size) {
		this.robot = robot;
		x        = new double[size];
		y        = new double[size];
		heading  = new double[size];
		velocity = new double[size];
	}
	
	public void reset() {
		newest = -1;
		count  = 0;
	}
	
	public void record(double x, double y, double heading, double velocity) {
		newest = (newest + 1) % this.x.length;
		count  = Math.min(count + 1, this.x.length);
		this.x[newest]        = x;
		this.y[newest]        = y;
		this.heading[newest]  = heading;
		this.velocity[newest] = velocity;
	}
	
	// Records the robot's own position.
	public void update() {
		record(robot.getX(), robot.getY(), robot.getHeading(), robot.getVelocity());
	}
	
	// An index past what has been recorded reads the oldest entry.
	private int slot(int i) {
		// With size 3 and two records, newest is 1 and count is 2, so slot(5) clamps the age to 1
		// and gives (1 - 1 + 3) % 3 = 0, the first record.
		return (newest - Math.min(i, count - 1) + x.length) % x.length;
	}
	
	public double xAt(int i)        { return x[slot(i)]; }
	public double yAt(int i)        { return y[slot(i)]; }
	public double headingAt(int i)  { return heading[slot(i)]; }
	public double velocityAt(int i) { return velocity[slot(i)]; }
	
	public double accelerationAt(int i) {
		// At the oldest entry, i + 1 clamps to the same slot, so the result is 0.
		return velocityAt(i) - velocityAt(i + 1);
	}
	
	public double directionAt(int i) {
		// A velocity of zero counts as forward.
		return velocityAt(i) < 0 ? -1 : 1;
	}
}
