/*
 * Checks Spline2D, a curve through given 2D points that is sampled by a fraction from 0 to 1 of
 * its length. The curve must start and end at the first and last points, pass near every point and
 * move evenly, and with two points it must become a straight segment.
 */
package bravanix.letterslib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Spline2DTest {

    /**
     * Six points form a closed loop, with first and last both at the origin, and their sharp turns
     * bend the curve.
     */
    private static final double[] X = {0, 100, 200, 150, 40, 0};
    private static final double[] Y = {0, 60, 0, 120, 150, 0};

    @Test
    public void theCurvePassesThroughItsPointsFromFirstToLastWithoutJumps() {
        Spline2D spline = new Spline2D(X, Y);
        assertPoint(X[0], Y[0], spline.getFastPoint(0));
        assertPoint(X[X.length - 1], Y[Y.length - 1], spline.getFastPoint(1));

        double polyline = 0;
        for (int i = 1; i < X.length; i++) {
            polyline += Math.hypot(X[i] - X[i - 1], Y[i] - Y[i - 1]);
        }
        // A curve through the points is at least as long as the straight chords joining them.
        assertTrue(spline.getLength() >= polyline);

        double[] nearest = new double[X.length];
        java.util.Arrays.fill(nearest, Double.MAX_VALUE);
        double[] last = spline.getFastPoint(0);
        // Over 10,000 steps, each sample may move at most one ten-thousandth of the length, which
        // holds only if fractions are spread evenly along the arc. The same samples record how
        // close the curve gets to each point.
        for (double fraction = 0; fraction <= 1; fraction += 0.0001) {
            double[] point = spline.getFastPoint(fraction);
            assertTrue(Math.hypot(point[0] - last[0], point[1] - last[1]) <= spline.getLength() * 0.0001 + 1e-6);
            last = point;
            for (int i = 0; i < X.length; i++) {
                nearest[i] = Math.min(nearest[i], Math.hypot(point[0] - X[i], point[1] - Y[i]));
            }
        }
        for (double distance : nearest) {
            // Every input point must be passed within 0.1.
            assertEquals(0, distance, 0.1);
        }
    }

    @Test
    public void twoPointsMakeAStraightLineParameterisedByItsLength() {
        // dx 30 and dy 40 give length 50. Fraction 0.2 is 10 along the segment, (10 + 6, 20 + 8) =
        // (16, 28), and 0.5 is the midpoint, (25, 40).
        Spline2D spline = new Spline2D(new double[]{10, 40}, new double[]{20, 60});
        assertEquals(50, spline.getLength(), 1e-9);
        assertPoint(16, 28, spline.getFastPoint(0.2));
        assertPoint(25, 40, spline.getFastPoint(0.5));
    }

    private static void assertPoint(double x, double y, double[] point) {
        assertEquals(x, point[0], 1e-6);
        assertEquals(y, point[1], 1e-6);
    }
}
