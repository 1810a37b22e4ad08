package bravanix.letterslib.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Subclass of {@link LetterView} which draws the letter into a bitmap, which it will draw
 * itself
 */
public class OptimizedLetterView extends LetterView {

	public static final String TAG = "OptimizedLetterView";

	private Rect mRect;
	private Bitmap mBitmap;
	private boolean mLetterChanged = false;

	public OptimizedLetterView(Context context) {
		super(context);
	}

	public OptimizedLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizedLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLetterReady(int letterWidth, int letterHeight) {
		// If the margins leave no letter area, the bitmap is not touched and no render is
		// scheduled.
		if (mLetterWidth <= 0 || mLetterHeight <= 0) {
			return;
		}

		// The bitmap size is the letter plus the margin on both sides, for example 364 + 2 * 18 =
		// 400.
		if (mBitmap == null || mBitmap.getWidth() != letterWidth || mBitmap.getHeight() != letterHeight) {
			// Size differs, create a new bitmap
			Log.d(TAG, "creating temp bitmap: " + letterWidth + ", " + letterHeight + ", for: " + getLetter().getLetter());
			mBitmap = Bitmap.createBitmap(letterWidth, letterHeight, Bitmap.Config.ARGB_8888);
		} else {
			// The same size, clear and reuse the bitmap
			new Canvas(mBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		// Letter has changed, render
		mLetterChanged = true;
		// Rendering is deferred to the next onDraw. After that, draws only copy the bitmap.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is shown until a letter has been prepared at a valid size.
		if (mBitmap == null) {
			return;
		}

		if (mLetterChanged) {
			// Letter has changed, render drawing to a bitmap
			super.onDraw(new Canvas(mBitmap));
			mLetterChanged = false;
		}

		// The bitmap is centered in the view: a 400x400 bitmap in a 500x400 view goes at (50, 0).
		canvas.drawBitmap(mBitmap, (getWidth() - mBitmap.getWidth()) / 2, (getHeight() - mBitmap.getHeight()) / 2, null);
	}

	@Override
	protected boolean startWithPadding() {
		// The letter starts at the margin rather than centered, so it fits inside the bitmap.
		return false;
	}
}
