/*
 * Tests the derived fields of SurfWave on the default 800 by 600 field. The wave helper fires at
 * time 100 from (400, 100). Bullet speed is 20 - 3 × power, so 14 at power 2 and 11 at power 3.
 * Wall distances run along the target's heading and its reverse, capped at 400. The lateral
 * direction follows the target's side of the line from the source.
 */
package targeting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SurfWaveTest {
	private final TestRobot robot = new TestRobot();
	
	// A wave fired at time 100 from (400, 100) at a target at (x, y) with that heading.
	private SurfWave wave(double power, double x, double y, double heading, double velocity) {
		return new SurfWave(robot, 100, 400, 100, power, x, y, heading, 8, velocity, 1, 0, 0, 1);
	}
	
	@Test
	public void theBulletSpeedComesFromThePower() {
		assertEquals(14, wave(2, 400, 300, 0, 8).bulletSpeed, 0);
		assertEquals(11, wave(3, 400, 300, 0, 8).bulletSpeed, 0);
	}
	
	@Test
	public void wallDistancesRunAlongTheHeadingAndItsReverseCappedAt400() {
		// At (100, 300) facing north, the top and bottom walls are both 300 away. At (400, 50),
		// the 550 to the top is capped at 400 and the bottom is 50 away.
		SurfWave north = wave(2, 100, 300, 0, 8);
		assertEquals(300, north.wallDistanceCW, 1e-9);
		assertEquals(300, north.wallDistanceCCW, 1e-9);
		SurfWave low = wave(2, 400, 50, 0, 8);
		assertEquals(400, low.wallDistanceCW, 1e-9);
		assertEquals(50, low.wallDistanceCCW, 1e-9);
		// Reversing turns the heading around.
		SurfWave reversing = wave(2, 400, 50, 0, -8);
		assertEquals(50, reversing.wallDistanceCW, 1e-9);
	}
	
	@Test
	public void theLateralDirectionIsTheSideOfTheLineFromTheSource() {
		SurfWave east = wave(2, 400, 300, 90, 8);
		assertEquals(1, east.direction, 0);
		assertEquals(90, east.lateralOffset, 1e-9);
		assertEquals(-1, wave(2, 400, 300, 90, -8).direction, 0);
		assertEquals(-1, wave(2, 400, 300, 300, 8).direction, 0);
	}
	
	@Test
	public void theOffsetIsTheDistanceAheadOfTheWaveFront() {
		SurfWave wave = wave(2, 400, 300, 0, 8);
		// At time 110 the front has gone 10 × 14 = 140, and (400, 500) is 400 from the source, so
		// it lies 260 ahead.
		assertEquals(260, wave.getOffsetAt(400, 500, 110), 1e-9);
		robot.x = 400;
		robot.y = 500;
		robot.time = 130;
		// At time 130 the front has gone 420, which is 20 past the robot.
		assertEquals(-20, wave.getOffsetFrom(robot), 1e-9);
	}
}
