/*
 * Plays a burst of star images flying out from one point in a container view. The constructor
 * creates the star views once and reads the star drawable's width. Each starsAnimation call takes
 * the stars out of the container, adds them again centred on the point, and starts a random fading
 * flight for each one.
 */
package bravanix.letterslib.extras;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Random;

import bravanix.letterslib.R;

public class SuccessAnimator {

	private static final int PROCESSORS_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * One core gives 10 stars and two cores give 25, both without rotation; only more than two
	 * cores add spin.
	 */
	private static final boolean USE_ROTATION = PROCESSORS_COUNT > 2;
	private static final int STARS_COUNT = PROCESSORS_COUNT > 1 ? 25 : 10;

	private ViewGroup mContainer;
	private StarView[] mStars;
	private int mStarSize;

	private static final int MAX_ANIMATION_DURATION = 2500;
	private static final int MIN_ANIMATION_DURATION = 500;

	public SuccessAnimator(ViewGroup container) {
		mContainer = container;
		mStars = new StarView[STARS_COUNT];
		for (int i = 0; i < mStars.length; i++) {
			StarView star = new StarView(container.getContext());
			star.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			star.setImageResource(R.drawable.star);
			mStars[i] = star;
		}
		BitmapDrawable starDrawable = (BitmapDrawable) container.getContext().getResources()
				.getDrawable(R.drawable.star);
		mStarSize = starDrawable.getMinimumWidth();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void starsAnimation(final int inX, final int inY) {
		removeAll();
		Random random = new Random();
		for (final ImageView star : mStars) {

			// Subtracting half the drawable width centres the star on the point; the same half
			// width is used for both axes.
			star.setTranslationX(inX - mStarSize / 2);
			star.setTranslationY(inY - mStarSize / 2);
			mContainer.addView(star);
			star.setAlpha(1f);
			star.setRotation(0);

			// Offsets fall in -199..200 px per axis, rotation in -359..360 degrees and duration in
			// 500..2499 ms, since nextInt excludes its bound. Faded stars stay in the container
			// until the next call removes them.
			star.animate().translationXBy(200 - random.nextInt(400))
					.translationYBy(200 - random.nextInt(400)).alpha(0f)
					.rotation(USE_ROTATION ? 360 - random.nextInt(720) : 0)
					.setDuration(MIN_ANIMATION_DURATION + random.nextInt(MAX_ANIMATION_DURATION - MIN_ANIMATION_DURATION))
					.setInterpolator(new DecelerateInterpolator());
		}
	}

	private void removeAll() {
		for (ImageView star : mStars) {
			mContainer.removeView(star);
		}
	}

	static class StarView extends ImageView {

		public StarView(Context context) {
			super(context);
		}

		/**
		 * Returning false lets the platform apply alpha to this single image without an offscreen
		 * layer.
		 */
		@Override
		public boolean hasOverlappingRendering() {
			return false;
		}
	}
}
