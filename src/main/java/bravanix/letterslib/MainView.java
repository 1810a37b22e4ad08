/*
 * Lays out the main screen as a custom container. It inflates one child layout that holds the top
 * part and the wagon trails and wagons, then adds a train, its trails and an animated butterfly
 * sprite on top of it. onMeasure sizes the train and the trails in proportion to reference artwork
 * sizes, and onLayout stacks the trails under the top part and sets the train on them. The
 * butterfly animator is created on the first layout, once the bounds are known, and the host's
 * onPause and onResume calls stop and restart it together with the top part and the train.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bravanix.letterslib.extras.ButterflyAnimator;

public class MainView extends ViewGroup {

    private static final String TAG = MainView.class.getSimpleName();

    /**
     * Reference pixel sizes of the artwork, where only the ratios matter: the train is 200/320 of
     * the top part's height, and the trails are 70/1920 and 84/1920 of this view's height.
     */
    private static final int TOP_HEIGHT_PX = 320;
    private static final int TRAIN_HEIGHT_PX = 200;
    private static final int TRAIN_TRAILS_HEIGHT_PX = 70;
    private static final int WAGON_TRAILS_HEIGHT_PX = 84;
    private static final int FULL_IMAGE_HEIGHT = 1920;

    SpriteView mButterfly;

    TrainView mTrainView;
    TrailsView mTrainTrails;
    TrailsView[] mWagonTrails = new TrailsView[4];
    ImageView[] mWagons = new ImageView[4];
    TopMainView mTopPart;

    View mMainView;

    ButterflyAnimator mButterflyAnimator;

    public MainView(Context context) {
        super(context);
        init(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        setClipChildren(false);

        mTrainView = new TrainView(getContext());
        mTrainTrails = new TrailsView(getContext());
        // These views are created in code; the top part, wagons and wagon trails come from the
        // inflated child layout.
        mButterfly = new SpriteView(getContext(), R.drawable.butterfly, 7, 30);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTrainTrails.setLayoutParams(params);

        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.main_view_child, this, false);
        mTopPart = mMainView.findViewById(R.id.topPart);
        mWagonTrails[0] = mMainView.findViewById(R.id.wagonTrails1);
        mWagonTrails[1] = mMainView.findViewById(R.id.wagonTrails2);
        mWagonTrails[2] = mMainView.findViewById(R.id.wagonTrails3);
        mWagonTrails[3] = mMainView.findViewById(R.id.wagonTrails4);
        mWagons[0] = mMainView.findViewById(R.id.wagonOne);
        mWagons[1] = mMainView.findViewById(R.id.wagonTwo);
        mWagons[2] = mMainView.findViewById(R.id.wagonThree);
        mWagons[3] = mMainView.findViewById(R.id.wagonOne);

        // Add order sets the drawing order: the inflated layout is drawn first, then the trails,
        // the train and the butterfly on top.
        addView(mMainView);
        addView(mTrainTrails);
        addView(mTrainView);
        addView(mButterfly);
    }

    public void onPause() {
        // The animator stays null until the first layout, so a pause or resume before then skips
        // it.
        if (mButterflyAnimator != null) {
            mButterflyAnimator.stopAnimation();
        }
        mTopPart.onPause();
        mTrainView.cancelAnimation();
    }

    public void onResume() {
        if (mButterflyAnimator != null) {
            // Resume picks new random points only when the animator is not already running.
            if (!mButterflyAnimator.isAnimating()) {
                mButterflyAnimator.randomizePoints();
                mButterflyAnimator.startAnimation();
            }
        }
        mTrainView.useSmoke(true);

        mTopPart.onResume();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "inflate finished ..., adding views");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout ..." + left + ", " + top + ", " + right + ", " + bottom);

        // The child layout fills this view, and the views added in code are placed relative to it.
        mMainView.layout(0, 0, right - left, bottom - top);

        if (mTopPart != null) {
            // The train trails sit directly below the top part, at full width.
            mTrainTrails.layout(0, mTopPart.getMeasuredHeight(),
                    right - left, mTopPart.getMeasuredHeight() + mTrainTrails.getMeasuredHeight());

            // The train's bottom sits main_view_wagon_over_trails pixels above the trails' bottom
            // edge. For example, a 500 px top part, 40 px trails, a 10 px overlap and a 300 px
            // train give trainTop 230.
            int trainTop = mTopPart.getMeasuredHeight() + mTrainTrails.getMeasuredHeight() -
                        getResources().getDimensionPixelSize(R.dimen.main_view_wagon_over_trails) -
                        mTrainView.getMeasuredHeight();
            int x = getResources().getDimensionPixelSize(R.dimen.main_view_train_margin);
            mTrainView.layout(x, trainTop, x + mTrainView.getMeasuredWidth(), trainTop + mTrainView.getMeasuredHeight());
        }

        for (int i = 0; i < mWagonTrails.length; i++) {
            // Each wagon trail goes at the bottom of its own parent inside the child layout, so
            // its coordinates are relative to that parent's measured height.
            int trailsTop = ((ViewGroup) mWagonTrails[i].getParent()).getMeasuredHeight() - mWagonTrails[i].getMeasuredHeight();

            mWagonTrails[i].layout(0, trailsTop, right - left, trailsTop + mWagonTrails[i].getMeasuredHeight());
        }

        mButterfly.layout(0, 0, mButterfly.getMeasuredWidth(), mButterfly.getMeasuredHeight());

        // The bounds are known only now, so the animator is built here once, with the whole view
        // as its area.
        if (mButterflyAnimator == null) {
            Rect rect = new Rect(0, 0, right - left, bottom - top);
            mButterflyAnimator = new ButterflyAnimator(rect, mButterfly);
            mButterflyAnimator.startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child layout is measured first, because the train height below depends on the top
        // part's measured height.
        mMainView.measure(widthMeasureSpec, heightMeasureSpec);
        int mainWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mainHeight = MeasureSpec.getSize(heightMeasureSpec);

        Log.d(TAG, "onMeasure() w: " + mainWidth + ", h: " + mainHeight);

        // For example, a top part measured at 640 px gives a train exactly 400 px tall (640 * 200
        // / 320), with its width capped at this view's width.
        int trainHeight = (int) (mTopPart.getMeasuredHeight() * (double) TRAIN_HEIGHT_PX / TOP_HEIGHT_PX);
        mTrainView.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(trainHeight, MeasureSpec.EXACTLY)
        );

        // With a 1920 px tall view, the train trails get 70 px and each wagon trail 84 px; with a
        // 960 px tall view, they get 35 and 42.
        mTrainTrails.measure(MeasureSpec.makeMeasureSpec(mainWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (mainHeight * TRAIN_TRAILS_HEIGHT_PX / (float) FULL_IMAGE_HEIGHT), MeasureSpec.EXACTLY));

        int wagonTrailsHeight = (int) (mainHeight * WAGON_TRAILS_HEIGHT_PX / (float) FULL_IMAGE_HEIGHT);
        for (int i = 0; i < mWagonTrails.length; i++) {
            mWagonTrails[i].measure(MeasureSpec.makeMeasureSpec(mainWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(wagonTrailsHeight, MeasureSpec.EXACTLY)
            );
        }

        mButterfly.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
