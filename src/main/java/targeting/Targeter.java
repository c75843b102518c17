/*
 * Builds a movement-matching gun: each enemy scan, whether its own or one received from a
 * teammate, becomes a Wave appended to a doubly linked history and is scored with a nine-value
 * feature vector. recordWave keeps the shared features array and a time base, and holds each point
 * in a queue before passing it to the tree. getFiringSolutions queries with the features of the
 * latest recordWave. predictHitAngle then replays the waves that followed each match to find where
 * a bullet fired now would meet the enemy. Its tolerance and travel are returned through fields,
 * so they must be read right after each call.
 */
package targeting;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import robocode.ScannedRobotEvent;
import robocode.TeamRobot;

import simonton.utils.Cluster;
import simonton.utils.MyTree;

/**
 * A gun that records each scan of an enemy as a wave, describes the enemy's
 * recent movement and wall distances as features in a tree, and predicts firing
 * angles by replaying the movement that followed the most similar past waves.
 */
public class Targeter
{
	private final TeamRobot robot;
	/**
	 * Only enforced by reset, which drops the oldest waves beyond this count.
	 */
	private final int maxWaves = 240000;
	private final int clusterCount = 50;
	private final int maxPoints = 10;
	private final double spreadDegrees = 20;
	private final boolean enabled = true;
	/**
	 * Wall distances are capped at this value and divided by it, so their features stay in fixed
	 * ranges.
	 */
	private final double maxWallDistance = 300;

	// Number of features per wave.
	private static final int FEATURE_COUNT = 9;
	/**
	 * Overwritten by every recordWave; getFiringSolutions queries with a copy of it, so solutions
	 * describe the latest scan.
	 */
	private double[] features = new double[FEATURE_COUNT];
	private MyTree tree = new MyTree(FEATURE_COUNT, 20, 8, 1000);
	private Queue recentPoints = new LinkedList();
	private final int neighborCount = 10;
    private Sampler sampler = new Sampler();
	private Wave oldestWave;
	private Wave newestWave;
	private int waveCount = 0;
	/**
	 * Sign of the last non-zero enemy velocity; it starts positive, so an enemy stopped on the
	 * first scan counts as moving forward.
	 */
	private double lastVelocity = 1;
	/**
	 * Wave fireTime values are ticks since timeBase; lastOffset is the offset of the last recorded
	 * wave.
	 */
	private long timeBase = 0;
	private long lastOffset = 0;
    
    double bulletPower = 3.0;

	private final double fieldWidth;
	private final double fieldHeight;
	
	/**
	 * Outputs of predictHitAngle, overwritten on every call.
	 */
	private double tolerance = 0;
	private double lastTravel = 0;
	
	public Targeter(TeamRobot robot, String name)
	{
		this.robot = robot;
		
		// Read once; used for the wall distances and for the edge check in predictHitAngle.
		fieldWidth = this.robot.getBattleFieldWidth();
		fieldHeight = this.robot.getBattleFieldHeight();
	}
	
	public long getWaveCount()
	{
		return waveCount;
	}
	
	public void reset()
	{
		// Points still queued are dropped here and never reach the tree. The early return avoids
		// touching oldestWave while it is null, and cutting prev releases the trimmed waves from
		// the list.
		timeBase = 0;
		lastOffset = 0;
		recentPoints.clear();
		
		if (waveCount == 0) return;
		
		while (waveCount > maxWaves)
		{
			oldestWave = oldestWave.next;
			--waveCount;
		}
		
		oldestWave.prev = null;
	}
	
