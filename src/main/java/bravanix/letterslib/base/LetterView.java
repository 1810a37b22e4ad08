package bravanix.letterslib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import bravanix.letterslib.R;
import bravanix.letterslib.util.PointUtils;

/**
 * View used to display {@link Letter}. The letter is resized to fill up this view.
 */
public class LetterView extends RelativeLayout {

	private static final String TAG = "LetterView";
	public static final int SHOW_HIDE_DURATION = 400;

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
	protected int mLetterWidth;
	protected int mLetterHeight;

	/**
	 * Fractional value from letter height that depicts stroke width
	 */
	public float mStrokePart = 0.08f;

	/**
	 * Fractional value from stroke width that depict fill width
	 */
	private float mFillPart = 0.75f;

	/**
	 * Used to keep some space around drawing so that round stroke width paints would not restrict drawing
	 */
	private int mDrawingPadding = 0;

	private boolean mIsHidden = false;
	protected int mStrokeWidth = 0;
	protected int mFillWidth = 0;

	public LetterView(Context context) {
		super(context);
		init(context);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context ctx) {
		setWillNotDraw(false);

		mDefaultFillColor = ContextCompat.getColor(ctx, R.color.letter_default_fill);
		mDefaultStrokeColor = ContextCompat.getColor(ctx, R.color.letter_default_stroke);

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

		// Before the first layout the view has no size, so the conversion waits for onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0) {
			mAbsoluteLetter = createAbsoluteLetter(mOriginalLetter, getWidth(), getHeight());

			// The reported size includes the drawing padding on both sides.
			onLetterReady(mLetterWidth + mDrawingPadding * 2,
					mLetterHeight + mDrawingPadding * 2);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once so that one frame draws a single letter.
		Letter absoluteLetter = mAbsoluteLetter;
		if (absoluteLetter == null) {
			return;
		}

		List<List<Line>> linesInDrawingOrder = absoluteLetter.getLinesInDrawingOrder();

		// First draw all stroke
		for (List<Line> zLines : linesInDrawingOrder) {
			for (Line line : zLines) {
				if (!line.getHasStroke()) {
					continue;
				}

				mStrokePaint.setColor(line.getStrokeColor() != null
						? line.getStrokeColor() : mDefaultStrokeColor);
				List<Point> absPoints = line.getPoints();

				// One point, or two equal points, is drawn as a dot whose diameter is the stroke
				// width. createAbsoluteLetter already drops consecutive duplicate points.
				if (absPoints.size() == 1 || (absPoints.size() == 2 && absPoints.get(0)
						.equals(absPoints.get(1)))) {
					// Draw a single point
					Point point = absPoints.get(0);
					canvas.drawCircle(point.x, point.y, mStrokeWidth / 2, mStrokePaint);
					continue;
				}

				// Draw a line
				for (int i = 1; i < absPoints.size(); i++) {
					canvas.drawLine(absPoints.get(i - 1).x, absPoints.get(i - 1).y,
							absPoints.get(i).x, absPoints.get(i).y, mStrokePaint);
				}
			}

			// Then draw all fills
			for (Line line : zLines) {
				mFillPaint.setColor(line.getFillColor() != null
						? line.getFillColor() : mDefaultFillColor);
				List<Point> absPoints = line.getPoints();

				if (absPoints.size() == 1) {
					// Draw a single point
					Point point = absPoints.get(0);
					canvas.drawCircle(point.x, point.y, mFillWidth / 2, mFillPaint);
					continue;
				}

				// Draw a line
				for (int i = 1; i < absPoints.size(); i++) {
					canvas.drawLine(absPoints.get(i - 1).x, absPoints.get(i - 1).y,
							absPoints.get(i).x, absPoints.get(i).y, mFillPaint);
				}

			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mOriginalLetter != null) {
			// The letter is converted before super is called, so the new size is ready before the
			// view handles it.
			mAbsoluteLetter = createAbsoluteLetter(mOriginalLetter, w, h);
			onLetterReady(mLetterWidth + mDrawingPadding * 2,
					mLetterHeight + mDrawingPadding * 2);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public Letter createAbsoluteLetter(Letter letter, int width, int height) {
		if (letter == null) {
			return null;
		}

		int paddingVertical = getPaddingTop() + getPaddingBottom();
		int paddingHorizontal = getPaddingLeft() + getPaddingRight();

		// The letter area is square: the smaller of the available height and width. A 500x400 view
		// without padding gives 400.
		mLetterHeight = Math.min(height - paddingVertical, width - paddingHorizontal);

		// Update size information
		mStrokeWidth = (int) (mLetterHeight * mStrokePart);
		mFillWidth = (int) (mStrokeWidth * mFillPart);

		// Take paint sizes into account
		mDrawingPadding = (int) (mFillWidth * 0.75f);
		mLetterHeight -= 2 * mDrawingPadding;
		mFillPaint.setStrokeWidth(mFillWidth);
		mStrokePaint.setStrokeWidth(mStrokeWidth);

		// The width uses the same margin, so the letter stays square: min(500 - 36, 400 - 36) =
		// 364.
		mLetterWidth = Math.min(width - 2 * mDrawingPadding - paddingHorizontal,
				height - 2 * mDrawingPadding - paddingVertical);

		// Calculate drawing start position, center on the canvas
		Point drawingStart;
		// The letter is either centered in the view or placed at the margin. At the margin it fits
		// a box of letter size plus twice the margin, as onLetterReady reports. Centered here
		// gives ((500 - 364) / 2, (400 - 364) / 2) = (68, 18).
		if (startWithPadding()) {
			drawingStart = new Point((width - mLetterWidth) / 2, (height - mLetterHeight) / 2);
		} else {
			drawingStart = new Point(mDrawingPadding, mDrawingPadding);
		}

		Log.d(TAG, "Size calculation, letter: " + letter.getLetter() + " width: " + mLetterWidth +
				" height: " + mLetterHeight);

		List<Line> absoluteLines = new ArrayList<>(letter.getLines().size());
		for (Line line : letter.getLines()) {
			List<Point> absolutePoints = new ArrayList<>(line.getPoints().size());

			Point lastPoint = null;
			for (Point point : line.getPoints()) {
				// Letter coordinates run from 0 to 1000 on each axis. With the numbers above,
				// (500, 1000) maps to (68 + 182, 18 + 364) = (250, 382).
				int posX = (int) (drawingStart.x + mLetterWidth / (float) Letter.MAP_WIDTH * point.x);
				int posY = (int) (drawingStart.y + mLetterHeight / (float) Letter.MAP_HEIGHT * point.y);

				// Consecutive points that round to the same pixel are dropped, so the output list
				// can be shorter than the input.
				if (lastPoint != null && lastPoint.x == posX && lastPoint.y == posY) {
					Log.d(TAG, "Points are the same, letter: " + getLetter().getLetter());
					continue;
				}

				// The SpecialPoint type is kept on the converted point.
				if (point instanceof PointUtils.SpecialPoint) {
					lastPoint = new PointUtils.SpecialPoint(posX, posY);
				} else {
					lastPoint = new Point(posX, posY);
				}
				absolutePoints.add(lastPoint);
			}

			// The converted line keeps the z-index, colors, stroke flag and width of the source
			// line.
			absoluteLines.add(new Line(absolutePoints, line));
		}

		return new Letter(letter.getLetter(), absoluteLines);
	}

	/**
	 * These are only the defaults for lines without their own colors. They take effect on the next
	 * draw; no redraw is requested here.
	 */
	public void setColors(int fillColor, int strokeColor) {
		mDefaultFillColor = fillColor;
		mDefaultStrokeColor = strokeColor;
	}

	public boolean isHidden() {
		return mIsHidden;
	}

	public void show(boolean withAnimation) {
		mIsHidden = false;
		// The view is made visible first, so a fade-in after a direct hide (GONE) can be seen.
		setVisibility(View.VISIBLE);
		if (withAnimation) {
			animate()
					.alpha(1f)
					.setDuration(SHOW_HIDE_DURATION)
					.start();
		} else {
			// Cancels a running fade, which would otherwise overwrite the alpha set below.
			animate().cancel();
			setAlpha(1f);
		}
	}

	public void hide(boolean withAnimation) {
		mIsHidden = true;
		// mIsHidden is set at once. An animated hide leaves the view VISIBLE at alpha 0; only the
		// direct hide sets GONE.
		if (withAnimation) {
			animate()
					.alpha(0f)
					.setDuration(SHOW_HIDE_DURATION)
					.start();
		} else {
			animate().cancel();
			setAlpha(0f);
			setVisibility(View.GONE);
		}
	}

	/**
	 * @param strokePart fractional value to define stroke size as a part of letter height
	 */
	public void setStrokeSize(float strokePart) {
		// Applies at the next conversion, that is, the next setLetter or size change.
		this.mStrokePart = strokePart;
	}

	/**
	 * Called when letter has been changed or view size has been changed.
	 * Can be used to render an offscreen copy of the letter.
	 */
	protected void onLetterReady(int letterWidth, int letterHeight) {}

	/**
	 * Whether the letter is centered in the view, or drawn starting at the drawing padding
	 * from the top left.
	 */
	protected boolean startWithPadding() {
		return true;
	}
}
