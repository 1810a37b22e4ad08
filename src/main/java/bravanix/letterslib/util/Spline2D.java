package bravanix.letterslib.util;

import android.graphics.Point;

import java.util.Arrays;

/**
 * A smooth curve through points in order: natural cubic splines x(t) and y(t) over the chord
 * length t. The curve is sampled once, so that a fraction of its length maps to a point quickly.
 * Consecutive points must differ.
 */
public class Spline2D {

	private static final int SAMPLES_PER_SEGMENT = 50;

	private double[] mSampleX;
	private double[] mSampleY;
	/**
	 * Length of the curve from its start up to each sample.
	 */
	private double[] mSampleLength;

	public Spline2D(Point[] points) {
		this(coordinates(points, true), coordinates(points, false));
	}

	public Spline2D(double[] x, double[] y) {
		int n = x.length;
		double[] t = new double[n];
		for (int i = 1; i < n; i++) {
			t[i] = t[i - 1] + Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		double[] mx = secondDerivatives(t, x);
		double[] my = secondDerivatives(t, y);

		int samples = Math.max(0, n - 1) * SAMPLES_PER_SEGMENT + 1;
		mSampleX = new double[samples];
		mSampleY = new double[samples];
		mSampleLength = new double[samples];
		mSampleX[0] = x[0];
		mSampleY[0] = y[0];
		int index = 1;
		for (int i = 0; i < n - 1; i++) {
			double h = t[i + 1] - t[i];
			for (int k = 1; k <= SAMPLES_PER_SEGMENT; k++) {
				double b = (double) k / SAMPLES_PER_SEGMENT;
				mSampleX[index] = value(x, mx, i, h, b);
				mSampleY[index] = value(y, my, i, h, b);
				mSampleLength[index] = mSampleLength[index - 1] + Math.hypot(mSampleX[index] - mSampleX[index - 1],
						mSampleY[index] - mSampleY[index - 1]);
				index++;
			}
		}
	}

	/**
	 * The curve's length, in the units of its points.
	 */
	public double getLength() {
		return mSampleLength[mSampleLength.length - 1];
	}

	/**
	 * Returns {x, y} of the point at this fraction of the curve's length: 0 is the first point and
	 * 1 the last.
	 */
	public double[] getFastPoint(double fraction) {
		double length = Math.max(0, Math.min(1, fraction)) * getLength();
		int index = Arrays.binarySearch(mSampleLength, length);
		if (index >= 0) {
			return new double[]{mSampleX[index], mSampleY[index]};
		}
		int next = Math.min(-index - 1, mSampleLength.length - 1);
		int previous = Math.max(next - 1, 0);
		double span = mSampleLength[next] - mSampleLength[previous];
		double part = span > 0 ? (length - mSampleLength[previous]) / span : 0;
		return new double[]{mSampleX[previous] + (mSampleX[next] - mSampleX[previous]) * part,
				mSampleY[previous] + (mSampleY[next] - mSampleY[previous]) * part};
	}

	/**
	 * The value on segment i at the fraction b of its parameter span h.
	 */
	private static double value(double[] v, double[] m, int i, double h, double b) {
		double a = 1 - b;
		return a * v[i] + b * v[i + 1] + ((a * a * a - a) * m[i] + (b * b * b - b) * m[i + 1]) * h * h / 6;
	}

	/**
	 * Second derivatives of the natural spline through (t[i], v[i]): zero at both ends, the
	 * tridiagonal system solved in between.
	 */
	private static double[] secondDerivatives(double[] t, double[] v) {
		int n = v.length;
		double[] m = new double[n];
		double[] c = new double[n];
		double[] d = new double[n];
		for (int i = 1; i < n - 1; i++) {
			double h0 = t[i] - t[i - 1];
			double h1 = t[i + 1] - t[i];
			double rhs = 6 * ((v[i + 1] - v[i]) / h1 - (v[i] - v[i - 1]) / h0);
			double diagonal = 2 * (h0 + h1) - h0 * c[i - 1];
			c[i] = h1 / diagonal;
			d[i] = (rhs - h0 * d[i - 1]) / diagonal;
		}
		for (int i = n - 2; i > 0; i--) {
			m[i] = d[i] - c[i] * m[i + 1];
		}
		return m;
	}

	private static double[] coordinates(Point[] points, boolean x) {
		double[] values = new double[points.length];
		for (int i = 0; i < points.length; i++) {
			values[i] = x ? points[i].x : points[i].y;
		}
		return values;
	}
}
