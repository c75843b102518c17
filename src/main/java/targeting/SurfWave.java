/*
 * Records a shot at the moment it is fired: the bullet speed from power, the distance and bearing
 * from source to target, the target's heading turned by its lateral direction, and how far the
 * target could go along that heading and along its reverse before reaching a wall. Afterwards the
 * constructor reduces the heading to a sign and an unsigned angle to the line from the source.
 * WaveGun.BinStats reads these fields to size its bins and to weight waves, and the two offset
 * methods tell how far a point is from the growing wave front.
 */
package targeting;

import robocode.AdvancedRobot;

/**
 * A wave fired from a source position towards a target, with the target's
 * movement and wall distances at firing time.
 */
public class SurfWave {

    // Source position
    public double sourceX;
    public double sourceY;

    // Bullet power, bullet speed, distance and target position
    public double bulletPower;
    public double bulletSpeed;
    public double distance;
    public double targetX;
    public double targetY;

    // Movement of the target
    public double direction;
    /**
     * direction holds the heading in degrees while the wall distances are worked out, then ends as
     * -1 or 1.
     */
    public double velocity;
    public double absoluteBearing;
    public double lateralOffset;
    public double advancingVelocity;

    /**
     * Distance, capped at 400, to the nearer wall along the heading (CW) and along the reversed
     * heading (CCW).
     */
    public double wallDistanceCW;
    public double wallDistanceCCW;

    public double enemyEnergy;
    public double energyLevel;
    public double decayRate;
    public double weight;
    /**
     * escapeAngle, gunSpeed, timeSinceHit and hitRate are never set by the constructor, so they
     * stay 0.
     */
    public double timeSinceHit;
    public double hitRate;
    public double escapeAngle;

    public double gunSpeed;
    public long fireTime;

    public boolean hasFired = false;
    public boolean isMoving = false;
    public boolean isSafe = false;

    public double sampleWeight = 0;

    // Set by WaveSurfer: a bullet of this wave hit us, or our bullet hit it, and where; where we
    // stood as it passed, the guess factor logged, and whether it has been logged.
    public boolean hitByBullet = false;
    public boolean bulletHitBullet = false;
    public double hitX, hitY, robotX, robotY, offset;
    public boolean processed = false;

    public SurfWave(AdvancedRobot robot, long fireTime, double sourceX, double sourceY,
                    double bulletPower, double targetX, double targetY,
                    double centerAngle, double vel, double latDir,
                    double enemyEnergy, double energyLevel, double decayRate, double weight) {

        this.energyLevel = energyLevel;
        this.decayRate = decayRate;
        this.weight = weight;

        this.fireTime = fireTime;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.bulletPower = bulletPower;
        this.targetX = targetX;
        this.targetY = targetY;

        // Power 2 gives 20 - 6 = 14.
        this.bulletSpeed = 20.0 - (3 * this.bulletPower);
        this.distance = Geometry.distance(this.targetX, this.targetY, this.sourceX, this.sourceY);
        this.absoluteBearing = Geometry.headingDegrees(this.sourceX, this.sourceY, this.targetX, this.targetY);

        this.direction = centerAngle;
        if (latDir < 0) {
            this.direction += 180; // Reverse when moving backwards
        }
        // A heading of 300 that is reversed becomes 480, which this folds back to 120.
        this.direction %= 360;

        // Distances to the walls along the heading
        double wallDistanceY = 0;
        double wallDistanceX = 0;

        // Heading up or down
        if ((this.direction <= 90) || (this.direction > 270)) {

            // Heading up: distance to the top wall
            wallDistanceY = (robot.getBattleFieldHeight() - this.targetY) / Geometry.cosDegrees(this.direction);
        } else {

            // Heading down: distance to the bottom wall
            wallDistanceY = this.targetY / Geometry.cosDegrees(this.direction - 180);
        }

        // Heading right or left
        if (this.direction <= 180) {

            // Heading right: distance to the right wall
            wallDistanceX = (robot.getBattleFieldWidth() - this.targetX) / Geometry.cosDegrees(this.direction - 90);
        } else {

            // Heading left: distance to the left wall
            wallDistanceX = this.targetX / Geometry.cosDegrees(this.direction - 180 - 90);
        }
        // Each candidate divides the gap to a wall by Geometry.cosDegrees of the heading's angle
        // from that wall's axis; the smaller one is kept, and never more than 400.
        this.wallDistanceCW = Math.min(400, Math.min(wallDistanceY, wallDistanceX)); // capped at 400

        // Distances to the walls along the reversed heading
        double wallDistanceReverseY = 0;
        double wallDistanceReverseX = 0;

        // Reversed heading up or down
        if ((((this.direction + 180) % 360) <= 90) || (((this.direction + 180) % 360) > 270)) {

            // Up: distance to the top wall
            wallDistanceReverseY = (robot.getBattleFieldHeight() - this.targetY) / Geometry.cosDegrees(this.direction + 180);
        } else {

            // Down: distance to the bottom wall
            wallDistanceReverseY = this.targetY / Geometry.cosDegrees(this.direction);
        }

        // Reversed heading right or left
        if (((this.direction + 180) % 360) <= 180) {

            // Right: distance to the right wall
            wallDistanceReverseX = (robot.getBattleFieldWidth() - this.targetX) / Geometry.cosDegrees(((this.direction + 180) % 360) - 90);
        } else {

            // Left: distance to the left wall
            wallDistanceReverseX = this.targetX / Geometry.cosDegrees(((this.direction + 180) % 360) - 180 - 90);
        }
        // The same work for the heading turned by 180.
        this.wallDistanceCCW = Math.min(400, Math.min(wallDistanceReverseY, wallDistanceReverseX)); // capped at 400

        // Heading relative to the bearing from source to target
        this.lateralOffset = Geometry.normalizeDegrees(this.direction -
                                                       Geometry.headingDegrees(this.sourceX, this.sourceY, this.targetX, this.targetY));
        // The sign is taken before lateralOffset is made absolute below, so direction keeps the
        // side and lateralOffset the size.
        this.direction = lateralOffset < 0 ? -1 : 1;

        // Speed and its component along the source-target line
        this.velocity = Math.abs(vel);
        // The (int) cast truncates, so a value of 7.9 is stored as 7.
        this.advancingVelocity = (int)Math.abs(vel * Geometry.cosDegrees(centerAngle -
                                               Geometry.headingDegrees(this.sourceX, this.sourceY, this.targetX, this.targetY)));
        this.enemyEnergy = enemyEnergy;

        this.lateralOffset = Math.abs(this.lateralOffset);
    }

    // Distance of the robot ahead of the wave front
    public double getOffsetFrom(AdvancedRobot robot) {
        // Example: fired at 100 with speed 14, by time 110 the front is 140 from the source; a
        // robot 400 away gets 260, which stays positive until the front reaches it.
        double waveDist = (robot.getTime() - this.fireTime) * this.bulletSpeed;
        return (Geometry.distance(robot.getX(), robot.getY(), this.sourceX, this.sourceY) - waveDist);
    }

    // Calculates the offset from the wave at a certain location and time
    public double getOffsetAt(double targetX, double targetY, long time) {
        // Same measure for any point and time, such as a predicted position.
        double waveDist = (time - this.fireTime) * this.bulletSpeed;
        return (Geometry.distance(targetX, targetY, this.sourceX, this.sourceY) - waveDist);
    }

}
