/*
 * Moves the robot by wave surfing against the current target. Each tick, execute scores three
 * options (keep direction, reverse, stop) with evaluateDanger. That method replays the movement
 * rules tick by tick through the target's WaveSurfer waves and sums the gun's hit factor at each
 * wave crossing. updateMovement turns a destination into goalHeading: sideways to it, bent to hold
 * about 450 units, and turned off nearby walls. The real move and every simulated step both use
 * it. evaluateDanger overwrites direction, moveSpeed and goalHeading while simulating and restores
 * them before returning.
 */
package targeting;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.random;
import static java.lang.Math.toDegrees;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.TeamRobot;

/**
 * Wave-surfing movement that orbits the current target and keeps away from walls.
 */
public class SurfingMover extends RobotBase {
	/**
	 * +1 drives forward and -1 backward along goalHeading.
	 */
	private double	direction		= 1;
	private double  goalHeading 	= 0; 
	private double  moveSpeed 		= 8;
	private double  maxSpeed 		= 8;
	private double  idealDistance	= 450;
	private double  minSafeDistance = 200;
	private double  headingTolerance=20;
	/**
	 * Static and shared; wallMargin is 125 plus half the robot width.
	 */
	private static double wallMargin, halfWidth;

	public int 	  	debugLevel 		= 1;
	public boolean  flatten 		= true;

	private EnemyState target;
	private EnemyTracker history;
	/**
	 * One WaveSurfer per EnemyState, kept across target switches and rounds.
	 */
	private HashMap surfers;
	private WaveSurfer surfer;
	
	public SurfingMover(TeamRobot robot, BattleField env) {
		super(robot, env);
		this.robot.setColors(Color.darkGray, Color.red.darker(), Color.orange.darker().darker().darker());
		history	  = new EnemyTracker(this.robot, 15);
		surfers = new HashMap();
		halfWidth = this.robot.getWidth() / 2.0;
		wallMargin = 125 + halfWidth;
	}
	
	@Override
	public void reset() {
		history.reset();
		target = null;		
		for (Iterator i = surfers.values().iterator(); i.hasNext();) 
			((WaveSurfer)i.next()).reset();
	}
	
	@Override
	public void onHitByBullet(HitByBulletEvent event) {
		// Only the current target's surfer receives bullet events.
		if (surfer != null) surfer.onHitByBullet(event);
	}
	
	@Override
	public void onBulletHitBullet(BulletHitBulletEvent event) {
		if (surfer != null) surfer.onBulletHitBullet(event);
	}
	
	@Override
	public void execute() {		
		// A surfer is kept per target and reset on every switch, so its settings follow debugLevel
		// and flatten at the moment of the switch.
		if (enemies.target != null && target != enemies.target) {
			target = enemies.target;
			surfer = (WaveSurfer)surfers.get(target);
			if (surfer == null) 
				surfers.put(target, surfer = new WaveSurfer(robot, target));
			surfer.debugLevel = debugLevel;
			surfer.flatten	  = flatten;
			surfer.reset();
		}
		
		if (target != null) {
			// update the enemy tracker and pass it to the surfer
			history.update();
			surfer.onScan(history);
			
			// The stop option keeps the current direction but simulates it facing a random
			// direction.
			double[][] options = {
				{ direction,   maxSpeed, evaluateDanger(direction,  maxSpeed) },
				{-direction,   maxSpeed, evaluateDanger(-direction, maxSpeed) },
				{ direction, 0, evaluateDanger(random() > .5 ? direction : -direction, 0) }
			};
			int best = 0;
			// Strict comparison lets ties fall to the earlier row: keep over reverse, reverse over
			// stop.
			for(int i = 1; i < options.length; i++) if (options[i][2] < options[best][2]) best = i;
			
			direction 	 = options[best][0];
			moveSpeed    = options[best][1];

			// Orbits the source of the nearest wave still ahead of us that hasn't been hit or shot
			// down, and the target itself when there is none.
			double destX = target.enemyX, destY = target.enemyY;
			double nearest = Double.POSITIVE_INFINITY;
			for (int i = 0; i < surfer.waves.size(); i++) {			
				SurfWave wave = (SurfWave) surfer.waves.get(i);
				double dist = wave.getOffsetFrom(robot);
				if (dist > 0 && dist < nearest && !wave.hitByBullet && !wave.bulletHitBullet) {
					nearest = dist;
					destX = wave.sourceX;
					destY = wave.sourceY; 
				}
			}

			updateMovement(robot.getX(), robot.getY(), robot.getHeading(), robot.getVelocity(), destX, destY);
		}
		
		// turn toward the goal heading, slowing down on sharp turns
		Geometry.turnRightBy(robot, goalHeading);
		// Turns over 22.5 degrees are taken at speed 3.
		if (abs(robot.getTurnRemaining()) > 22.5)
			robot.setMaxVelocity(3);
		else
			robot.setMaxVelocity(moveSpeed);
		
		// Reissued each tick so the move never runs out.
		robot.setAhead(100 * direction);
	}
	
