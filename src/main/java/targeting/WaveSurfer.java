/*
 * Tracks enemy shots as waves and feeds where each one met this robot into a WaveGun. onScan logs
 * the enemy's position into a ten-sample EnemyTracker, opens a SurfWave on the tick an energy drop
 * is seen, and records a normalized offset once a wave reaches the robot. The two bullet events
 * match a real bullet to a wave and record the exact offset of that bullet. reset must run before
 * any other call, because it creates the gun that printStats and every event handler use; waves
 * and gun.statsByWave are pruned together.
 */
package targeting;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.TeamRobot;

public class WaveSurfer {

    /**
     * The robot that is being shot at; its time, position and output stream drive every distance
     * check.
     */
    TeamRobot robot;
    EnemyState enemy;
    /**
     * Position history whose xAt(1)/yAt(1) become the source point of each new wave.
     */
    EnemyTracker tracker;
    /**
     * Unparameterized list of SurfWave objects in creation order; entries are cast on read.
     */
    public ArrayList waves;
    public WaveGun gun;
    public int debugLevel = 1;
    public boolean flatten = false;

    /**
     * The gun is not built here, so reset must be called before the handlers or printStats run.
     */
    public WaveSurfer(TeamRobot r, EnemyState e) {
        robot = r;
        enemy = e;
        waves = new ArrayList ();
        tracker = new EnemyTracker (r, 10);
    }

    /**
     * The gun is created only once and kept across rounds, so its statistics persist, while waves
     * are cleared on every reset.
     */
    public void reset() {
        if (gun == null) {
            gun = new WaveGun (robot, enemy, 400, debugLevel, flatten);
        }
        waves.clear();
    }

    public void printStats() {
        if (debugLevel > 1) {
            robot.out.println (enemy.shortName);
            // If no bullets were counted, 1000.0*0/0 is NaN and Math.round returns 0, so the line
            // prints 0.0% instead of throwing.
            robot.out.println ("Bullets fired/hit: " + bulletsFired + "/" + bulletsHit +
                    " (" + Math.round(1000.0*bulletsHit/bulletsFired)/10.0 + "%)");
            robot.out.println ("Power fired/hit: " + (int) powerFired + "/" + (int) powerHit +
                    " (" + Math.round(1000.0*powerHit/powerFired)/10.0 + "%)");
        }
        gun.endRound();
    }

    /**
     * Counters cover only the enemy's bullets: fires come from energy drops in onScan and hits are
     * filtered by name in onHitByBullet.
     */
    long bulletsFired = 0;
    long bulletsHit = 0;
    double powerFired = 0;
    double powerHit = 0;

