/*
 * Moves a sprite view forever along a closed, randomly drawn spline inside a rectangle. The
 * constructor sets up a linear 0-to-1 animator that restarts endlessly, defines four entry points
 * just outside the rectangle, and builds a first path. On each frame, the animator's fraction is
 * mapped to a spline point and the sprite is moved there. Calling randomizePoints again picks a
 * new path and duration.
 */
package bravanix.letterslib.extras;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.Random;

import bravanix.letterslib.SpriteView;
import bravanix.letterslib.util.Spline2D;

public class ButterflyAnimator implements ValueAnimator.AnimatorUpdateListener {
	public static final String TAG = ButterflyAnimator.class.getSimpleName();
	private ValueAnimator mAnimator;
	private SpriteView mButterfly;
	private Spline2D mSpline;
	private Rect mRect;
	/**
	 * Four candidate start points, indexed 0 to 3, each lying just past one edge of the rectangle.
	 */
	double[] mStartPointsX = new double[4];
	double[] mStartPointsY = new double[4];

	public ButterflyAnimator(Rect container, SpriteView butterfly) {
		mAnimator = new ValueAnimator();
		mAnimator.setFloatValues(0f, 1f);
		mAnimator.setRepeatMode(ValueAnimator.RESTART);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(this);
		mAnimator.setStartDelay(500);

		mButterfly = butterfly;
		mRect = container;

		Log.d(TAG, "created rect: " + mRect.toShortString());

		// For a rectangle at (0,0) sized 400x300, the points are (100,330) below, (300,-30) above,
		// (-66,150) left and (440,198) right; integer division truncates the quarter and the
		// sixth.
		mStartPointsX[0] = mRect.left + mRect.width() / 4;
		mStartPointsY[0] = mRect.top + mRect.height() * 1.1f;

		mStartPointsX[1] = mRect.left + mRect.width() * 0.75f;
		mStartPointsY[1] = mRect.top - mRect.height() / 10;

		mStartPointsX[2] = mRect.left - mRect.width() / 6;
		mStartPointsY[2] = mRect.top + mRect.height() / 2;

		mStartPointsX[3] = mRect.left + mRect.width() * 1.1f;
		mStartPointsY[3] = mRect.top + mRect.height() * 0.66f;

		randomizePoints();
	}

	public void randomizePoints() {
		double[] pointsX = new double[15];
		double[] pointsY = new double[15];

		Random random = new Random();
		int startIndex = random.nextInt(4);
		Log.d(TAG, "randomizing points ... start index: " + startIndex);

		pointsX[0] = mStartPointsX[startIndex];
		pointsY[0] = mStartPointsY[startIndex];
		
		// Placing the sprite on the start point now keeps it there during the 500 ms start delay.
		mButterfly.setTranslationX((float) pointsX[0]);
		mButterfly.setTranslationY((float) pointsY[0]);

		for (int i = 1; i < 14; i++) {
			pointsX[i] = mRect.left + mRect.width() * random.nextFloat();
			pointsY[i] = mRect.top + mRect.height() * random.nextFloat();
		}
		// Ending on the start point closes the loop, so each restart at fraction 0 continues from
		// where fraction 1 left the sprite.
		pointsX[14] = pointsX[0];
		pointsY[14] = pointsY[0];

		mSpline = new Spline2D(pointsX, pointsY);

		// The length is cast to long before scaling, so a length of 600.7 gives 600 * 15 / 3 =
		// 3000 ms, or five milliseconds per unit of length.
		long duration = ((long) mSpline.getLength() * 15) / 3;
		mAnimator.setDuration(duration);
	}
	
	public void startAnimation() {
		mAnimator.start();
	}
	
	public void stopAnimation() {
		mAnimator.cancel();
	}
	
	public boolean isAnimating() {
		return mAnimator.isStarted();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float fraction = animation.getAnimatedFraction();
		double[] point = mSpline.getFastPoint(fraction);
		mButterfly.setTranslationX((float) point[0]);
		mButterfly.setTranslationY((float) point[1]);
		mButterfly.invalidate();
	}
}
