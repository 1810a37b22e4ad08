/*
 * Draws the trails drawable repeated side by side across the view. When the view gets a positive
 * size and either has no bitmap yet or has a new height, the drawable is scaled to exactly the
 * view height with its aspect ratio kept. onDraw then tiles that copy from x = 0 until the whole
 * width is covered.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class TrailsView extends View {
	private final static String TAG = "TrailsView";

	private Bitmap mScaledTrails;
	private int mBitmapWidth;

	public TrailsView(Context context) {
		super(context);
	}

	public TrailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrailsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a height change triggers rescaling, since tiling covers any width. A 100×50 source
		// in a 120 px tall view gives factor 2.4 and a 240×120 tile.
		if (h > 0 && w > 0 && (mScaledTrails == null || h != oldh)) {
			BitmapDrawable bm = (BitmapDrawable) getResources().getDrawable(R.drawable.trails);

			float factor = (float) h / bm.getBitmap().getHeight();
			mScaledTrails = Bitmap.createScaledBitmap(bm.getBitmap(), (int) (bm.getBitmap().getWidth() * factor), h,
					true);
			mBitmapWidth = mScaledTrails.getWidth();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipped in the layout editor preview.
		if (!isInEditMode()) {
			// Tile the scaled trails bitmap across the view width
			for (int x = 0; x < getWidth(); x += mBitmapWidth) {
				canvas.drawBitmap(mScaledTrails, x, 0, null);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
