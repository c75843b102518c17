/*
 * Chooses where the robot moves each turn by weighing danger at sampled points. It plans only when
 * the robot is within 10 units of its current destination (lastX, lastY). On those turns it first
 * works out, for each enemy, how its heading lines up with us and with other robots. It records a
 * GunWave for each enemy whose likeliest target seems to be us. It then scores 50 points on a
 * circle of random radius around the destination by enemy energy, teammate closeness, recent own
 * positions and open waves, and keeps the least dangerous one. On every turn it drives toward the
 * stored destination.
 */
package targeting;

import java.util.ArrayList;
import java.util.Iterator;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.TeamRobot;

/**
 * Minimum-risk movement: samples points around the current destination and
 * drives to the least dangerous one.
 */
public class DangerGun extends RobotBase {
	/**
	 * Marks where an enemy stood and the tick it was taken to fire; execute removes it once a
	 * front growing 11 units per tick from that origin has reached the robot.
	 */
	class GunWave { 
		double originX, originY; 
		long fireTime; 
		
		GunWave(double x, double y, long time) { 
			originX = x; originY = y; fireTime = time; }
	}
	
	private long   lastUpdateTime = 0;
	private long   hitTime = 0;
	private double hitHeading = 0;
	private double lastAngle = 0;
	/**
	 * Current destination; onHitRobot and reset set it to the robot's own position, so the next
	 * execute plans again at once.
	 */
	private double lastX, lastY;
	
	/**
	 * Static, so every instance shares the battlefield size and robot half-width the latest
	 * constructor read.
	 */
	private static double fieldWidth, fieldHeight, halfSize;
	
	ArrayList waves;
	/**
	 * Small history of our own positions on planning turns that added waves; index 0 is newest,
	 * each weighted by how many waves were added then, and only the first waveCount entries are
	 * scored.
	 */
	private double [] waveX, waveY, waveWeights;
	private int bufferSize = 4;
	private int waveCount = 0;
	private boolean hasTeammates = false;
	
	/**
	 * Redrawn on each planning turn as a random value up to half the clamped nearest-enemy
	 * distance.
	 */
	private double randomRadius = 200;	
	String attackerName = "";
	
	public DangerGun(TeamRobot robot, BattleField env) {
		super(robot, env);
		waves = new ArrayList();
		waveX = new double[bufferSize];
		waveY = new double[bufferSize];
		waveWeights = new double[bufferSize];
		halfSize   = this.robot.getWidth() / 2;
		fieldWidth  = this.robot.getBattleFieldWidth();
		fieldHeight = this.robot.getBattleFieldHeight();
		if(robot.getTeammates() != null)
			hasTeammates = robot.getTeammates().length > 0;		
	}

	@Override
	public void reset() {				
		for(int i = 0; i < bufferSize; i++) {
			// Centre-filled entries stay unscored because waveCount starts at 0.
			waveX[i] = fieldWidth / 2;  
			waveY[i] = fieldHeight / 2;
		}
		waveCount = 0;
		lastX = robot.getX();
		lastY = robot.getY();
		attackerName = "";
		hitTime = -1000;
		waves.clear();
	}							

	@Override
	public void onHitRobot(HitRobotEvent event) {
		lastX = robot.getX();
		lastY = robot.getY();
	}
	
	@Override
	public void onHitByBullet(HitByBulletEvent event) {
		attackerName = event.getName();
		hitTime      = robot.getTime();
		hitHeading   = event.getHeading();
	}

