package bravanix.letterslib.util;

import android.graphics.Point;

public class PointUtils {
	public static class SpecialPoint extends Point {
		public SpecialPoint() {
			super();
		}
		public SpecialPoint(int x, int y) {
			super(x, y);
		}
		public SpecialPoint(Point src) {
			super(src);
		}
	}

	/**
	 * Class to represent simple math functions
	 * Used to get more precise relationships between points
	 * @see PointUtils
	 */
	public static class Function {
		/**
		 * Set only for vertical lines, that are perpendicular to OX;
		 * holds the x coordinate of such a line
		 */
		public Double notAFunctionX = null;
		public double a;
		public double b;
		
		public Function(double a, double b) {
			this.a = a;
			this.b = b;
		}
		
		/**
		 * Creates a vertical line x = notAFunctionX
		 * @param notAFunctionX x coordinate of the vertical line
		 * @see #notAFunctionX
		 */
		public Function(double notAFunctionX) {
			this.notAFunctionX = Double.valueOf(notAFunctionX);
			// Infinite a and b mark the line as vertical for code that reads only the
			// coefficients.
			this.a = Double.POSITIVE_INFINITY;
			this.b = Double.POSITIVE_INFINITY;
		}
		
		/**
		 * Calculates this function's value on specific x
		 */
		public double getFunctionValue(double x) {
			return a * x + b;
		}
	}

	public static double distance(Point from, Point to) {
		return Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2));
	}

	public static double distance(Point from, float x, float y) {
		return Math.sqrt(Math.pow(x - from.x, 2) + Math.pow(y - from.y, 2));
	}

	/**
	 * Returns <code>Function</code> object which represents this combination 
	 * of points on plane as full line between two points
	 * @param from point
	 * @param to point
	 * @return <code>Function</code> object which represents line (NOT SEGMENT) between two provided points
	 */
	@SuppressWarnings("all")
	public static Function getFunctionCrossingTwoPoints(Point from, Point to) {
		if (from.x == to.x) {
			return new Function(from.x);
		}
		// The double cast avoids integer division of the slope; from (1; 2) to (3; 6) gives a = 2,
		// b = 0.
		return new Function((to.y - from.y) / (double )(to.x - from.x),
				-1.0 * (to.y - from.y) / (to.x - from.x) * from.x + from.y);
	}

	/**
	 * Calculates point on specific <code>length</code> from point <code>from</code>
	 * to point <code>to</code>
	 */
	@SuppressWarnings("all")
	public static Point getPointOnPath(Point from, Point to, double length, Point output) {
		if (output == null) {
			output = new Point();
		}
		double sourceLineLength = Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2)); 
		// Lengths beyond the segment extrapolate past `to`, and negative ones go back past `from`.
		// From (0; 0) to (3; 4) with length 2.5 gives (1.5; 2), truncated to (1; 2). Equal points
		// divide by zero, and the NaN casts make the result (0; 0).
		double x = (to.x - from.x) * length / sourceLineLength;
		double y = (to.y - from.y) * length / sourceLineLength;
		output.set((int )(from.x + x), (int )(from.y + y));
		return output;
	}

	/**
	 * Provides perpendicular function for source function. This perpendicular function
	 * crosses current function on point <code>(crossingPointX; crossingPointY)</code>
	 * @param src is source function, to which created perpendicular function
	 * @param crossingPointX
	 * @param crossingPointY
	 * @return <code>Function</code> object that represent new perpendicular function
	 */
	public static Function getPerpendicularFunctionCrossingPoint(Function src,
			double crossingPointX, double crossingPointY) {
		if (src.a == 0) {
			return new Function(crossingPointX);
		}
		// Slope is -1/a and the intercept makes the line pass through the crossing point; for a =
		// 2 at (4; 1) this gives slope -0.5, b = 3. A vertical source has infinite a, so the
		// result is the horizontal line y = crossingPointY.
		return new Function(-1d / src.a,
				crossingPointY + crossingPointX / src.a);
	}

	/**
	 * Finds point that consists point of crossing two lines. It works 
	 * only for <code> not collinear lines</code>
	 * @param line1
	 * @param line2
	 * @param output
	 * @return linesCrossing point
	 */
	public static Point getLinesCrossing(Function line1, Function line2, Point output) {
		if (output == null) {
			output = new Point();
		}
		// Only line1 is checked first, so when both lines are vertical, line2's infinite
		// coefficients give no real y.
		if (line1.notAFunctionX != null) { // first function is vertical dummy
			output.x = (int )line1.notAFunctionX.doubleValue();
			output.y = (int )line2.getFunctionValue(line1.notAFunctionX.doubleValue());
			return output;
		} else if (line2.notAFunctionX != null) { // second function is vertical dummy
			output.x = (int )line2.notAFunctionX.doubleValue();
			output.y = (int )line1.getFunctionValue(line2.notAFunctionX.doubleValue());
			return output;
		}

		// both lines are actual functions
		double b = line2.b - line1.b;
		double a1 = line1.a;
		double a2 = line2.a;
		// Parallel lines make a1 - a2 zero, so x is infinite or NaN, and the int casts then
		// saturate or give 0.
		double x = b / (a1 - a2);
		output.x = (int )x; 
		output.y = (int )line1.getFunctionValue(x);
		return output;
	}

	/**
	 * Finds distance between point P(p1x; p1y) and line that specified by 
	 * function f(x) = a * x + b.
	 * @return distance between point and line
	 */
	public static double getPointToLineDistance(double p1x, double p1y, Function lineOne) {
		if (lineOne.notAFunctionX != null) {
			return Math.abs(lineOne.notAFunctionX.doubleValue() - p1x);
		}
		// For y = x and the point (0; 2) the distance is 2 / sqrt(2), about 1.414.
		return Math.abs(lineOne.a * p1x - p1y + lineOne.b) / Math.sqrt(lineOne.a * lineOne.a + 1);
	}
}