	public void recordScan(ScannedRobotEvent e, EnemyState enemy)
	{
		double distance = e.getDistance();
		double velocity = e.getVelocity();
		// Sine gives the x offset and cosine the y offset, because headings run clockwise from
		// north.
		double absBearing = robot.getHeading() + e.getBearing();
		double x = robot.getX() + distance * Geometry.sinDegrees(absBearing);
		double y = robot.getY() + distance * Geometry.cosDegrees(absBearing);
		long time = e.getTime();
		double heading = e.getHeading();
		
		EnemySnapshot snapshot = new EnemySnapshot(
			e.getName(), time, x, y, heading, velocity, e.getEnergy()
		);
		
		// A failed broadcast is only logged; the scan is still recorded, with friendly false so it
		// is never skipped as a duplicate.
		try {
			robot.broadcastMessage(snapshot);
		} catch (IOException ex) {
			robot.out.println("error sending message");
		}
		
		recordWave(snapshot, enemy, false);
	}
	
	public void recordWave(
		EnemySnapshot snapshot, EnemyState enemy, boolean friendly
	) {
		long offset = snapshot.time - timeBase;
		
		// Skip remote scans that are not newer than the last recorded one.
		if (friendly && offset <= lastOffset)
			return;
		
		// Recalculate timeBase if this wave was last fired/received more than
		// 20 ticks ago.
		if (offset - lastOffset > 20 || offset < lastOffset)
		{
			// Offsets must grow in small steps. With lastOffset 50, an offset of 75 restarts the
			// base and gives this wave offset 0. The resulting drop in fireTime marks a break that
			// neither the look-back walk below nor predictHitAngle crosses.
			timeBase = snapshot.time;
			offset = 0;
		}
		
		double velocity = snapshot.velocity;
		double x = snapshot.x;
		double y = snapshot.y;

		// Records the direction of travel: a robot reversing at heading 30 gets bearing 210, and
		// zero velocity keeps the previous sign.
		lastVelocity = (velocity != 0) ? velocity : lastVelocity;
		double heading = (lastVelocity < 0) ?
			(snapshot.heading + 180) % 360 :
			snapshot.heading;
		
		Wave wave = new Wave(x, y, heading, offset);
		
		double numEnemies = robot.getOthers();
		
		double direction;
		
		// direction is 1 when travel lies clockwise of the line from the field centre out to the
		// enemy, i.e. it circles the centre clockwise. Otherwise, including straight outward
		// travel, it is -1.
		if (
			Geometry.normalizeDegrees(
				heading - Geometry.headingDegrees(
					fieldWidth / 2, fieldHeight / 2, x, y
				)
			) > 0
		) direction = 1; else direction = -1;
		
		// Calculate how far this wave can travel before it hits a wall.
        double wallDistance1 = 0, wallDistance2 = 0;
        
        // The first range is to the nearest horizontal wall along the heading and the second to
        // the nearest vertical wall; an exact axis heading never meets one of them, so infinity
        // keeps it out of the minimum. At (100, 100) on an 800 by 600 field with heading 135, the
        // bottom wall is 100 / cos 45 = 141 away and the right wall 990, giving 141.
        if (heading == 90 || heading == 270)
        {
        	wallDistance1 = Double.POSITIVE_INFINITY;
        }
        else if (heading < 90 || heading > 270)
        {
        	// if heading < 90 (or > 270 if you prefer), then we're moving towards
        	// the Top Wall, else the Bottom Wall (y == 0).
        	wallDistance1 = (fieldHeight - y) / Geometry.cosDegrees(heading);
        }
        else
        {
        	wallDistance1 = y / Geometry.cosDegrees(heading - 180);
        }
        
        if (heading == 180 || heading == 0)
        {
        	wallDistance2 = Double.POSITIVE_INFINITY;
        }
        else if (heading < 180)
        {
        	// else, predict towards the Right Wall
        	wallDistance2 = (fieldWidth - x) / Geometry.cosDegrees(heading - 90);
        }
        else
        {
        	// cos(heading - 270) is the leftward share of travel for headings 180 to 360, so this
        	// is the range to the left wall.
        	wallDistance2 = x / Geometry.cosDegrees(heading - 180 - 90);
        }
        
        double wallDistance = Math.min(Math.min(wallDistance1, wallDistance2), maxWallDistance);
        
		// Calculate how far negative heading can travel before it hits a wall.
        double negativeWallDistance1 = 0, negativeWallDistance2 = 0;
        // The same ranges measured backward give the room to reverse away.
        double reverseHeading = (heading + 180) % 360;
        
        if (reverseHeading < 0) reverseHeading += 360;
        
        if (reverseHeading == 90 || reverseHeading == 270)
        {
        	negativeWallDistance1 = Double.POSITIVE_INFINITY;
        }
        else if (reverseHeading < 90 || reverseHeading > 270)
        {
        	// if heading < 90 (or > 270 if you prefer), then we're moving towards
        	// the Top Wall, else the Bottom Wall (y == 0).
        	negativeWallDistance1 = (fieldHeight - y) / Geometry.cosDegrees(reverseHeading);
        }
        else
        {
        	negativeWallDistance1 = y / Geometry.cosDegrees(reverseHeading - 180);
        }
        
        if (reverseHeading == 180 || reverseHeading == 0)
        {
        	negativeWallDistance2 = Double.POSITIVE_INFINITY;
        }
        else if (reverseHeading < 180)
        {
        	// else, predict towards the Right Wall
        	negativeWallDistance2 = (fieldWidth - x) / Geometry.cosDegrees(reverseHeading - 90);
        }
        else
        {
        	negativeWallDistance2 = x / Geometry.cosDegrees(reverseHeading - 180 - 90);
        }
        
        double negativeWallDistance = Math.min(
        	Math.min(negativeWallDistance1, negativeWallDistance2), maxWallDistance
        );

		// Calculate how far the wave can travel along the perpendicular heading
        // before it hits a wall.
        double perpendicularHeading = heading - 90 * direction;
        double perpendicularWallDistance1 = 0, perpendicularWallDistance2 = 0;
        
        // The sideways heading is 90 degrees counter-clockwise of travel when direction is 1. With
        // heading 30 it is -60, which % keeps negative, so it is wrapped to 300 below.
        perpendicularHeading %= 360;

        if (enabled && perpendicularHeading < 0)
        {
        	perpendicularHeading += 360;
        }
        
        if (perpendicularHeading == 90 || perpendicularHeading == 270)
        {
        	perpendicularWallDistance1 = Double.POSITIVE_INFINITY;
        }
        else if (perpendicularHeading < 90 || perpendicularHeading > 270)
        {
        	perpendicularWallDistance1 = (fieldHeight - y) / Geometry.cosDegrees(perpendicularHeading);
        }
        else
        {
        	perpendicularWallDistance1 = y / Geometry.cosDegrees(perpendicularHeading - 180);
        }

        if (perpendicularHeading == 180 || perpendicularHeading == 0)
        {
        	perpendicularWallDistance2 = Double.POSITIVE_INFINITY;
        }
        else if (perpendicularHeading < 180)
        {
        	perpendicularWallDistance2 =  (fieldWidth - x) / Geometry.cosDegrees(perpendicularHeading - 90);
        }
        else
        {
        	perpendicularWallDistance2 = 	x / Geometry.cosDegrees(perpendicularHeading - 180 - 90);
        }
        
        double perpendicularWallDistance = Math.min(
        		Math.min(perpendicularWallDistance1, perpendicularWallDistance2), maxWallDistance
        );
		
		// Append the wave to the linked list of waves.
		if (waveCount == 0)
		{
			oldestWave = wave;
			newestWave = oldestWave;
		}
		else
		{
			newestWave.next = wave;
			wave.prev = newestWave;
			newestWave = wave;
		}
		
		++waveCount;
		
		double wavePastDistance8 = 0, wavePastDistance16 = 0,
			wavePastDistance32 = 0, wavePastDistance64 = 0,
			wavePastDistance128 = 0;
		
        // If this is not the first wave, measure how far the enemy has moved
        // along its current heading since earlier waves.
        if (waveCount > 1)
        {
            Wave end = newestWave;
            Wave wp = newestWave;
            long latestTime = end.fireTime, increment, lastIncrement = 0;
            // previousDue is the next look-back span. The first older wave at least that many
            // ticks back fills it. The walk stops at the list head, at a time-base break, or once
            // lastIncrement reaches due (32), so it yields the 8, 16 and 32 tick values the
            // features use.
            long previousDue = 8, due = previousDue * 4;
            double next = 0;
          
            while (wp.prev != null && (wp = wp.prev).fireTime < latestTime
            	&& lastIncrement < due)
            {
                increment = latestTime - wp.fireTime;
                
                if (increment < previousDue)
                	continue;
                
                if (previousDue == 8)
                {
                	lastIncrement = 8;
                	// The displacement from the older wave, projected onto current travel and
                	// scaled by increment / 8, is clamped to [-36, 64] and mapped to 0..1. A wave
                	// 10 ticks back and 40 units straight behind gives 40 × 10 / 8 = 50, then (50
                	// + 36) / 100 = 0.86.
                	wavePastDistance8 = Math.min(Wave.WAVE_FEATURE_DISTANCE_8_MAX,
                		Math.max(Wave.WAVE_FEATURE_DISTANCE_8_MIN,
                			Geometry.distance(
                				wp.originX, wp.originY, wave.originX, wave.originY
              				) * increment / 8
                			*
                			Math.cos(
              					Geometry.headingRadians(
              						wp.originX, wp.originY, wave.originX, wave.originY
              					) - Math.toRadians(wave.bearing)
            					)
                		)
              		);
                	previousDue = 16;
                	wavePastDistance8 += -Wave.WAVE_FEATURE_DISTANCE_8_MIN;
                	wavePastDistance8 /= Wave.WAVE_FEATURE_DISTANCE_8_MAX -
                		Wave.WAVE_FEATURE_DISTANCE_8_MIN;
                	continue;
                }
                if (previousDue == 16)
                {
                	lastIncrement = 16;
                	wavePastDistance16 = Math.min(Wave.WAVE_FEATURE_DISTANCE_16_MAX,
                		Math.max(Wave.WAVE_FEATURE_DISTANCE_16_MIN,
                			Geometry.distance(
                				wp.originX, wp.originY, wave.originX, wave.originY
              				) * increment / 16
                			*
                			Math.cos(
              					Geometry.headingRadians(
              						wp.originX, wp.originY, wave.originX, wave.originY
              					) - Math.toRadians(wave.bearing)
            					)
                		)
              		);
                	previousDue = 32;
                	wavePastDistance16 += -Wave.WAVE_FEATURE_DISTANCE_16_MIN;
                	wavePastDistance16 /= Wave.WAVE_FEATURE_DISTANCE_16_MAX -
                		Wave.WAVE_FEATURE_DISTANCE_16_MIN;
                	continue;
                }
                if (previousDue == 32)
                {
                	lastIncrement = 32;
                	wavePastDistance32 = Math.min(Wave.WAVE_FEATURE_DISTANCE_32_MAX,
                		Math.max(Wave.WAVE_FEATURE_DISTANCE_32_MIN,
                			Geometry.distance(
                				wp.originX, wp.originY, wave.originX, wave.originY
              				) * increment / 32
                			*
                			Math.cos(
              					Geometry.headingRadians(
              						wp.originX, wp.originY, wave.originX, wave.originY
              					) - Math.toRadians(wave.bearing)
            					)
                		)
              		);
                	previousDue = 64;
                	wavePastDistance32 += -Wave.WAVE_FEATURE_DISTANCE_32_MIN;
                	wavePastDistance32 /= Wave.WAVE_FEATURE_DISTANCE_32_MAX -
                		Wave.WAVE_FEATURE_DISTANCE_32_MIN;
                	continue;
                }
                if (previousDue == 64)
                {
                	lastIncrement = 64;
                	wavePastDistance64 = Math.min(Wave.WAVE_FEATURE_DISTANCE_64_MAX,
                		Math.max(Wave.WAVE_FEATURE_DISTANCE_64_MIN,
                			Geometry.distance(
                				wp.originX, wp.originY, wave.originX, wave.originY
              				) * increment / 64
                			*
                			Math.cos(
              					Geometry.headingRadians(
              						wp.originX, wp.originY, wave.originX, wave.originY
              					) - Math.toRadians(wave.bearing)
            					)
                		)
              		);
                	previousDue = 128;
                	continue;
                }
                if (previousDue == 128)
                {
                	lastIncrement = 128;
                	wavePastDistance128 = Math.min(Wave.WAVE_FEATURE_DISTANCE_128_MAX,
                		Math.max(Wave.WAVE_FEATURE_DISTANCE_128_MIN,
                			Geometry.distance(
                				wp.originX, wp.originY, wave.originX, wave.originY
              				) * increment / 128
                			*
                			Math.cos(
              					Geometry.headingRadians(
              						wp.originX, wp.originY, wave.originX, wave.originY
              					) - Math.toRadians(wave.bearing)
            					)
                		)
              		);
                	previousDue = 0;
                }
            }
        }

        int featureIndex = 0;
        // The multipliers widen some ranges: forward wall room spans 0 to 8, while 32-tick
        // movement spans 0 to 1.
        features[featureIndex++] = Math.abs(velocity);
        features[featureIndex++] = 4 * wavePastDistance8;
        features[featureIndex++] = 2 * wavePastDistance16;
        features[featureIndex++] = wavePastDistance32;
        features[featureIndex++] = 8 * wallDistance / maxWallDistance;
        features[featureIndex++] = 4 * negativeWallDistance / maxWallDistance;
        features[featureIndex++] = 2 * perpendicularWallDistance / maxWallDistance;
        features[featureIndex++] = 2 * numEnemies / 10.0;
        features[featureIndex++] = enemy.nearestDistance / 200.0;

		// The point needs its own copy, since features is overwritten by the next wave.
		Cluster.Point point = new Cluster.Point(wave, features.clone());
		
		// Points enter the tree only after leaving the queue of recent points.
		recentPoints.add(point);
		
		// Only the newest 10 points are held back, so any point passed on already has 10 later
		// waves for predictHitAngle to replay.
		while (recentPoints.size() > maxPoints)
		{
			tree.a((Cluster.Point)recentPoints.poll());
		}

		// Stored last, so the next call measures its gap from this wave.
		lastOffset = offset;
	}
	