    public void onHitByBullet (HitByBulletEvent e) {
        if (e.getBullet().getName().equals(enemy.name)) {
            bulletsHit++;
            powerHit += e.getBullet().getPower();
        }

        // find the wave that carried the bullet which hit us
        int i = 0;
        for (; i < waves.size(); i++) {
            SurfWave wave = (SurfWave) waves.get(i);
            // d is how far the wave has travelled since fireTime; a bullet belongs to the wave if
            // its real distance from the source is within 40 of d and its power is within 1 of the
            // wave's.
            double d = (robot.getTime() - wave.fireTime) * wave.bulletSpeed;
            double fd = Geometry.distance (e.getBullet().getX(), e.getBullet().getY(),
                    wave.sourceX, wave.sourceY);
            if (Math.abs(fd - d) < 40 && Math.abs(e.getBullet().getPower() - wave.bulletPower) < 1) {
                wave.hitByBullet = true;
                wave.hitX = e.getBullet().getX();
                wave.hitY = e.getBullet().getY();
                double angle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.hitX, wave.hitY);
                double oangle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.targetX, wave.targetY);
                angle = Geometry.normalizeDegrees (angle - oangle);
                // 8 is Robocode's maximum robot speed, so maxAngle is the widest bearing a target
                // can reach while the bullet flies; at bulletSpeed 11 it is asin(8/11) ≈ 46.7°.
                double maxAngle = Math.toDegrees (Math.asin(8/wave.bulletSpeed));
                // Clamps the bearing to ±maxAngle and scales it to -1..1, flipped by direction; an
                // angle of 20° with maxAngle 46.7° and direction 1 gives offset ≈ 0.43.
                wave.offset = Math.min(Math.max(angle, -maxAngle), maxAngle) * wave.direction / maxAngle;
                gun.recordHit (wave, wave.offset, Math.asin(8/wave.bulletSpeed), wave.distance);
                gun.recordWave (wave.fireTime, wave.distance/wave.bulletSpeed, wave.velocity,
                        wave.targetX, wave.targetY, wave.weight,
                        wave.absoluteBearing, wave.wallDistanceCW, wave.lateralOffset, wave.offset, true, false);
                break;
            }
        }
        // i only reaches waves.size() when the loop finished without a break, so no wave matched.
        if (i == waves.size() && debugLevel > 1) {
            robot.out.println ("No match for incoming hit!");
        }
        gun.refreshStats();
    }

    public void onBulletHitBullet (BulletHitBulletEvent e) {
        // find the wave that carried the bullet our bullet collided with
        int i = 0;
        for (; i < waves.size(); i++) {
            SurfWave wave = (SurfWave) waves.get(i);
            double d = (robot.getTime() - wave.fireTime) * wave.bulletSpeed;
            double fd = Geometry.distance (e.getHitBullet().getX(), e.getHitBullet().getY(),
                    wave.sourceX, wave.sourceY);
            if (Math.abs(fd - d) < 40 && Math.abs(e.getHitBullet().getPower() - wave.bulletPower) < 1) {
                wave.bulletHitBullet = true;
                wave.hitX = e.getHitBullet().getX();
                wave.hitY = e.getHitBullet().getY();
                double angle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.hitX, wave.hitY);
                double oangle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.targetX, wave.targetY);
                angle = Geometry.normalizeDegrees (angle - oangle);
                double maxAngle = Math.toDegrees (Math.asin(8/wave.bulletSpeed));
                // Same matching and clamping as onHitByBullet, but the wave is flagged
                // bulletHitBullet and recordHit gets 0 for the angle and distance arguments.
                angle = Math.min(Math.max(angle, -maxAngle), maxAngle);
                gun.recordHit (wave, angle * wave.direction / maxAngle, 0, 0);
                gun.recordWave (wave.fireTime, wave.distance/wave.bulletSpeed, wave.velocity,
                        wave.targetX, wave.targetY, wave.weight,
                        wave.absoluteBearing, wave.wallDistanceCW, wave.lateralOffset,
                        angle * wave.direction / maxAngle,
                        false, true);
                break;
            }
        }
        if (i == waves.size() && debugLevel > 1) {
            robot.out.println ("No match for incoming bullet!");
        }
        gun.refreshStats();
    }

    /**
     * The parameter enemy shadows the field, so plain enemy means this tracker and this.enemy
     * means the EnemyState.
     */
    public void onScan (EnemyTracker enemy) {
        tracker.record (this.enemy.enemyX, this.enemy.enemyY, this.enemy.heading, this.enemy.velocity);

        if (robot.getTime() == this.enemy.lastEnergyDropTime) {
            bulletsFired++;
            // Energy drop is capped at 3 before it is counted as bullet power.
            powerFired += Math.min (this.enemy.energyDrop, 3);
            // distance moved along the heading over several recent intervals
            double d1, d2, d3, a2, h2;
            // Each of d1, d2 and d3 takes the distance between two past samples, scaled by the
            // cosine of an angle built from the displacement direction and the heading, with the
            // heading turned by 180° when velocity was negative.
            double a1 = Math.atan2(enemy.yAt(1) - enemy.yAt(3), enemy.xAt(1) - enemy.xAt(3));
            h2 = Math.toRadians(enemy.headingAt(1) + (enemy.velocityAt(1) < 0 ? 180 : 0));
            a2 = Math.PI/2 - a1 - h2;
            d1 = (Geometry.distance(enemy.xAt(3), enemy.yAt(3), enemy.xAt(1), enemy.yAt(1)) * Math.cos(a2));
            a1 = Math.atan2(enemy.yAt(1) - enemy.yAt(5), enemy.xAt(1) - enemy.xAt(5));
            h2 = Math.toRadians(enemy.headingAt(1) + (enemy.velocityAt(1) < 0 ? 180 : 0));
            a2 = Math.PI/2 - a1 - h2;
            d2 = (Geometry.distance(enemy.xAt(5), enemy.yAt(5), enemy.xAt(1), enemy.yAt(1)) * Math.cos(a2));
            a1 = Math.atan2(enemy.yAt(2) - enemy.yAt(10), enemy.xAt(2) - enemy.xAt(10));
            h2 = Math.toRadians(enemy.headingAt(2) + (enemy.velocityAt(2) < 0 ? 180 : 0));
            a2 = Math.PI/2 - a1 - h2;
            d3 = (Geometry.distance(enemy.xAt(10), enemy.yAt(10), enemy.xAt(2), enemy.yAt(2)) * Math.cos(a2));
            // The wave is dated one tick before the scan that saw the drop and starts from the
            // tracker's previous sample.
            SurfWave wave = new SurfWave(robot, robot.getTime()-1, tracker.xAt(1), tracker.yAt(1),
                    Math.min(this.enemy.energyDrop, 3), enemy.xAt(2), enemy.yAt(2), enemy.headingAt(2),
                    enemy.accelerationAt(2), enemy.velocityAt(2), enemy.directionAt(2), d1, d2, d3);
            waves.add (wave);
        }
        for (int i = 0; i < waves.size(); i++) {
            SurfWave wave = (SurfWave) waves.get(i);
            double d = wave.getOffsetFrom (robot);
            // d below bulletSpeed means the wave front is within one tick of the robot; processed
            // ensures each wave is recorded only once.
            if (d < wave.bulletSpeed && !wave.processed) {
                wave.robotX = robot.getX();
                wave.robotY = robot.getY();
                double angle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.robotX, wave.robotY);
                double oangle = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.targetX, wave.targetY);
                angle = Geometry.normalizeDegrees (angle - oangle);
                double maxAngle = Math.toDegrees (Math.asin(8/wave.bulletSpeed));
                wave.offset = Math.min(Math.max(angle, -maxAngle), maxAngle) * wave.direction / maxAngle;
                gun.recordWave (wave.fireTime, wave.distance/wave.bulletSpeed, wave.velocity,
                        wave.targetX, wave.targetY, wave.weight,
                        wave.absoluteBearing, wave.wallDistanceCW, wave.lateralOffset, wave.offset, false, false);
                wave.processed = true;
            }
            // Waves more than 50 past the robot are dropped from both the list and
            // gun.statsByWave; i-- keeps the element that shifted into slot i from being skipped.
            if (d < -50) {
                if (!wave.processed && debugLevel > 1) {
                    robot.out.println (robot.getTime() + ": unprocessed bullet: power=" + wave.bulletPower);
                }
                waves.remove (i);
                gun.statsByWave.remove (wave);
                i--;
            }
        }
    }

    public void paint(Graphics2D g) {
        for (SurfWave wave : (ArrayList<SurfWave>)waves) {
            double d = (robot.getTime() - wave.fireTime) * wave.bulletSpeed;
            double distance = wave.getOffsetFrom(robot);

            // Only waves no more than 25 plus one tick's travel past the robot are drawn, and
            // those within that band on either side are drawn red.
            if (distance > -25 - wave.bulletSpeed) {
                if (distance < 25 + wave.bulletSpeed)
                    g.setColor(Color.red);
                else
                    g.setColor(Color.blue);
                g.drawOval((int)(wave.sourceX - d), (int)(wave.sourceY - d), (int)(2 * d), (int)(2 * d));
                // and line...
                double a = Geometry.headingDegrees (wave.sourceX, wave.sourceY, wave.targetX, wave.targetY);
                g.setColor (Color.blue.darker());
                g.drawLine ((int)wave.sourceX, (int)wave.sourceY,
                        (int)(wave.sourceX + Geometry.sinDegrees(a)*d),
                        (int)(wave.sourceY + Geometry.cosDegrees(a)*d));
            }
        }
    }
}
