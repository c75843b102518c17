package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaveGunTest {
	private final TestRobot robot = new TestRobot();
	private final EnemyState enemy = new EnemyState(robot, "enemy");
	private final WaveGun gun = new WaveGun(robot, enemy, 400, 1, false);
	private final SurfWave wave = wave(400);
	
	// A power-3 wave fired at us from the given distance.
	SurfWave wave(double distance) {
		return new SurfWave(robot, robot.time, robot.x - distance, robot.y, 3, robot.x, robot.y, 0, 8, 8, 1, 0, 0, 1);
	}
	
	void record(long fireTime, double guessFactor, boolean real) {
		gun.recordWave(fireTime, 0, 0, 0, 0, 0, 0, 0, 0, guessFactor, false, !real);
	}
	
	// Ends round 0 with one real wave and one hit of the given energy (power 1 at speed 18 is 0.059).
	void endRoundWithHitRate(double power) {
		record(robot.time, 0, true);
		gun.recordHit(wave, 0, power, 18);
		gun.endRound();
	}
	
	@Test
	public void withNoDataTheRatingIsACurveAroundZero() {
		assertEquals(1, gun.getHitFactor(wave, 0), 1e-9);
		assertEquals(0.25, gun.getHitFactor(wave, 1), 1e-9);
		// Virtual waves alone are not read until a bullet has hit us.
		record(robot.time, 1, false);
		assertEquals(0.25, gun.getHitFactor(wave, 1), 1e-9);
	}
	
	@Test
	public void aWaveFiredFromFarAwayIsRated() {
		robot.width = robot.height = 1200;
		robot.x = 1100;
		robot.y = 600;
		enemy.hitsTaken = 1;
		endRoundWithHitRate(2);
		record(robot.time, 0.5, false);
		assertTrue(gun.getHitFactor(wave(1000), 0.5) > 0);
	}
	
	@Test
	public void realAndVirtualWavesGoToTheirOwnLists() {
		record(robot.time, 0, true);
		record(robot.time, 0, false);
		gun.recordWave(robot.time, 0, 0, 0, 0, 0, 0, 0, 0, 0, true, false);
		assertEquals(1, gun.waveCount);
		assertEquals(2, gun.virtualWaveCount);
	}
	
	@Test
	public void binsMapTheEndsAndTheMiddleOfTheGuessFactors() {
		record(robot.time, -1, false);
		record(robot.time, 0, false);
		record(robot.time, 1, false);
		gun.getHitFactor(wave, 0);
		WaveGun.BinStats stats = (WaveGun.BinStats) gun.statsByWave.get(wave);
		for (int i = 0; i < stats.binCount; i++)
			assertEquals("bin " + i, i == 0 || i == stats.binCount / 2 || i == stats.binCount - 1, stats.virtual[i] > 0);
	}
	
	@Test
	public void refreshStatsAddsTheNewestVirtualWaveOnlyWhileDecayIsOn() {
		record(robot.time, 0, false);
		gun.getHitFactor(wave, 0);
		WaveGun.BinStats stats = (WaveGun.BinStats) gun.statsByWave.get(wave);
		double total = stats.virtualTotal;
		gun.refreshStats();
		assertTrue(stats.virtualTotal > total);
		
		// A hit rate of 0.059 turns decay off.
		enemy.hitsTaken = 1;
		endRoundWithHitRate(1);
		gun.getHitFactor(wave, 0);
		stats = (WaveGun.BinStats) gun.statsByWave.get(wave);
		total = stats.virtualTotal;
		gun.refreshStats();
		assertEquals(total, stats.virtualTotal, 0);
	}
	
	@Test
	public void endRoundBlendsTheHitRateAndSetsTheFlags() throws Exception {
		// No hits taken: decay on, no flattening, whatever the rate.
		endRoundWithHitRate(2);
		assertEquals(0.118, (Double) TestRobot.field(gun, "hitRate"), 1e-9);
		assertFalse((Boolean) TestRobot.field(gun, "flattening"));
		assertTrue((Boolean) TestRobot.field(gun, "decayEnabled"));
		
		// Later rounds keep 80% and add 20% of the round's own rate.
		enemy.hitsTaken = 1;
		robot.round = 1;
		endRoundWithHitRate(1);
		assertEquals(0.8 * 0.118 + 0.2 * 0.059, (Double) TestRobot.field(gun, "hitRate"), 1e-9);
		assertTrue((Boolean) TestRobot.field(gun, "flattening"));
		assertFalse((Boolean) TestRobot.field(gun, "decayEnabled"));
		
		// A round with no real wave leaves the rate and the flags as they are.
		robot.round = 2;
		gun.endRound();
		assertEquals(0.8 * 0.118 + 0.2 * 0.059, (Double) TestRobot.field(gun, "hitRate"), 1e-9);
		assertTrue((Boolean) TestRobot.field(gun, "flattening"));
	}
	
	@Test
	public void endRoundTrimsBothLists() throws Exception {
		for (int i = 0; i < 6001; i++) record(robot.time, 0, true);
		for (int i = 0; i < 1001; i++) record(robot.time, 0, false);
		gun.endRound();
		assertEquals(6000, gun.waveCount);
		assertEquals(1000, gun.virtualWaveCount);
		int length = 0;
		for (WaveGun.Wave w = (WaveGun.Wave) TestRobot.field(gun, "realWaves"); w != null; w = w.next) length++;
		assertEquals(6000, length);
	}
	
	@Test
	public void recordHitMovesTheFlattenerWeightOnlyWhileFlattening() {
		record(robot.time, 1, false);
		gun.recordHit(wave, 1, 0, 18);
		assertEquals(0.5, gun.flattenerWeight, 0);
		
		enemy.hitsTaken = 1;
		endRoundWithHitRate(2);
		// An old wave at guess factor 1 counts for more in the long window than in the short one.
		robot.time = 2000;
		record(500, 1, false);
		record(1900, -1, false);
		gun.recordHit(wave, 1, 0, 18);
		assertEquals(0.6, gun.flattenerWeight, 1e-9);
	}
}
