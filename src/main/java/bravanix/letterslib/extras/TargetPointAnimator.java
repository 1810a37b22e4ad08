/*
 * Shows a pulsing target marker, made of two stacked circle images, centred on a point in a
 * container. showTargetPoint posts a short delayed task that places and adds both circles and
 * fades them in, with this object listening to the outer circle's view animator. Each time that
 * animation ends, onAnimationEnd starts the opposite scale step, so the outer circle pulses
 * between 0.6 and 0.9. The pulsing continues until hide clears the listener and removes the views.
 * nextScaleUp and isShown are the state these steps share.
 */
package bravanix.letterslib.extras;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import bravanix.letterslib.R;

public class TargetPointAnimator implements Animator.AnimatorListener {

	private final static String TAG = "TargetPointAnimator";
	private ImageView mCircleInside;
	private ImageView mCircleOutside;
	private ViewGroup mContainer;
	private Handler mHandler;

	private static final float MAX_SCALE = 0.9f;
	private static final float MIN_SCALE = 0.6f;
	private static final float OUTSIDE_ALPHA = 0.6f;
	/**
	 * Tells onAnimationEnd which step to start next; startScaleUp sets it to false and
	 * startScaleDown sets it to true.
	 */
	private boolean nextScaleUp = true;

	private static final int APPEARANCE_ANIMATION_DURATION = 800;
	private static final int ANIMATION_DURATION = 500;

	boolean isShown = false;

	int mInsideWidth;
	int mOutsideWidth;

	private Runnable mDelayRunnable;

	private static final int SHOW_POINT_DELAY = 50;

	public TargetPointAnimator(ViewGroup container) {
		mHandler = new Handler();

		mContainer = container;

		mCircleInside = new ImageView(container.getContext());
		mCircleInside.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mCircleInside.setImageResource(R.drawable.inside);

		mCircleOutside = new ImageView(container.getContext());
		mCircleOutside.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mCircleOutside.setImageResource(R.drawable.outside);
		mCircleOutside.setAlpha(OUTSIDE_ALPHA);
		mCircleOutside.setScaleX(MIN_SCALE);
		mCircleOutside.setScaleY(MIN_SCALE);

		BitmapDrawable insideBitmap = (BitmapDrawable) container.getContext().getResources().getDrawable(R.drawable.inside);
		BitmapDrawable outsideBitmap = (BitmapDrawable) container.getContext().getResources().getDrawable(R.drawable.outside);

		mInsideWidth = insideBitmap.getMinimumWidth();
		mOutsideWidth = outsideBitmap.getMinimumWidth();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showTargetPoint(final int x, final int y) {
		// While a marker is shown, further calls are ignored, including their new coordinates;
		// hide must run first.
		if (!isShown) {
			isShown = true;
			// Removes any views and any task still pending from an earlier call before a new task
			// is posted.
			removeAll();
			mDelayRunnable = new Runnable() {
				@Override
				public void run() {
					mCircleInside.setTranslationX(x - mInsideWidth / 2);
					mCircleInside.setTranslationY(y - mInsideWidth / 2);
					mCircleOutside.setTranslationX(x - mOutsideWidth / 2);
					mCircleOutside.setTranslationY(y - mOutsideWidth / 2);
					mContainer.addView(mCircleOutside); // first add outside, so
														// inside is over
														// outside
					mContainer.addView(mCircleInside);
					// The listener stays attached to the outer circle's animator, so every later
					// scale step it starts also reports its end here.
					mCircleOutside.animate().setListener(TargetPointAnimator.this)
							.setDuration(APPEARANCE_ANIMATION_DURATION);
					startScaleUp(true);
				}
			};
			// A hide within these 50 ms removes the task before the views are ever added.
			mHandler.postDelayed(mDelayRunnable, SHOW_POINT_DELAY);
		}
	}

	public void hide() {
		if (isShown) {
			isShown = false;
			// Clearing the listener before cancelling stops the end callback that cancel triggers
			// from starting another pulse.
			mCircleOutside.animate().setListener(null);
			mCircleOutside.animate().cancel();
			removeAll();
		}
	}

	private void startScaleUp(boolean isFirst) {
		// Both branches reset the scale to 0.6 first, so each step animates the full range.
		mCircleOutside.setScaleX(MIN_SCALE);
		mCircleOutside.setScaleY(MIN_SCALE);
		if (isFirst) {
			// On first appearance both circles start invisible and fade in over 800 ms while the
			// outer one grows, the outer reaching only 0.6 alpha.
			mCircleInside.setAlpha(0f);
			mCircleOutside.setAlpha(0f);
			mCircleOutside.animate().scaleX(MAX_SCALE).scaleY(MAX_SCALE).alpha(OUTSIDE_ALPHA)
					.setDuration(APPEARANCE_ANIMATION_DURATION);
			mCircleInside.animate().alpha(1f).setDuration(APPEARANCE_ANIMATION_DURATION);
		} else {
			mCircleOutside.animate().scaleX(MAX_SCALE).scaleY(MAX_SCALE).setDuration(ANIMATION_DURATION);
		}
		nextScaleUp = false;
	}

	private void startScaleDown() {
		mCircleOutside.setScaleX(MAX_SCALE);
		mCircleOutside.setScaleY(MAX_SCALE);
		mCircleOutside.animate().scaleX(MIN_SCALE).scaleY(MIN_SCALE).setDuration(ANIMATION_DURATION);
		nextScaleUp = true;
	}

	private void removeAll() {
		mHandler.removeCallbacks(mDelayRunnable);
		mContainer.removeView(mCircleInside);
		mContainer.removeView(mCircleOutside);
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (nextScaleUp) {
			startScaleUp(false);
		} else {
			startScaleDown();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