	public double[][] getFiringSolutions(double x, double y)
	{
		// predictHitAngle reads newestWave, so nothing can be predicted before the first wave.
		if (newestWave == null)
			return new double[0][0];
		
		double firingAngle;
        
        // Tally firing angle data from the nearest neighbors in the tree.
        Cluster cluster = tree.a(features.clone(), clusterCount, sampler);
        int size = cluster.for_();
        Wave[] waves = new Wave[size];
        double[] weights = new double[size];
          
        // Filling from the last index means the first item from cluster.a() lands at the end of
        // the arrays.
        for (int i = size - 1; i >= 0; --i)
        {
        	Cluster.Point point = cluster.a();
            weights[i] = point.if_;
            waves[i] = (Wave)point.do_;
        }
        
		// Only the first hit rows are written and copied out, so the 1000 markers never leave this
		// method.
		double[][] fireAngles = new double[clusterCount][4];
        int i;
        
        for (i = 0; i < waves.length; ++i)
        {
        	fireAngles[i][0] = 1000;
        	fireAngles[i][1] = 0;
        	fireAngles[i][2] = 0;
        }
        
        i = 0;
        int hit = 0;
          
        // Waves are tried in array order and the first 10 with a prediction are kept; the infinity
        // returned on failure fails the 1000 test.
        while (hit < neighborCount && i < waves.length)
        {
        	if ((firingAngle = predictHitAngle(waves[i], x, y)) < 1000)
        	{
        		// Each row is [angle in degrees, tolerance in degrees, 1 / travel, 1 / travel],
        		// read from the fields that the call just made has set; a travel of 286 gives
        		// about 0.0035.
        		fireAngles[hit][0] = firingAngle;
        		fireAngles[hit][1] = tolerance;
        		fireAngles[hit][2] = 1 / lastTravel;
        		fireAngles[hit][3] = 1 / lastTravel;
                ++hit;
            }
        	
        	++i;
        }
        
        double[][] fireSolutions = new double[hit][4];
        
        for (i = 0; i < hit; ++i)
		{
        	for (int j = 0; j < 4; ++j)
        	{
        		fireSolutions[i][j] = fireAngles[i][j];
        	}
		}

        return fireSolutions;
	}
	
