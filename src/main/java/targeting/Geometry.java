/*
 * Static helpers for Robocode geometry, where headings run clockwise from north and y grows
 * upward. The heading, distance and normalization helpers feed the turn and drive methods, which
 * only queue movement through the robot's non-blocking set* calls.
 */
package targeting;

import robocode.AdvancedRobot;

final class Geometry
{
	public static final double square(double x)
	{
		return x*x;
	}
	
	public static final double sinDegrees(double degrees)
	{
		return Math.sin(Math.toRadians(degrees));
	}
	
	public static final double cosDegrees(double degrees)
	{
		return Math.cos(Math.toRadians(degrees));
	}
	
	public static final double tanDegrees(double degrees)
	{
		return Math.tan(Math.toRadians(degrees));
	}
	
	/**
	 * Returns the absolute heading between two points, in degrees. Heading is
	 * measured clockwise from the 12 o'clock position.
	 */
	public static final double headingDegrees(double x1, double y1, double x2, double y2)
	{
		// Subtracting atan2 from a quarter turn turns the math angle (counter-clockwise from east)
		// into a compass heading. The result is not normalized and lies in (-90, 270], so a point
		// due west gives -90.
		return Math.toDegrees(Math.PI/2 - Math.atan2(y2-y1, x2-x1));
	}
	
	/**
	 * Returns the absolute heading between two points, in radians. Heading is
	 * measured clockwise from the 12 o'clock position.
	 */
	public static final double headingRadians(double x1, double y1, double x2, double y2)
	{
		return (Math.PI/2 - Math.atan2(y2-y1, x2-x1));
	}
	
	public static final double headingDegreesTo(AdvancedRobot robot, double x, double y)
	{
		return Math.toDegrees(
			Math.PI/2 - Math.atan2(y - robot.getY(), x - robot.getX())
		);
	}
	
	public static final double headingRadiansTo(AdvancedRobot robot, double x, double y)
	{
		return (
			Math.PI/2 - Math.atan2(y - robot.getY(), x - robot.getX())
		);
	}
	
	public static final double distance(double x1, double y1, double x2, double y2)
	{
		return Math.sqrt(square(x2-x1) + square(y2-y1));
	}

	public static final double distanceTo(AdvancedRobot robot, double x, double y)
	{
		return Math.sqrt(square(x - robot.getX()) + square(y - robot.getY()));
	}

	public static final double squaredDistance(double x1, double y1, double x2, double y2)
	{
		return square(x2-x1) + square(y2-y1);
	}

	public static final double squaredDistanceTo(AdvancedRobot robot, double x, double y)
	{
		return square(x - robot.getX()) + square(y - robot.getY());
	}
	
	public static double normalizeDegrees(double degrees)
	{
		// Java's % keeps the dividend's sign, so one correction brings the remainder into [-180,
		// 180]: 370 gives 10, -190 gives 170, and 540 stays 180.
		double normalized = degrees % 360;
		if (normalized > 180) normalized -= 360;
		if (normalized < -180) normalized += 360;
		return normalized;
	}
	
	public static double normalizeRadians(double radians)
	{
		double normalized = radians % (Math.PI * 2);
		if (normalized > Math.PI) normalized -= Math.PI * 2;
		if (normalized < -Math.PI) normalized += Math.PI * 2;
		return normalized;
	}
	
	public static void turnRightBy(AdvancedRobot robot, double degrees)
	{
		// degrees is an absolute target heading, so the normalized difference is the shortest
		// right turn: heading 350 with target 10 turns right 20.
		robot.setTurnRight(normalizeDegrees(degrees - robot.getHeading()));
	}
	
	public static void turnLeftRadiansBy(AdvancedRobot robot, double radians)
	{
		robot.setTurnLeftRadians(normalizeRadians(robot.getHeadingRadians() - radians));
	}
	
	public static double turnAndGetDirection(AdvancedRobot robot, double degrees)
	{
		// Turns beyond 90 degrees are folded by 180 so that the front or back lines up with the
		// target. For example, heading 10 with target 200 gives 170, folded to -10: a right turn
		// of 10 that points the back at 200.
		double turn = normalizeDegrees(robot.getHeading() - degrees);
		if (turn > 90) turn -= 180;
		if (turn < -90) turn += 180;
		robot.setTurnLeft(turn);
		// The sign comes from the heading before the queued turn: 1 for the northern half (below
		// 90 or above 270), else -1.
		return ((robot.getHeading() < 90) || (robot.getHeading() > 270)) ? 1 : -1;
	}
	
	public static void turnGunTo(AdvancedRobot robot, double degrees)
	{
		robot.setTurnGunLeft(normalizeDegrees(robot.getGunHeading() - degrees));
	}
	
	public static void turnRadarTo(AdvancedRobot robot, double degrees)
	{
		robot.setTurnRadarLeft(normalizeDegrees(robot.getRadarHeading() - degrees));
	}
	

	public static void driveTo(AdvancedRobot robot, double x, double y)
	{
		double dist, turn;
		dist = Math.sqrt(square(robot.getX() - x) + square(robot.getY() - y));
		
		turn = headingDegreesTo(robot, x, y);
		turn = normalizeDegrees(turn - robot.getHeading());
		
		// A target more than 90 degrees off is reached in reverse: a relative bearing of 150
		// becomes a turn of -30 with a negative distance.
		if(Math.abs(turn) > 90)
		{
			dist = -dist;
			
			if(turn > 0)
				turn -= 180;
			else
				turn += 180;
		}
		
		// Turns sharper than 20 degrees cap speed at 3, because Robocode turns faster at low
		// speed.
		if(Math.abs(turn) > 20)
			robot.setMaxVelocity(3);
		else
            robot.setMaxVelocity(8);
			
		robot.setTurnRight(turn);
		robot.setAhead(dist);
	}
}
