package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.ScannedRobotEvent;

public class TargeterTest {
	private final TestRobot robot = new TestRobot();
	{
		// A wide field keeps the enemy's drive east off the walls.
		robot.width = 5000;
	}
	private final EnemyState enemy = new EnemyState(robot, "enemy");
	private final Targeter targeter = new Targeter(robot, "enemy");
	
	// A scan at the robot's time of an enemy at (x, y); the robot faces north. Events take radians.
	private void scan(double x, double y, double heading, double velocity) {
		ScannedRobotEvent e = new ScannedRobotEvent("enemy", 100,
			Geometry.headingRadians(robot.x, robot.y, x, y), Geometry.distance(robot.x, robot.y, x, y),
			Math.toRadians(heading), velocity);
		e.setTime(robot.time);
		enemy.onScanned(e);
		targeter.recordScan(e, enemy);
	}
	
	@Test
	public void inAOneOnOneTheFeaturesAreFiniteAndTheNearestWavesAreReplayed() throws Exception {
		robot.x = 900;
		robot.y = 100;
		// The enemy first stands still, then drives east at full speed.
		double x = 100;
		for (int i = 0; i < 60; i++, robot.time++)
			scan(x, 400, 90, 0);
		for (int i = 0; i < 80; i++, robot.time++, x += 8)
			scan(x, 400, 90, 8);
		robot.time--;
		x -= 8;
		
		for (double feature : (double[]) TestRobot.field(targeter, "features"))
			assertTrue(feature + " is not finite", Double.isFinite(feature));
		
		// Where a bullet of speed 11 meets the enemy if it keeps driving east.
		int ticks = 1;
		while (Geometry.distance(robot.x, robot.y, x + 8 * ticks, 400) > 11 * ticks) ticks++;
		double expected = Geometry.headingDegrees(robot.x, robot.y, x + 8 * ticks, 400);
		double[][] solutions = targeter.getFiringSolutions(robot.x, robot.y);
		assertTrue(solutions.length > 0);
		for (double[] solution : solutions)
			assertEquals(expected, solution[0], 3);
	}
	
	@Test
	public void noWavesGiveNoSolutions() {
		assertEquals(0, targeter.getFiringSolutions(robot.x, robot.y).length);
	}
	
	@Test
	public void theTimeBaseRestartsAfterAGapOfMoreThan20() throws Exception {
		targeter.recordWave(new EnemySnapshot("enemy", 100, 200, 200, 0, 8, 100), enemy, false);
		targeter.recordWave(new EnemySnapshot("enemy", 120, 200, 360, 0, 8, 100), enemy, false);
		assertEquals(100L, TestRobot.field(targeter, "timeBase"));
		targeter.recordWave(new EnemySnapshot("enemy", 141, 200, 400, 0, 8, 100), enemy, false);
		assertEquals(141L, TestRobot.field(targeter, "timeBase"));
	}
	
	@Test
	public void aStaleTeammateScanIsSkipped() throws Exception {
		targeter.recordWave(new EnemySnapshot("enemy", 100, 200, 200, 0, 8, 100), enemy, false);
		targeter.recordWave(new EnemySnapshot("enemy", 101, 200, 208, 0, 8, 100), enemy, false);
		targeter.recordWave(new EnemySnapshot("enemy", 101, 200, 208, 0, 8, 100), enemy, true);
		assertEquals(2, targeter.getWaveCount());
		targeter.recordWave(new EnemySnapshot("enemy", 102, 200, 216, 0, 8, 100), enemy, true);
		assertEquals(3, targeter.getWaveCount());
		// One older than the time base leaves the time base as it is.
		targeter.recordWave(new EnemySnapshot("enemy", 90, 200, 130, 0, 8, 100), enemy, true);
		assertEquals(3, targeter.getWaveCount());
		assertEquals(100L, TestRobot.field(targeter, "timeBase"));
	}
	
	@Test
	public void aNearEnemyScannedEvery5TicksIsMetOnTheFirstReplayStep() {
		// A bullet of speed 11 fired at once covers 11 + 55 in the first 5 ticks: past 50.
		for (int i = 0; i < 20; i++, robot.time += 5)
			scan(400, 350, 90, 0);
		robot.time -= 5;
		double[][] solutions = targeter.getFiringSolutions(robot.x, robot.y);
		assertTrue(solutions.length > 0);
		for (double[] solution : solutions) {
			assertEquals(0, Geometry.normalizeDegrees(solution[0]), 1e-6);
			assertEquals(1 / 50.0, solution[2], 1e-9);
		}
	}
}
