/*
 * Tests SurfingMover against a TestRobot, with one enemy at (400, 450) as the field's target and
 * the mover reset before each test. evaluateDanger(direction, speed) returns infinity when a move
 * would run into a wall or end closer to the enemy, and it leaves the mover's direction alone. At
 * round end, a debug level above 1 prints the enemy's bullet counts. paint draws the waves once an
 * energy drop has been seen.
 */
package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class SurfingMoverTest {
	private final TestRobot robot = new TestRobot();
	private final BattleField field = new BattleField();
	private final EnemyState enemy = new EnemyState(robot, "enemy");
	private final SurfingMover mover = new SurfingMover(robot, field);
	
	@Before
	public void setUp() {
		field.put(enemy.name, enemy);
		field.target = enemy;
		enemy.enemyX = 400;
		enemy.enemyY = 450;
		mover.reset();
	}
	
	@Test
	public void evaluateDangerRefusesMovesIntoAWallOrTowardsTheEnemy() throws Exception {
		// One execute runs before evaluateDanger is called directly.
		mover.execute();
		robot.x = 100;
		assertTrue(mover.evaluateDanger(1, 8) < Double.POSITIVE_INFINITY);
		robot.x = 400;
		// Heading south at full speed, 22 from the bottom wall: no move stops in time.
		robot.y = 22;
		robot.heading = 180;
		robot.velocity = 8;
		assertEquals(Double.POSITIVE_INFINITY, mover.evaluateDanger(1, 8), 0);
		assertEquals(Double.POSITIVE_INFINITY, mover.evaluateDanger(-1, 8), 0);
		// A move ruled out leaves the mover's own direction as it was.
		double direction = (Double) TestRobot.field(mover, "direction");
		assertEquals(Double.POSITIVE_INFINITY, mover.evaluateDanger(-direction, 8), 0);
		assertEquals(direction, (Double) TestRobot.field(mover, "direction"), 0);
		// 150 from the enemy and driving at it: going on ends closer, backing off does not.
		robot.y = 300;
		robot.heading = 0;
		assertEquals(Double.POSITIVE_INFINITY, mover.evaluateDanger(1, 8), 0);
		assertTrue(mover.evaluateDanger(-1, 8) < Double.POSITIVE_INFINITY);
	}
	
	@Test
	public void withDebugLevelAbove1EachRoundsEndPrintsTheEnemysBulletsFiredAndHit() {
		mover.debugLevel = 2;
		mover.execute();
		mover.updateGuns();
		// printed collects what the mover wrote to the robot's out stream.
		assertTrue(robot.printed.toString(), robot.printed.toString().contains("Bullets fired/hit: 0/0"));
	}
	
	@Test
	public void paintDrawsTheWavesBeingSurfed() {
		// An energy drop of 2 at the current time counts as a shot when execute runs. Ten ticks
		// later the wave is painted, and more than 100 non-transparent pixels are expected.
		enemy.energyDrop = 2;
		enemy.lastEnergyDropTime = robot.time;
		mover.execute();
		robot.time += 10;
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		mover.paint(image.createGraphics());
		int painted = 0;
		for (int x = 0; x < 800; x++)
			for (int y = 0; y < 600; y++)
				if (image.getRGB(x, y) != 0) painted++;
		assertTrue(painted > 100);
	}
}
