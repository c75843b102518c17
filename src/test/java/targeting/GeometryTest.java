/*
 * Pins the conventions of Geometry. Headings run clockwise from north, with +y as north, in
 * degrees and in radians. Normalizing keeps 180 and -180 as they are given, and values past the
 * ends land on one of them: 540 on 180 and -3π on -π.
 */
package targeting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest {
	@Test
	public void headingsRunClockwiseFromNorth() {
		assertEquals(0, Geometry.headingDegrees(0, 0, 0, 1), 1e-9);
		assertEquals(90, Geometry.headingDegrees(0, 0, 1, 0), 1e-9);
		assertEquals(180, Geometry.headingDegrees(0, 0, 0, -1), 1e-9);
		assertEquals(-90, Geometry.headingDegrees(0, 0, -1, 0), 1e-9);
		assertEquals(Math.PI / 2, Geometry.headingRadians(0, 0, 1, 0), 1e-9);
	}
	
	@Test
	public void normalizingKeepsAnglesWithinHalfATurnAtAndBeyondTheEnds() {
		assertEquals(180, Geometry.normalizeDegrees(180), 0);
		assertEquals(-180, Geometry.normalizeDegrees(-180), 0);
		assertEquals(-170, Geometry.normalizeDegrees(190), 0);
		assertEquals(170, Geometry.normalizeDegrees(-190), 0);
		assertEquals(180, Geometry.normalizeDegrees(540), 0);
		assertEquals(10, Geometry.normalizeDegrees(730), 0);
		assertEquals(Math.PI, Geometry.normalizeRadians(Math.PI), 0);
		assertEquals(-Math.PI / 2, Geometry.normalizeRadians(1.5 * Math.PI), 1e-9);
		assertEquals(-Math.PI, Geometry.normalizeRadians(-3 * Math.PI), 1e-9);
	}
}