	/**
	 * Predicts the angle at which to fire from (originX, originY) by replaying
	 * the enemy movement recorded after the given wave. Also sets tolerance
	 * and lastTravel.
	 * @param wave The matched past wave.
	 * @param originX The x position from where to predict bullet path.
	 * @param originY The y position from where to predict bullet path.
	 * @return The firing angle in degrees, or Double.POSITIVE_INFINITY if no
	 * valid prediction exists.
	 */
	private double predictHitAngle(
		Wave wave, double originX, double originY
	) {
		tolerance = 0;
		
		Wave wp = wave;
		
		// With bulletPower at 3 the bullet speed is 20 - 9 = 11, the Robocode speed of a power-3
		// bullet.
		double bulletSpeed = 20 - 3 * bulletPower;
		// Ticks since the newest wave, in the current time base.
		long age = robot.getTime() - timeBase - newestWave.fireTime;
		
		double startDistance = Geometry.distance(
			newestWave.originX, newestWave.originY, originX, originY
		);
		
		double startHeading = Geometry.headingDegrees(
			newestWave.originX, newestWave.originY, originX, originY
		);
		
		// The offset turns the present scene into the matched one. The shooter is placed at the
		// same distance from the matched wave, with its bearing rotated by the difference in
		// travel headings. For example, bearings 100 and 70 give an offset of 30.
		double wavesHeadingOffset = wave.bearing - newestWave.bearing;
		
		double newX = wave.originX + startDistance * Geometry.sinDegrees(
			startHeading + wavesHeadingOffset
		);
		double newY = wave.originY + startDistance * Geometry.cosDegrees(
			startHeading + wavesHeadingOffset
		);
		
		// lastDistance is the bullet's radius and starts below zero to discount how old the newest
		// scan is: speed 11 and age 3 start at -22.
		double lastDistance = -bulletSpeed * (age - 1);
		double predictDistance = square(startDistance);
		double finalLastDistance = 0;
		double finalPredictDistance = 0;
		
		while (true)
		{
			// The replay fails at the end of the history or at a time-base break.
			if ((wp = wp.next) == null || wp.fireTime < wp.prev.fireTime)
				return Double.POSITIVE_INFINITY;
			
			finalLastDistance = lastDistance;
			lastDistance += (wp.fireTime - wp.prev.fireTime) * bulletSpeed;
			finalPredictDistance = predictDistance;
			predictDistance = Geometry.squaredDistance(
				newX, newY, wp.originX, wp.originY
			);
			
			// Stop once the bullet has travelled at least as far as the enemy.
			if (!(square(lastDistance) < predictDistance)) break;
		}
		
		 double x = 0, y = 0;

		 finalPredictDistance = Math.sqrt(finalPredictDistance);
         predictDistance = Math.sqrt(predictDistance);
         
         x = wp.originX;
         y = wp.originY;
         
         // Interpolation needs a strictly earlier previous wave; otherwise the stop wave's own
         // position is used.
         if (wp.prev != null && wp.prev.fireTime < wp.fireTime)
         {
 			// Solving finalLast + t(last - finalLast) = finalPredict + t × distance gives t. A
 			// bullet going from 280 to 291 and an enemy going from 285 to 287 give t = 5 / 9 ≈
 			// 0.56, and an enemy distance of 287 - 2 × 0.44 ≈ 286.1.
 			double distance = predictDistance - finalPredictDistance;
 			double wavePercentage = (finalPredictDistance - finalLastDistance) /
 				(lastDistance - finalLastDistance - distance);
 			
 	         if (wavePercentage < 0 || wavePercentage > 1)
 	        	 return Double.POSITIVE_INFINITY;

 	         // Target is between waves; interpolate where the bullet should be.
 	         x = wp.prev.originX + (x - wp.prev.originX) * wavePercentage;
 	         y = wp.prev.originY + (y - wp.prev.originY) * wavePercentage;

 	         predictDistance -= distance * (1 - wavePercentage);
         }
         
	   // This is the heading in the matched scene; subtracting the offset turns it back into the
	   // present one.
	   double fireAngle = Geometry.headingDegrees(newX, newY, x, y);
	   
       double minimumRobotDistance = 15;
       
       double targetX = originX + predictDistance * Geometry.sinDegrees(fireAngle - wavesHeadingOffset);
       double targetY = originY + predictDistance * Geometry.cosDegrees(fireAngle - wavesHeadingOffset);
       
       // Aims that put the target within 15 units of a wall are rejected.
       if (targetX < minimumRobotDistance || targetX > fieldWidth - minimumRobotDistance ||
             targetY < minimumRobotDistance || targetY > fieldHeight - minimumRobotDistance)
          return Double.POSITIVE_INFINITY;
 
		// The angle that 20 units subtend at the predicted distance: 20 / 286 rad is about 4.0
		// degrees.
		tolerance = Math.toDegrees(20 / predictDistance);
       lastTravel = predictDistance;
       return (fireAngle - wavesHeadingOffset);
   }
	