	@Override
	public void execute() {

		double x = robot.getX(), y = robot.getY();
		// No movement or scoring during the first 10 ticks.
		if (robot.getTime() < 10) return;
				
		int    newWaves = 0;
		// A bearing under 90 degrees counts as an enemy heading toward that robot; over 90 counts
		// as heading away; exactly 90 counts as neither.
		double angleBand = 90;
		
		// The distance test sits in the loop condition, so this pass, including the counter reset,
		// runs only on planning turns.
		for (Iterator e = enemies.values().iterator(); 
			 Geometry.distanceTo(robot, lastX, lastY) < 10 && e.hasNext();) {
			EnemyState enemy = (EnemyState)e.next();
			enemy.nearDirectHits = enemy.directHits = enemy.nearOppositeHits = enemy.oppositeHits = 0; 
			
			if (!enemy.alive) continue;
			
			enemy.nearestDistance = 1200;
			if (!robot.isTeammate(enemy.name)) {
				double distance = Geometry.distance(x, y, enemy.enemyX, enemy.enemyY);
				if (distance < 600) {
					double directAngle = Geometry.headingDegrees(enemy.enemyX, enemy.enemyY, x, y);
					double bearing     = Math.abs(Geometry.normalizeDegrees(enemy.heading - directAngle));
					
					if (bearing < angleBand)
						enemy.directHits++;
					else if (bearing > 180 - angleBand)
						enemy.oppositeHits++;
					
					if (distance < 300) {
						if (bearing < angleBand)
							enemy.nearDirectHits++;
						else if (bearing > 180 - angleBand)
							enemy.nearOppositeHits++;
					}				
				}
				
				for (Iterator i = enemies.values().iterator(); i.hasNext();) {
					EnemyState e2 = (EnemyState)i.next();
					if (!e2.alive || e2 == enemy) continue;
					
					// With no teammates every other live robot is a candidate target of this
					// enemy; with teammates only our own team counts.
					if (!hasTeammates || robot.isTeammate(e2.name)) {
						// distance to the nearest other robot
						double pairDistance = Math.max(100, Geometry.distance(enemy.enemyX, enemy.enemyY, e2.enemyX, e2.enemyY));
						if (pairDistance < enemy.nearestDistance) enemy.nearestDistance = pairDistance;
						if (pairDistance < 600) {
							double directAngle = Geometry.headingDegrees(enemy.enemyX, enemy.enemyY, e2.enemyX, e2.enemyY);
							double bearing     = Math.abs(Geometry.normalizeDegrees(enemy.heading - directAngle));
							if (bearing < angleBand)
								enemy.directHits++;
							else if (bearing > 180 - angleBand)
								enemy.oppositeHits++;
							if (pairDistance < 300) {
								if (bearing < angleBand)
									enemy.nearDirectHits++;
								else if (bearing > 180 - angleBand)
									enemy.nearOppositeHits++;
							}				
						}
					}
				}
			
				// add fire waves
				enemy.fired = false;
				double dist = Geometry.distanceTo(robot, lastX, lastY);
				// A wave is added when we are within 100 units of the enemy's nearest other robot,
				// e.g. nearest 250 and our distance 320 gives 320 < 350.
				if (dist < 10 && enemy.nearestDistance + 100 > distance) {
					enemy.fired = true;
					newWaves++;
					waves.add(new GunWave(enemy.enemyX, enemy.enemyY, robot.getTime()));
				}				
			}
		}
		
		if (Geometry.distanceTo(robot, lastX, lastY) < 10)
		{
			int samples = 50;
			double [] candX   	= new double[samples];
			double [] candY   	= new double[samples];
			double [] danger  	= new double[samples];
			
			double nearest = 1200;
			for (Iterator i = enemies.values().iterator(); i.hasNext();) {
				EnemyState enemy = (EnemyState)i.next();
				if (!enemy.alive || robot.isTeammate(enemy.name)) continue;
				double distance = Geometry.distanceTo(robot, enemy.enemyX, enemy.enemyY); 
				if (distance < nearest)
					nearest = distance;
			}
			// No living enemy closer than 1200: pick a point on a circle around the field centre,
			// 10 degrees on from our bearing from it, with radius min(shorter half-side - 50,
			// max(our distance from centre - 50, 300)); on an 800x600 field that is 250.
			if (nearest == 1200) {
				double dx = robot.getBattleFieldWidth() / 2, dy = robot.getBattleFieldHeight() / 2;
				double angle = Geometry.headingDegrees(dx, dy, robot.getX(), robot.getY());
				double dist = Math.min(Math.min(dx,dy)-50,Math.max(Geometry.distance(dx, dy, robot.getX(), robot.getY())-50, 300));
				
				lastX = dx + dist * Geometry.sinDegrees(angle + 10);
				lastY = dy + dist * Geometry.cosDegrees(angle + 10);

				Geometry.driveTo(robot, lastX, lastY); 
				return;
			}
			// Clamped to 200..600, so with the nearest enemy 150 away the radius is below 100.
			double distanceEstimate = Math.min(Math.max(nearest, 200), 600);

			randomRadius = Math.random() * distanceEstimate / 2;
	
			// drop waves that have already passed us
			for (Iterator i = waves.iterator(); i.hasNext();) {
				GunWave wave = (GunWave) i.next();
				// A wave fired 30 ticks ago has radius 330 and is dropped once we are closer than
				// that to its origin.
				if (Geometry.distance(x, y, wave.originX, wave.originY) < (robot.getTime()-wave.fireTime) * 11)
					i.remove();
			}			
			for (int i = 0; i < samples; i++) {
				danger[i] = 0;
				// Angles run from 0 to 360 inclusive, so the first and last samples fall on the
				// same point.
				double ang = i / (double) (samples - 1) * 360;
				candX[i] = lastX + randomRadius * Geometry.sinDegrees(ang);
				candY[i] = lastY + randomRadius * Geometry.cosDegrees(ang); 			
				
				// Recent own positions repel candidates by weight over squared distance.
				for (int w = 0; w < waveCount; w++)
					danger[i] += waveWeights[w] / Math.pow(Geometry.distance(candX[i], candY[i], waveX[w], waveY[w]), 2);			
				
				// Points within a robot width of a wall are ruled out with infinite danger.
				if (candX[i] < 2 * halfSize || candX[i] > fieldWidth - 2 * halfSize 
				 || candY[i] < 2 * halfSize || candY[i] > fieldHeight- 2 * halfSize) {
					danger[i] = Double.POSITIVE_INFINITY;
					continue;
				}
				
				for (Iterator e = enemies.values().iterator(); e.hasNext();) {
					EnemyState enemy = (EnemyState)e.next();	
					if (!enemy.alive) continue;
					double distance = Geometry.distance(enemy.enemyX, enemy.enemyY, candX[i], candY[i]);
					boolean teammate = robot.isTeammate(enemy.name);
					if (!teammate) {
						// Inside the enemy's target range the distance is halved, quadrupling the
						// term: energy 100 at 200 gives 100/100² = 0.01 instead of 0.0025.
						double scaled = distance / (distance < enemy.nearestDistance + 100 ? 2 : 1);
						if (distance < Math.max(enemy.nearestDistance + 100, 1000)) danger[i] += enemy.energy / (scaled * scaled); 
						
						for (Iterator f = waves.iterator(); f.hasNext();) {
							GunWave wave = (GunWave) f.next();
							// This term depends on the sample's angle from the robot to the wave
							// origin: 90 degrees adds nothing, 0 adds 10/160000, 180 adds
							// 5/160000. It is added once per wave for each live enemy.
							double angle = Geometry.headingDegrees   (x,y,wave.originX,wave.originY);
							double offAngle = Math.abs(Geometry.normalizeDegrees(ang - angle));						
							double diff = Math.abs(offAngle-90)/90;
							danger[i] += (offAngle > 90 ? 5 : 10) * Math.pow(diff, 2) / 160000;
						}
					} else {
						// Teammates within 500 push candidates away with 200 over squared
						// distance.
						if (distance < 500) danger[i] += 200 / (distance * distance);
					}
				}
			}

			// The search starts from a random index and replaces only on strictly lower danger, so
			// ties, such as several infinite wall samples, keep either the random start or the
			// first minimum after it.
			int minIndex = (int) (Math.random() * samples);
			double minDanger = danger[minIndex];
			for (int i = 1; i < samples; i++) {
				if (danger[i] < minDanger) {					
					minDanger = danger[i];
					minIndex = i;
				}
			}
			
			lastAngle = Geometry.headingDegrees(lastX, lastY, candX[minIndex], candY[minIndex]);
			lastX = candX[minIndex];
			lastY = candY[minIndex];

			if (newWaves > 0) {
				// Shifts the history down one slot, discarding the oldest entry.
				for (int w = bufferSize - 2; w >= 0; w--) {
					waveX[w+1] = waveX[w];
					waveY[w+1] = waveY[w];
					waveWeights[w+1] = waveWeights[w];
				}
				// Stores where the robot was at the start of this turn, weighted by the number of
				// waves just added.
				waveX[0] = x; waveY[0] = y;
				waveWeights[0] = newWaves;
				waveCount = Math.min(bufferSize, waveCount+1);
			} else
				waveCount = Math.max(0, waveCount-1); 			
		}

		Geometry.driveTo(robot, lastX, lastY); 
	}
}
