package targeting;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;

import robocode.TeamRobot;

/**
 * Stands in for the robot where a part needs one: its position, heading, time and field, as the
 * test sets them, and the last movement it was told to make.
 */
class TestRobot extends TeamRobot {
	double x = 400, y = 300, heading = 0, velocity = 0, width = 800, height = 600;
	long time = 100;
	int others = 1, round = 0;
	String[] teammates;
	double turn, ahead, maxVelocity;
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	
	TestRobot() {
		out = new PrintStream(printed, true);
	}
	
	public double getX() { return x; }
	public double getY() { return y; }
	public double getHeading() { return heading; }
	public double getHeadingRadians() { return Math.toRadians(heading); }
	public double getVelocity() { return velocity; }
	public long getTime() { return time; }
	public double getBattleFieldWidth() { return width; }
	public double getBattleFieldHeight() { return height; }
	public double getWidth() { return 36; }
	public int getOthers() { return others; }
	public int getRoundNum() { return round; }
	public String[] getTeammates() { return teammates; }
	public boolean isTeammate(String name) { return teammates != null && Arrays.asList(teammates).contains(name); }
	public double getTurnRemaining() { return turn; }
	public void setTurnRight(double degrees) { turn = degrees; }
	public void setAhead(double distance) { ahead = distance; }
	public void setMaxVelocity(double velocity) { maxVelocity = velocity; }
	public void setColors(Color body, Color gun, Color radar) {}
	public void broadcastMessage(Serializable message) {}
	
	/** Reads a private field of a part. */
	static Object field(Object part, String name) throws Exception {
		Field field = part.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(part);
	}
}
