/*
 * Tests where DangerGun drives a TestRobot on the default 800 by 600 field, reading its private
 * lastX and lastY by reflection after reset and execute. With only a dead robot on the field, the
 * destination lies 250 from the centre (400, 300). With a live enemy at (700, 500) and the robot
 * in a corner, all 50 destinations stay at least 36 from every wall.
 */
package targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DangerGunTest {
	private final TestRobot robot = new TestRobot();
	private final BattleField field = new BattleField();
	private final DangerGun gun = new DangerGun(robot, field);
	
	@Test
	public void withNoLiveOpponentItCirclesTheCentre() throws Exception {
		EnemyState dead = new EnemyState(robot, "dead");
		dead.alive = false;
		field.put(dead.name, dead);
		robot.x = 100;
		robot.y = 300;
		gun.reset();
		gun.execute();
		double x = (Double) TestRobot.field(gun, "lastX"), y = (Double) TestRobot.field(gun, "lastY");
		assertEquals(250, Geometry.distance(400, 300, x, y), 1e-9);
		// Seen from the centre, that point lies at heading -80, and a move was ordered.
		assertEquals(-80, Geometry.headingDegrees(400, 300, x, y), 1e-9);
		assertTrue(robot.ahead != 0);
	}
	
	@Test
	public void itKeepsItsDestinationsOffTheWalls() throws Exception {
		EnemyState enemy = new EnemyState(robot, "enemy");
		enemy.enemyX = 700;
		enemy.enemyY = 500;
		enemy.energy = 100;
		field.put(enemy.name, enemy);
		robot.x = 40;
		robot.y = 40;
		for (int i = 0; i < 50; i++) {
			gun.reset();
			gun.execute();
			double x = (Double) TestRobot.field(gun, "lastX"), y = (Double) TestRobot.field(gun, "lastY");
			assertTrue(x + "," + y, x >= 36 && x <= 800 - 36 && y >= 36 && y <= 600 - 36);
		}
	}
}
