/*
 * Checks the ring buffer with capacity 3: an age past what was recorded reads the oldest entry
 * kept, and acceleration and direction come from neighbouring velocities.
 */
package targeting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemyTrackerTest {
	private final EnemyTracker tracker = new EnemyTracker(new TestRobot(), 3);
	
	@Test
	public void readingPastWhatWasRecordedGivesTheOldestEntry() {
		tracker.record(1, 10, 0, 8);
		tracker.record(2, 20, 0, 8);
		assertEquals(2, tracker.xAt(0), 0);
		assertEquals(10, tracker.yAt(1), 0);
		assertEquals(1, tracker.xAt(5), 0);
		tracker.record(3, 30, 0, 8);
		tracker.record(4, 40, 0, 8);
		// The fourth record overwrote the first, so the oldest x kept is now 2.
		assertEquals(2, tracker.xAt(5), 0);
	}
	
	@Test
	public void accelerationAndDirectionComeFromTheVelocities() {
		tracker.record(0, 0, 0, 2);
		tracker.record(0, 0, 0, -3);
		assertEquals(-5, tracker.accelerationAt(0), 0);
		// Age 1 is the oldest, so it is compared with itself and gives 0.
		assertEquals(0, tracker.accelerationAt(1), 0);
		assertEquals(-1, tracker.directionAt(0), 0);
		assertEquals(1, tracker.directionAt(1), 0);
	}
}
