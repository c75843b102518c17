/*
 * Holds what is known about one enemy and keeps it current from robot events. onScanned turns
 * bearing and distance into absolute coordinates. In one-on-one battles with scans on consecutive
 * ticks, it also infers enemy shots from energy drops. The other handlers record bullet hits, hits
 * taken and rams with their tick, so onScanned can subtract those energy changes when they fall on
 * the same tick. DangerGun writes the package-private fields near the end.
 */
package targeting;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

/** 
 * Stores the common attributes of one enemy,
 * processes its events, and provides utility methods.
 */
public class EnemyState {
	private TeamRobot robot;
	public  String name;
	public  String shortName;
	
	public boolean alive 		  = true;
	public boolean earlyHighEnergy= false;
	public double  energy, enemyX, enemyY, velocity, heading;
	public long	   lastScanTime, lastBulletHitTime, lastEnergyDropTime, lastHitByBulletTime, lastRobotHitTime, lastBulletHitBulletTime;
	/**
	 * Last inferred shot power; 3 until a shot is detected.
	 */
	public double  energyDrop     = 3;
	public double  incomingPower  = 0, incomingX, incomingY;
	public double  hitBulletPower = 0, hitBulletX, hitBulletY;
	public double  ourBulletPower = 0;	
	public long    enemyHits = 0, hitsTaken = 0;
	public double  totalDamageDealt = 0, totalDamageTaken = 0;
	public double  hitRate   = 0;
	
	/**
	 * energyDropCount counts inferred shots and sampleCount counts bullets from this enemy that
	 * hit us; updateHitRate divides them.
	 */
	private long   energyDropCount = 0, sampleCount = 0;
	
	// for DangerGun
	boolean fired = false;
	double  nearestDistance = 1200;
	double  nearDirectHits = 0, directHits = 0;
	double  nearOppositeHits = 0, oppositeHits = 0;
	
	
	public EnemyState(TeamRobot robot, String name) {
		this.robot = robot;
		this.name  = name;
		shortName  = name;
		// Cuts at the first space, then keeps the part after the last dot, at most 15 characters:
		// "sample.Walls (2)" becomes "Walls".
		int i = shortName.indexOf(" ");
		if (i > 0) 
			shortName = shortName.substring(0, i);
		i = shortName.lastIndexOf(".");
		if (i > 0)
			shortName = shortName.substring(i+1);
		if (shortName.length() > 15) 
			shortName = shortName.substring(0, 15);
	}
	
	public void reset() {
		// -1000 keeps the same-tick and consecutive-tick tests false until real events arrive.
		lastScanTime = lastHitByBulletTime = lastBulletHitBulletTime = lastEnergyDropTime = -1000;
		alive 		 = true;
		energyDropCount = 0;
		sampleCount = 0;
	}
	
	/**
	 * Measures from the robot passed to the constructor.
	 */
	public double distanceFrom(TeamRobot robot) {
		return Geometry.distanceTo(this.robot, enemyX, enemyY);
	}
	
	public void onScanned(ScannedRobotEvent event) {
		
		if (this.robot.getTime() < 30 && event.getEnergy() > 150)
			earlyHighEnergy = true;			

		// Robocode headings run clockwise from north, so x uses sine and y uses cosine.
		double absBearing = this.robot.getHeading() + event.getBearing();
		
		enemyX   = this.robot.getX() + event.getDistance() * Geometry.sinDegrees(absBearing);
		enemyY   = this.robot.getY() + event.getDistance() * Geometry.cosDegrees(absBearing);
		
		heading  = event.getHeading();
		
		if (this.robot.getOthers() == 1 && this.robot.getTime() - lastScanTime == 1 && this.robot.getTime() > 1) {
			double energyDrop = this.energy - event.getEnergy();
			
			// discount energy changes not caused by the enemy firing
			if (this.robot.getTime() == lastBulletHitTime) {
				// Removes the damage our bullet did: 4 per power unit, plus 2 per unit above 1,
				// e.g. power 2 removes 10.
				energyDrop -= ourBulletPower * 4;
				if (ourBulletPower > 1)
					energyDrop -= (ourBulletPower - 1) * 2;
			}
			// The enemy regains three times the power of a bullet that hit us.
			if (this.robot.getTime() == lastHitByBulletTime)
				energyDrop += 3 * incomingPower;
			
			// A ram costs 0.6 energy.
			if (this.robot.getTime() == lastRobotHitTime)
				energyDrop -= 0.6;
			
			// Stopping from above speed 2 is taken as a wall hit costing |v|/2 - 1, e.g. 3 from
			// speed 8.
			if(event.getVelocity() == 0 && Math.abs(velocity) > 2) // probable wall collision
				energyDrop -= Math.abs(velocity) * 0.5 - 1;
			
			// a remaining drop in the bullet power range counts as a shot
			if (energyDrop > 0.09 && energyDrop < 3.01) {
				enemyHits++;
				energyDropCount++;
				this.energyDrop   = energyDrop;
				totalDamageDealt += energyDrop;
				lastEnergyDropTime= this.robot.getTime();
			}
		}

		// Stored after the comparison, because the next scan compares against these values.
		velocity = event.getVelocity();
		energy	 = event.getEnergy();
		lastScanTime = this.robot.getTime();
	}
	
	public void onBulletHit(BulletHitEvent event) {
		lastBulletHitTime = robot.getTime();
		ourBulletPower    = event.getBullet().getPower();
	}
	
	public void onHitByBullet(HitByBulletEvent event) {
		lastHitByBulletTime = robot.getTime();
		incomingPower  	= event.getBullet().getPower();

		hitsTaken 	  += 1;
		totalDamageTaken += Rules.getBulletDamage(incomingPower);
		sampleCount++;
		
		incomingX = event.getBullet().getX();
		incomingY = event.getBullet().getY();	
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent event) {
		lastBulletHitBulletTime = robot.getTime();
		hitBulletPower = event.getHitBullet().getPower();
		hitBulletX	   = event.getHitBullet().getX();
		hitBulletY	   = event.getHitBullet().getY();
	}
	
	public void onHitRobot(HitRobotEvent event) {
		lastRobotHitTime = robot.getTime();
	}
	
	public void updateHitRate() {
		// Hits taken per inferred shot, e.g. 3 hits over 12 shots gives 0.25; 0 while no shot has
		// been inferred.
		if (energyDropCount > 0)
			hitRate = (double) sampleCount / energyDropCount;
		else
			hitRate = 0;
	}
}
