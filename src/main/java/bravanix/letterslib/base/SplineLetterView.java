/*
 * Draws a letter as a single smooth curve instead of joined straight segments. When the view gets
 * a size, or a letter is set after layout, it maps the letter's map coordinates to pixels, fits a
 * Spline2D through the first line's points and calls onLetterReady. onDraw then samples that
 * spline and connects the samples with the stroke paint. A letter must be set and the view must be
 * sized before anything is drawn, because the spline only exists after that conversion.
 */
package bravanix.letterslib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import bravanix.letterslib.R;
import bravanix.letterslib.util.PointUtils;
import bravanix.letterslib.util.Spline2D;

/**
 * View used to display {@link Letter}. The letter is resized to fill up this view.
 */
public class SplineLetterView extends RelativeLayout {

	private static final String TAG = "LetterView";
	/**
	 * Extra margin in pixels on each side of both axes, added to the view's own padding.
	 */
	private static final int PADDING = 20;
	public static final int SHOW_HIDE_DURATION = 400;
	/**
	 * Stroke width is the letter height divided by this. For example, a 360 px letter gets a 30 px
	 * stroke.
	 */
	public static final int STROKE_PAINT_HEIGHT_PART = 12; //this number defines proportion between stroke paint width and letter height

	/**
	 * Original letter that will be transformed into {@link #mAbsoluteLetter}, which will be displayed
	 */
	protected Letter mOriginalLetter;

	/**
	 * Letter consisting of points, in pixels
	 */
	protected Letter mAbsoluteLetter;

	protected Paint mFillPaint;
	protected Paint mStrokePaint;
	protected Paint mDashPaint;
	public int mDefaultFillColor;
	public int mDefaultStrokeColor;
	protected Handler mHandler;
	protected int mLetterHeight;
	/**
	 * Built from the first line of the pixel-space letter only. It stays null until a letter has
	 * been converted at a known size.
	 */
	private Spline2D mSpline;

	private boolean mIsHidden = false;
	protected int mStrokeWidth = 0;
	protected int mFillWidth = 0;
	/**
	 * Stay null until setColors is called. onDraw applies them only when both are set; otherwise
	 * the paints keep the defaults from init.
	 */
	private Integer mFillColor = null;
	private Integer mStrokeColor = null;

	public SplineLetterView(Context context) {
		super(context);
		init(context);
	}

