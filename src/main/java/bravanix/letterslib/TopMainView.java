/*
 * Lays out a landscape header: hills on the lower half, a square sun at a fixed share of the
 * width, one tree on each side of the sun, and three clouds that drift right in an endless loop.
 * onMeasure sizes children from fractions of the view height, and onLayout places the trees
 * against the measured sun. Children are looked up by id in onFinishInflate, so the view must be
 * inflated from XML that has those ids. The first layout starts a linear, endlessly repeating
 * animator on the cloudsX property. Its setter shifts every cloud and wraps a cloud that passes
 * the right edge back to the left. onPause cancels the animator, and onResume resets the offset
 * and restarts it.
 */
package bravanix.letterslib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class TopMainView extends ViewGroup {

	private final static String TAG = "TopMainView";

	/**
	 * SUN_SIZE, TREE_SIZE and CLOUD_HEIGHT are fractions of the view height; SUN_LEFT is a
	 * fraction of the width.
	 */
	private static final float SUN_SIZE = 0.60f;
	private static final float TREE_SIZE = 0.75f;
	private static final float CLOUD_HEIGHT = 0.40f;
	private static final float SUN_LEFT = 0.6481481f;
	private static final float FIRST_TREE_LEFT = 0.6666667f;
	private static final float SECOND_TREE_LEFT = 0.6666667f;

	private ImageView[] mTrees = new ImageView[2];
	private View mHills;
	private View mSun;
	private View mClouds[] = new View[3];

	private ObjectAnimator mCloudsAnimator;
	/**
	 * Current cloud offset in pixels, set by the animator through the getter and setter named by
	 * the "cloudsX" property.
	 */
	private float cloudsX = 0.0f;

	/**
	 * Widest cloud seen in any layout pass; it only grows.
	 */
	private int maxCloudWidth = 0;

	private static final int CLOUD_ANIMATION_TIME = 30000;

	public TopMainView(Context context) {
		super(context);
		init(context);
	}

	public TopMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopMainView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTrees[0] = findViewById(R.id.tree1);
		mTrees[1] = findViewById(R.id.tree2);
		mSun = findViewById(R.id.sun);
		mHills = findViewById(R.id.hills);
		mClouds[0] = findViewById(R.id.cloud1);
		mClouds[1] = findViewById(R.id.cloud2);
		mClouds[2] = findViewById(R.id.cloud3);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;
		int height = b - t;

		mHills.layout(0, height / 2, width, height);
		// A width of 1080 puts the sun's left edge at 700 px; its square size comes from
		// onMeasure.
		mSun.layout((int) (width * SUN_LEFT), 0,
				(int) (width * SUN_LEFT + mSun.getMeasuredWidth()), mSun.getMeasuredHeight());
		// Trees sit on the bottom edge: a height of 200 gives a top of 50 and an exact tree height
		// of 150.
		int top = (int) (height - height * TREE_SIZE);
		// The first tree ends at the sun's left edge and the second starts at its right edge.
		mTrees[0].layout(mSun.getLeft() - mTrees[0].getMeasuredWidth(), top, mSun.getLeft(),
				top + mTrees[0].getMeasuredHeight());
		mTrees[1].layout(mSun.getRight(), top, mSun.getRight() + mTrees[1].getMeasuredWidth(),
				top + mTrees[1].getMeasuredHeight());

		// Getting start position
		int cloudsTop = (height - mClouds[0].getMeasuredHeight()) / 2;
		// Every cloud shares the top computed from the first cloud's height; onMeasure gives all
		// clouds the same exact height.
		for (int index = 0; index < mClouds.length; index++) {
			if (mClouds[index].getMeasuredWidth() > maxCloudWidth)
				maxCloudWidth = mClouds[index].getMeasuredWidth();
			// Clouds start evenly spaced: a width of 900 gives left edges at 0, 300 and 600.
			int leftPos = (int) (index * (float) width / mClouds.length);
			mClouds[index].layout(leftPos, cloudsTop, leftPos + mClouds[index].getMeasuredWidth(), cloudsTop
					+ mClouds[index].getMeasuredHeight());
		}
		// The animator is built only on the first layout, so its end value uses that pass's width
		// and widest cloud. Later size changes leave it unchanged.
		if (mCloudsAnimator == null) {
			mCloudsAnimator = new ObjectAnimator();
			mCloudsAnimator.setTarget(this);
			mCloudsAnimator.setPropertyName("cloudsX");
			// Over 30 s the offset runs linearly from 0 to width plus the widest cloud, then
			// starts again from 0.
			mCloudsAnimator.setFloatValues(0.0f, width + maxCloudWidth);
			mCloudsAnimator.setDuration(CLOUD_ANIMATION_TIME);
			mCloudsAnimator.setRepeatMode(ValueAnimator.RESTART);
			mCloudsAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mCloudsAnimator.setInterpolator(new LinearInterpolator());
			mCloudsAnimator.setStartDelay(300);
			mCloudsAnimator.start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// The sun is a square whose side is 60% of the height.
		int sunHeight = (int) (height * SUN_SIZE);

		mSun.measure(MeasureSpec.makeMeasureSpec(sunHeight, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(sunHeight, MeasureSpec.EXACTLY));

		mHills.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));

		// Trees and clouds get an exact height and may use any width up to the view width.
		mTrees[0].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec((int) (TREE_SIZE * height), MeasureSpec.EXACTLY));
		mTrees[1].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec((int) (TREE_SIZE * height), MeasureSpec.EXACTLY));

		int cloudHeight = (int) (height * CLOUD_HEIGHT);
		for (int index = 0; index < mClouds.length; index++) {
			mClouds[index].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cloudHeight, MeasureSpec.EXACTLY));
		}
	}

	private void init(Context context) {

	}

	public void onPause() {
		if (mCloudsAnimator != null) {
			mCloudsAnimator.cancel();
		}
	}

	public void onResume() {
		setCloudsX(0.0f);
		// After cancel the animator no longer reports itself as started, so it restarts here.
		// Resetting the offset first puts the clouds back at their laid-out positions.
		if (mCloudsAnimator != null && !mCloudsAnimator.isStarted()) {
			mCloudsAnimator.start();
		}
	}

	// Animation
	public float getCloudsX() {
		return cloudsX;
	}

	public void setCloudsX(float cloudsX) {
		this.cloudsX = cloudsX;

		for (int index = 0; index < mClouds.length; index++) {
			// A cloud whose shifted left edge stays inside the view moves by cloudsX. Otherwise
			// the expression reduces to cloudsX minus width minus maxCloudWidth. For example,
			// width 900, max 200, left 600 and cloudsX 400 give -700, so the cloud's left edge is
			// at -100, coming in from the left.
			float newCloudsX = this.cloudsX + mClouds[index].getLeft() < getWidth() ? this.cloudsX : -maxCloudWidth
					- mClouds[index].getLeft() + this.cloudsX - (getWidth() - mClouds[index].getLeft());
			mClouds[index].setTranslationX(newCloudsX);
		}
	}
}
