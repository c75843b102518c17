/*
 * Tests how WaveSurfer creates, matches and retires bullet waves. An energy drop seen on a scan
 * creates a wave, a bullet hit is matched to a wave by distance and power, and a passing wave is
 * logged once and later removed. Every test starts from setUp, which leaves only the shared wave,
 * fired at us at (400, 500).
 */
package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;

public class WaveSurferTest {
	private final TestRobot robot = new TestRobot();
	private final EnemyState enemy = new EnemyState(robot, "enemy");
	private final WaveSurfer surfer = new WaveSurfer(robot, enemy);
	private final EnemyTracker history = new EnemyTracker(robot, 15);
	// Fired at time 100 from (400, 100) at us at (400, 500), power 2: speed 14.
	private final SurfWave wave = new SurfWave(robot, 100, 400, 100, 2, 400, 500, 90, 0, 8, 1, 0, 0, 1);
	
	@Before
	public void setUp() {
		surfer.reset();
		surfer.waves.add(wave);
		robot.x = 400;
		robot.y = 500;
	}
	
	private void hitBy(double y, double power) {
		surfer.onHitByBullet(new HitByBulletEvent(0, new Bullet(0, 400, y, power, "enemy", "me", false, 1)));
	}
	
	@Test
	public void anEnergyDropStartsAWaveFromWhereTheEnemyStood() {
		surfer.waves.clear();
		enemy.enemyX = 100;
		enemy.enemyY = 200;
		enemy.energyDrop = 2.5;
		enemy.lastEnergyDropTime = robot.time;
		history.update();
		surfer.onScan(history);
		SurfWave fired = (SurfWave) surfer.waves.get(0);
		assertEquals(2.5, fired.bulletPower, 0);
		// The wave is dated one tick before the scan that saw the drop.
		assertEquals(robot.time - 1, fired.fireTime);
		assertEquals(100, fired.sourceX, 0);
		assertEquals(200, fired.sourceY, 0);
	}
	
	@Test
	public void aHitIsMatchedToTheWaveThatCarriedItByDistanceAndPower() {
		robot.time = 120;
		// The front is 280 from the source: 50 off, or power 3.1, is another bullet.
		hitBy(330, 2);
		hitBy(380, 3.1);
		assertFalse(wave.hitByBullet);
		assertEquals(0, surfer.gun.virtualWaveCount);
		// y 350 is 250 from the source, 30 short of the 280 front, with matching power.
		hitBy(350, 2);
		assertTrue(wave.hitByBullet);
		assertEquals(1, surfer.gun.virtualWaveCount);
	}
	
	@Test
	public void aWaveIsLoggedOnceAsItPassesAndDropped50PastUsFromBothLists() {
		// This gives the gun a statsByWave entry for the wave, whose removal is checked below.
		surfer.gun.getHitFactor(wave, 0);
		for (robot.time = 120; robot.time <= 132; robot.time++) {
			surfer.onScan(history);
			assertEquals(robot.time >= 128 ? 1 : 0, surfer.gun.waveCount);
		}
		assertTrue(surfer.waves.contains(wave));
		assertTrue(surfer.gun.statsByWave.containsKey(wave));
		// At time 133 the front is 33 × 14 = 462 from the source, past our 400 + 50; at 132 it was
		// 448.
		surfer.onScan(history);
		assertFalse(surfer.waves.contains(wave));
		assertFalse(surfer.gun.statsByWave.containsKey(wave));
	}
}