	public SplineLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SplineLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context ctx) {
		setWillNotDraw(false);

		mDefaultFillColor = ctx.getResources().getColor(R.color.letter_default_fill);
		mDefaultStrokeColor = ctx.getResources().getColor(R.color.letter_default_stroke);

		mHandler = new Handler();

		mFillPaint = new Paint();
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
		mFillPaint.setColor(mDefaultFillColor);
		mFillPaint.setStrokeWidth(mFillWidth);
		mFillPaint.setAntiAlias(true);

		mStrokePaint = new Paint();
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setColor(mDefaultStrokeColor);
		mStrokePaint.setStyle(Paint.Style.FILL);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		mStrokePaint.setAntiAlias(true);

		// Setup a dashed line drawing instance
		mDashPaint = new Paint();
		mDashPaint.setColor(Color.rgb(0, 0, 0));
		mDashPaint.setStrokeWidth(5.0f);
		mDashPaint.setStyle(Paint.Style.STROKE);
		mDashPaint.setPathEffect(new DashPathEffect(new float[]{20.0f, 30.0f}, 0.0f));
		mDashPaint.setAntiAlias(true);
	}

	public Letter getLetter() {
		return mOriginalLetter;
	}

	public void setLetter(Letter letter) {
		this.mOriginalLetter = letter;

		// Before the first layout the view has no size, so the conversion and the spline wait for
		// onSizeChanged; after it they are rebuilt here as a size change would.
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Letter absoluteLetter = mAbsoluteLetter;
		if (absoluteLetter == null) {
			return;
		}

		// The per-line colors copied into the pixel-space letter are not used here. Only these
		// view-wide overrides change the paint.
		if (mStrokeColor != null && mFillColor != null) {
			mStrokePaint.setColor(mStrokeColor);
			mFillPaint.setColor(mFillColor);
		}

		long startTime = SystemClock.uptimeMillis();
		// The curve is sampled at parameter steps of 0.005, about 200 segments, and the loop stops
		// before the parameter reaches 1. Each segment is drawn from the previous sample to the
		// current one with the stroke paint, so the fill paint is not used here.
		double[] lastPoint = mSpline.getFastPoint(0);
		double[] interpolatedPoint;
		for(double i=0.005; i < 1; i+=0.005){
			interpolatedPoint = mSpline.getFastPoint(i);
			canvas.drawLine((float) lastPoint[0], (float) lastPoint[1],
					(float) interpolatedPoint[0], (float) interpolatedPoint[1], mStrokePaint);
			// Copies the coordinates so the next segment starts where this one ended.
			lastPoint[0] = interpolatedPoint[0];
			lastPoint[1] = interpolatedPoint[1];
		}
		Log.e(TAG, "time: " + (SystemClock.uptimeMillis() - startTime));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mOriginalLetter != null) {
			mAbsoluteLetter = createAbsoluteLetter(mOriginalLetter, w, h);

			// Requires the converted letter to have at least one line, since only lines.get(0)
			// feeds the spline and any further lines are not drawn.
			List<Line> lines = mAbsoluteLetter.getLines();
			Line line = lines.get(0);
			List<Point> points = line.getPoints();
			Point[] pointsArray = points.toArray(new Point[points.size()]);
			mSpline = new Spline2D(pointsArray);

			onLetterReady();
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public Letter createAbsoluteLetter(Letter letter, int width, int height) {
		if (letter == null) {
			return null;
		}

		// For example, in a 400 x 600 view with no view padding, both padding sums are 40. The
		// letter height is min(560, 360) = 360, the stroke is 30 and the drawing starts at (20,
		// 120).
		int paddingVertical = getPaddingTop() + getPaddingBottom() + PADDING * 2;
		int paddingHorizontal = getPaddingLeft() + getPaddingRight() + PADDING * 2;
		mLetterHeight = Math.min(height - paddingVertical, width - paddingHorizontal);

		// Update size information
		mStrokeWidth = mLetterHeight / STROKE_PAINT_HEIGHT_PART;
		// Integer division happens first: a 30 px stroke gives 30 / 4 = 7, then 7 * 3 = 21, not
		// 22.5.
		mFillWidth = mStrokeWidth / 4 * 3;
		mFillPaint.setStrokeWidth(mFillWidth);
		mStrokePaint.setStrokeWidth(mStrokeWidth);

		// Takes the same minimum as the height, so the letter is always drawn in a square area.
		int letterWidth = Math.min(width - paddingHorizontal, height - paddingVertical);

		// Calculate drawing start position, center on the canvas
		Point drawingStart = new Point((width - letterWidth) / 2, (height - mLetterHeight) / 2);

		Log.d(TAG, "Size calculation, letter: " + letter.getLetter() + " width: " + letterWidth + " height: " + mLetterHeight);

		List<Line> absoluteLines = new ArrayList<>(letter.getLines().size());
		for (Line line : letter.getLines()) {
			List<Point> absolutePoints = new ArrayList<>(line.getPoints().size());

			Point lastPoint = null;
			for (Point point : line.getPoints()) {
				// Scales map coordinates to pixels inside the square and truncates the result to
				// whole pixels.
				int posX = (int) (drawingStart.x + letterWidth / (float) Letter.MAP_WIDTH * point.x);
				int posY = (int) (drawingStart.y + mLetterHeight / (float) Letter.MAP_HEIGHT * point.y);

				// Drops a point that lands on the same pixel as the one kept just before it, so
				// the spline never gets two identical consecutive knots.
				if(lastPoint != null && lastPoint.x == posX && lastPoint.y == posY){
					Log.d(TAG, "Points are the same, letter: " + getLetter().getLetter());
					continue;
				}

				// Keeps the SpecialPoint type so its marker survives the conversion.
				if(point instanceof PointUtils.SpecialPoint){
					lastPoint = new PointUtils.SpecialPoint(posX, posY);
				} else{
					lastPoint = new Point(posX, posY);
				}
				absolutePoints.add(lastPoint);
			}

			// Copies only the colors. The z-order, the stroke flag and the width fall back to
			// Line's defaults, unlike LetterView's use of the copying constructor.
			Line newLine = new Line(absolutePoints);
			newLine.setFillColor(line.getFillColor());
			newLine.setStrokeColor(line.getStrokeColor());
			absoluteLines.add(newLine);
		}

		return new Letter(letter.getLetter(), absoluteLines);
	}

	/**
	 * Only stores the colors and does not invalidate, so they appear on the next draw.
	 */
	public void setColors(int fillColor, int strokeColor) {
		mFillColor = fillColor;
		mStrokeColor = strokeColor;
	}

	public boolean isHidden() {
		return mIsHidden;
	}

	/**
	 * Only the alpha changes here; visibility is left as it is, so a hidden view keeps its space
	 * in the layout.
	 */
	public void show(boolean withAnimation) {
		mIsHidden = false;
		if (withAnimation) {
			animate()
					.alpha(1f)
					.setDuration(SHOW_HIDE_DURATION)
					.start();
		} else {
			animate().cancel();
			setAlpha(1f);
		}
	}

	public void hide(boolean withAnimation) {
		mIsHidden = true;
		if (withAnimation) {
			animate()
					.alpha(0f)
					.setDuration(SHOW_HIDE_DURATION)
					.start();
		} else {
			animate().cancel();
			setAlpha(0f);
		}
	}

	/**
	 * Called when the view size or, once laid out, the letter has changed and the letter and spline
	 * have been recalculated.
	 */
	protected void onLetterReady() {}
}