	private void updateMovement(double x, double y, double heading, double velocity, 
								double destX, double destY) {
		// Clamps the destination to 150 units from each wall.
		destX = max(150, min(robot.getBattleFieldWidth()-150, destX));
		destY = max(150, min(robot.getBattleFieldHeight()-150, destY));
		
		double turnTo	  = Geometry.headingDegrees(x,y,destX,destY);
		double distance   = Geometry.distance(x,y,destX,destY);
		double orbitAngle = Geometry.normalizeDegrees(turnTo - heading);
		
		// Positive orbitAngle means the destination lies to the right, so the heading turns 90
		// degrees left of it, keeping it beside us.
		if (orbitAngle > 0) 
			goalHeading = turnTo - 90;
		else
			goalHeading = turnTo + 90;		

		// Correction of one degree per 10 units off the ideal distance, capped at 20: at distance
		// 600 it is 15. It is zero when stopped or within 50 units.
		double adjust = min(abs(distance - idealDistance) / 10, 20);
		if (velocity == 0 || abs(distance - idealDistance) < 50) adjust = 0;
		if (orbitAngle > 0) {
			if (distance > idealDistance) 
				goalHeading += adjust * direction;
			else 
				goalHeading -= adjust * direction;
			
		} else  {
			if (distance > idealDistance) 
				goalHeading -= adjust * direction;
			else 
				goalHeading += adjust * direction;
		}
		
		goalHeading %= 360;
		if (goalHeading < 0) goalHeading += 360;		

		double newHeading = goalHeading;
		// newHeading is the direction of actual travel, flipped when backing.
		if (direction < 0) newHeading = (newHeading + 180) % 360;		

		orbitAngle = Geometry.normalizeDegrees(turnTo - newHeading);

		// stay away from walls
		if (y < wallMargin+halfWidth) {
			double margin = (wallMargin - y + halfWidth) / wallMargin * 90;			
			if (orbitAngle > 0 && newHeading < 270 && newHeading > 90) newHeading = max(180 + margin, newHeading);
			if (orbitAngle < 0 && newHeading < 270 && newHeading > 90) newHeading = min(180 - margin, newHeading);
		}
		if (y > robot.getBattleFieldHeight() - wallMargin - halfWidth) {
			double margin = (y+halfWidth-(robot.getBattleFieldHeight() - wallMargin))/wallMargin*90;
			if (orbitAngle > 0) { 
				// Headings near north straddle 0/360, so they are moved onto one side before
				// clamping.
				if (newHeading > 270) newHeading = 0;
				if (newHeading < 90 || newHeading > 270) newHeading = max(margin, newHeading);
			} 
			if (orbitAngle < 0) {
				if (newHeading < 90) newHeading = 360;
				if (newHeading < 90 || newHeading > 270) newHeading = min(360 - margin, newHeading);
			} 
		}
		if (x < wallMargin+halfWidth) {			
			double margin = (wallMargin - x + halfWidth) / wallMargin * 90;
			if (orbitAngle > 0 && newHeading > 180) newHeading = max(270 + margin, newHeading);
			if (orbitAngle < 0 && newHeading > 180) newHeading = min(270 - margin, newHeading);
		}
		if (x > robot.getBattleFieldWidth() - wallMargin - halfWidth) {
			double margin = (x+halfWidth-(robot.getBattleFieldWidth() - wallMargin))/wallMargin*90;			
			if (orbitAngle > 0 && newHeading < 180) newHeading = max( 90 + margin, newHeading);
			if (orbitAngle < 0 && newHeading < 180) newHeading = min( 90 - margin, newHeading);
		}
		
		goalHeading = newHeading;
		// Converts the travel heading back to the robot's facing.
		if (direction < 0) goalHeading = (newHeading + 180) % 360;		
	}
	