	/**
	 * An enemy position and heading recorded at a relative time, linked to the
	 * waves recorded before and after it.
	 */
	private final class Wave
	{
        /**
         * Clamp bounds for the projected look-back moves; the 8, 16 and 32 pairs also rescale
         * their value to 0..1.
         */
        public static final double WAVE_FEATURE_DISTANCE_8_MAX = 64.0;
        public static final double WAVE_FEATURE_DISTANCE_8_MIN = -36.0;
        public static final double WAVE_FEATURE_DISTANCE_16_MAX = 128.0;
        public static final double WAVE_FEATURE_DISTANCE_16_MIN = -100.0;
        public static final double WAVE_FEATURE_DISTANCE_32_MAX = 256.0;
        public static final double WAVE_FEATURE_DISTANCE_32_MIN = -228.0;
        public static final double WAVE_FEATURE_DISTANCE_64_MAX = 512.0;
        public static final double WAVE_FEATURE_DISTANCE_64_MIN = -484.0;
        public static final double WAVE_FEATURE_DISTANCE_128_MAX = 1024.0;
        public static final double WAVE_FEATURE_DISTANCE_128_MIN = -1024.0;
        public double originX = 0;
        public double originY = 0;
        /**
         * bearing is the travel heading, already flipped for a reversing enemy; fireTime counts
         * ticks from the time base in force when the wave was recorded.
         */
        public double bearing = 0;
        public long fireTime = 0;
		
		//------------------------ Linked list -----------------------
		public Wave
			prev,
			next;
		
		//------------------------ Constructors ----------------------
		
		public Wave(double originX, double originY, double bearing, long fireTime)
		{
			// prev and next stay null until recordWave links the wave.
			this.originX = originX;
			this.originY = originY;
			this.bearing = bearing;
			this.fireTime = fireTime;
		}
	}
	
	private static final double square(double x)
	{
		return x * x;
	}
}
