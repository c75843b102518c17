package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;

public class EnemyStateTest {
	private final TestRobot robot = new TestRobot();
	private final EnemyState enemy = new EnemyState(robot, "sample.Walls (2)");
	
	// The next tick, its events, then the scan of the enemy with this energy and velocity.
	private void tick() {
		robot.time++;
	}
	
	private void scan(double energy, double velocity) {
		enemy.onScanned(new ScannedRobotEvent(enemy.name, energy, 0, 200, 0, velocity));
	}
	
	private Bullet bullet(double power) {
		return new Bullet(0, 400, 300, power, enemy.name, "me", false, 1);
	}
	
	@Test
	public void anEnergyDropCountsAsAShotOnlyInTheBulletPowerRangeOnceCorrected() {
		scan(100, 8);
		tick(); scan(98, 8);
		assertEquals(1, enemy.enemyHits);
		assertEquals(2, enemy.energyDrop, 1e-9);
		assertEquals(robot.time, enemy.lastEnergyDropTime);
		tick(); scan(97.95, 8);
		tick(); scan(94.9, 8);
		assertEquals(1, enemy.enemyHits);
		// Our power-3 bullet took 16 of a drop of 18.
		tick(); enemy.onBulletHit(new BulletHitEvent(enemy.name, 76.9, bullet(3))); scan(76.9, 8);
		assertEquals(2, enemy.enemyHits);
		// Its power-2 bullet gave it 6 as it fired 1.
		tick(); enemy.onHitByBullet(new HitByBulletEvent(0, bullet(2))); scan(81.9, 8);
		assertEquals(3, enemy.enemyHits);
		assertEquals(1, enemy.energyDrop, 1e-9);
		// A ram costs 0.6, a wall hit at speed 8 costs 3: neither is a shot.
		tick(); enemy.onHitRobot(new HitRobotEvent("me", 0, 100, false)); scan(81.3, 8);
		tick(); scan(78.3, 0);
		assertEquals(3, enemy.enemyHits);
		// Scans that are not on consecutive ticks compare nothing.
		tick(); tick(); scan(76.3, 8);
		assertEquals(3, enemy.enemyHits);
	}
	
	@Test
	public void theShortNameIsTheClassNameBeforeTheNumberAtMost15Long() {
		assertEquals("Walls", enemy.shortName);
		assertEquals("AVeryLongRobotN", new EnemyState(robot, "pkg.AVeryLongRobotName").shortName);
	}
	
	@Test
	public void resetRevivesAndForgetsTheLastScan() {
		scan(100, 8);
		enemy.alive = false;
		enemy.reset();
		assertTrue(enemy.alive);
		tick(); scan(98, 8);
		assertEquals(0, enemy.enemyHits);
	}
	
	@Test
	public void theHitRateIsHitsTakenPerShotDetected() {
		enemy.updateHitRate();
		assertEquals(0, enemy.hitRate, 0);
		scan(100, 8);
		tick(); scan(98, 8);
		tick(); scan(96, 8);
		enemy.onHitByBullet(new HitByBulletEvent(0, bullet(2)));
		enemy.updateHitRate();
		assertEquals(0.5, enemy.hitRate, 0);
	}
}