	// wave surf helper, gets danger for a given move
	public double evaluateDanger(double testDirection, double testSpeed) {
		// Returns infinity when the move would hit a wall, end facing the target, or end too
		// close.
		double danger 	   = 0;
		double beginDist   = Geometry.distanceTo(robot, target.enemyX, target.enemyY); 

		double oldHeading  = goalHeading;
		double oldDir	   = direction;
		double oldSpeed    = moveSpeed;
		// Direction and speed are swapped in because updateMovement reads the fields; they are
		// restored before the return, also when the move is ruled out.
		direction		   = testDirection;
		moveSpeed  		   = testSpeed;

		double velocity = robot.getVelocity();

		double x = robot.getX();
		double y = robot.getY();
		double heading = robot.getHeading(); 
		double enemyX = target.enemyX;
		double enemyY = target.enemyY;
		long time = robot.getTime();
		
		int waveCount = surfer.waves.size();
		SurfWave [] waves = new SurfWave[waveCount];
		for (int i = 0; i < waveCount; i++)
			waves[i] = (SurfWave)surfer.waves.get(i);
		
		boolean [] crossed = new boolean[waveCount];
		for (int i = 0; i < waveCount; i++)
			crossed[i] = false;
		
		int waveCounter = waveCount;
		// Runs until every wave has passed, and for at least 15 ticks.
		while (waveCounter > 0 || (time-robot.getTime()) < 15) {
			double nearX = target.enemyX, nearY = target.enemyY;
			double nearest = Double.POSITIVE_INFINITY;
			for (int i = 0; i < waveCount; i++) {
				if (waves[i] != null) {
					// check if crossed waves
					double distance = waves[i].getOffsetAt(x, y, time);
					// A wave is dropped once its front is past the simulated position by more than
					// 25 plus one bullet step, or it was already resolved.
					if (distance < -25-waves[i].bulletSpeed || waves[i].hitByBullet || waves[i].bulletHitBullet) {				
						waves[i] = null;
						waveCounter--;
					} else {
						if (distance < waves[i].bulletSpeed && !crossed[i]) {
							crossed[i]  = true;

							double hitX = x, hitY = y;

							// Weight divided by the square of the wave's present offset in
							// bullet-speed steps, floored at 1: three steps away gives weight/9.
							double damage = waves[i].weight / pow(max(waves[i].getOffsetFrom(robot) / waves[i].bulletSpeed,1),2);

							double guessFactor = Geometry.normalizeDegrees(
									Geometry.headingDegrees(waves[i].sourceX, waves[i].sourceY, hitX, hitY) -
									Geometry.headingDegrees(waves[i].sourceX, waves[i].sourceY, waves[i].targetX, waves[i].targetY));

							// Maximum escape angle for a top speed of 8: bullet speed 14 gives
							// about 34.8°; the guess factor is then scaled to -1..1 in the wave's
							// direction.
							double maxAngle = toDegrees(asin(8 / waves[i].bulletSpeed));
							guessFactor = min(max(guessFactor, -maxAngle), maxAngle);

							danger += surfer.gun.getHitFactor(waves[i], guessFactor * waves[i].direction / maxAngle) * damage;
						}
						// The nearest wave still ahead becomes the orbit centre for the next
						// simulated step.
						if (waves[i] != null && distance < nearest && distance > 0) {
							nearest = distance;
							nearX   = waves[i].sourceX;
							nearY   = waves[i].sourceY;
						}
					}
				}
			}
		
			updateMovement(x, y, heading, velocity, nearX,nearY);
			
			// Robocode's turn limit: 10 degrees per tick at rest, 4 at speed 8.
			double maxTurn = 10 - .75 * abs(velocity);
			double change = Geometry.normalizeDegrees(goalHeading - heading);
			
			double forward = moveSpeed;
			if (abs(change) > 22.5) forward = 3; 
			
			if (change < 0)
				change = max(change, -maxTurn);
			else 
				change = min(change, maxTurn);
			
			heading += change;

			// Moving against the chosen direction first brakes to 0. It brakes by 2 per tick and
			// speeds up by 1, so -3 becomes -1 going forward.
			double goal = (velocity * direction < 0 ? 0 : forward * direction);
			if (velocity < 0) {
				if (velocity < goal)
					velocity = min(velocity+2, goal);
				else
					velocity = max(velocity-1, goal);
			} else {					
				if (velocity > goal)
					velocity = max(velocity-2, goal);
				else
					velocity = min(velocity+1, goal);							
			}			
			x += Geometry.sinDegrees(heading)*velocity;
			// 18 units is half a robot width; touching a wall rules the move out.
			if (x < 18 || x > robot.getBattleFieldWidth() - 18) { danger = Double.POSITIVE_INFINITY; break; }
			y += Geometry.cosDegrees(heading)*velocity;
			if (y < 18 || y > robot.getBattleFieldHeight() - 18) { danger = Double.POSITIVE_INFINITY; break; }
			time++;
		}
		
		// block moves that end up heading straight at the enemy
		if (velocity != 0 && abs(Geometry.normalizeDegrees(Geometry.headingDegrees(x, y, target.enemyX, target.enemyY) -
		   (goalHeading + (direction < 0 ? 180 : 0))))<headingTolerance) danger = Double.POSITIVE_INFINITY;
		// block moves that come too close to enemy
		double endDist = Geometry.distance(x, y, target.enemyX, target.enemyY);
		// Ruled out only if it ends inside 200 units and also closer than it started.
		if (endDist < minSafeDistance && endDist < beginDist) danger = Double.POSITIVE_INFINITY;
		
		goalHeading = oldHeading;
		direction   = oldDir;
		moveSpeed   = oldSpeed;
		return danger;
	}
	
	@Override
	public void updateGuns() {
		// Prints statistics for every surfer, not just the current one.
		for (Iterator i = surfers.values().iterator(); i.hasNext();)
			((WaveSurfer)i.next()).printStats();
	}
	
	@Override
	public void paint(Graphics2D g) {
		for (Iterator i = surfers.values().iterator(); i.hasNext();)
			((WaveSurfer)i.next()).paint(g);
	}
}
