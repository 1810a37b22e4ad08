/*
 * Draws a train picture with wheel child views laid over it and, optionally, a stream of animated
 * smoke puffs rising from its top. onMeasure sizes the picture from the incoming specs and derives
 * the wheel and smoke sizes from its measured height. onLayout then places each child at fixed
 * fractions of the picture's width and height, so the whole assembly scales with the picture.
 * Smoke is created by the first useSmoke(true) call, which adds ten puff views and starts three
 * looping animators per puff; later calls only restart or cancel those animators, and
 * cancelAnimation also switches smoke off.
 */
package bravanix.letterslib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class TrainView extends MovingWagon {
    private static final String TAG = "TrainView";

    private static final int WHEELS_COUNT = 3;
    /**
     * Wheel diameter as a fraction of the measured picture height, used for both the wheel's width
     * and height.
     */
    private static final float WHEEL_SIZE_PART = 0.29032257f; // = 90 / 310
    /**
     * Top edge of every wheel as a fraction of the picture height, so all wheels sit on one line.
     */
    private static final float WHEEL_TOP_PART = 0.6989247f;
    /**
     * Left edge of each wheel as a fraction of the picture width, indexed by the wheel's position
     * in mWheels, so mWheels may hold no more wheels than this array has entries.
     */
    private static final float[] WHEEL_LEFT_PART = new float[] {0.23529412f, 0.47404844f, 0.70242214f};

    private static final int IMAGE_WIDTH = 289;
    private static final int IMAGE_HEIGHT = 186;

    private static final int SMOKE_COUNT = 10;
    private static final int SMOKE_ANIMATORS_COUNT = 3;
    private static final int SMOKE_ANIMATION_TIME = 3000;

    /**
     * Smoke puff diameter as a fraction of picture height: at 400 px high a puff is measured at
     * (int)75.27 = 75 px square.
     */
    private static final float SMOKE_SIZE_PART = 0.18817204f; // = 35 / 186

    private ImageView trainImage;
    /**
     * smokeImages and smokeAnimators stay null until smoke is first switched on; smokeAnimators[i]
     * holds the Y, X and alpha animators of puff i, in that order.
     */
    private SmokeImage[] smokeImages;
    private ObjectAnimator[][] smokeAnimators;
    private boolean useSmoke;

    public TrainView(Context context) {
        super(context, WHEELS_COUNT);
        init(context);
    }

    public TrainView(Context context, AttributeSet attrs) {
        super(context, attrs, WHEELS_COUNT);
        init(context);
    }

    public TrainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, WHEELS_COUNT);
        init(context);
    }

    private void init(Context context) {
        trainImage = new ImageView(context);
        trainImage.setImageResource(R.drawable.train);
        trainImage.setAdjustViewBounds(true);
        // Inserting at index 0 draws the picture beneath any child added before it; the puffs
        // later inserted at indices 0 to 9 go below the picture, so the smoke is drawn behind the
        // train.
        addView(trainImage, 0);
    }
    public void useSmoke(boolean useSmoke) {
        // A call with the current value does nothing, which also keeps useSmoke(false) from
        // touching the smoke arrays before they exist.
        if (useSmoke == this.useSmoke) {
            return;
        }
        this.useSmoke = useSmoke;
        if (this.useSmoke) {
            if (smokeImages == null) {
                smokeImages = new SmokeImage[SMOKE_COUNT];
                smokeAnimators = new ObjectAnimator[SMOKE_COUNT][SMOKE_ANIMATORS_COUNT];
                Random rand = new Random();
                for (int i = 0; i < SMOKE_COUNT; i++) {
                    smokeImages[i] = new SmokeImage(getContext());
                    addView(smokeImages[i], i);
                    // The rise distance is fixed once per puff when it is created. While moving it
                    // is -100 plus 0..49, so -100 to -51 px; otherwise it is -150 to -101 px, so
                    // smoke climbs higher when the train stands still.
                    float y = (isMoving()? -100 : -150) + rand.nextInt(50);
                    smokeAnimators[i][0] = ObjectAnimator.ofFloat(smokeImages[i], "translationY", 0, y);
                    smokeAnimators[i][0].setDuration(SMOKE_ANIMATION_TIME);
                    // Start delays of i * 3000 / 10 = 300 ms per puff, up to 2700 ms for puff 9,
                    // spread the puffs evenly over one 3 s cycle.
                    smokeAnimators[i][0].setStartDelay(SMOKE_ANIMATION_TIME *i / SMOKE_COUNT);
                    smokeAnimators[i][0].setInterpolator(new DecelerateInterpolator());
                    smokeAnimators[i][0].setRepeatCount(ValueAnimator.INFINITE);
                    // Drift is 100 to 149 px to the right while moving, otherwise anywhere from
                    // -50 to 49 px.
                    float x = isMoving()? 100 + rand.nextInt(50) : -50 + rand.nextInt(100);
                    smokeAnimators[i][1] = ObjectAnimator.ofFloat(smokeImages[i], "translationX", 0, x);
                    smokeAnimators[i][1].setDuration(SMOKE_ANIMATION_TIME);
                    smokeAnimators[i][1].setStartDelay(SMOKE_ANIMATION_TIME *i / SMOKE_COUNT);
                    smokeAnimators[i][1].setInterpolator(new AccelerateInterpolator());
                    smokeAnimators[i][1].setRepeatCount(ValueAnimator.INFINITE);
                    // Animating alpha goes through SmokeImage.onSetAlpha, which recolours the
                    // puff's paint on each frame.
                    smokeAnimators[i][2] = ObjectAnimator.ofFloat(smokeImages[i], "alpha", 1f, 0f);
                    smokeAnimators[i][2].setDuration(SMOKE_ANIMATION_TIME);
                    smokeAnimators[i][2].setStartDelay(SMOKE_ANIMATION_TIME *i / SMOKE_COUNT);
                    smokeAnimators[i][2].setInterpolator(new AccelerateInterpolator());
                    smokeAnimators[i][2].setRepeatCount(ValueAnimator.INFINITE);
                    smokeAnimators[i][0].start();
                    smokeAnimators[i][1].start();
                    smokeAnimators[i][2].start();
                }
            } else {
                for (int i = 0; i < SMOKE_COUNT; i++) {
                    // Re-enabling reuses the existing puffs and the offsets they were created
                    // with; resetting translation and alpha first makes each puff restart at the
                    // chimney, fully opaque.
                    smokeImages[i].setTranslationX(0);
                    smokeImages[i].setTranslationY(0);
                    smokeImages[i].setAlpha(1f);
                    smokeAnimators[i][0].start();
                    smokeAnimators[i][1].start();
                    smokeAnimators[i][2].start();
                }
            }
        } else {
            for (int i = 0; i < SMOKE_COUNT; i++) {
                smokeAnimators[i][0].cancel();
                smokeAnimators[i][1].cancel();
                smokeAnimators[i][2].cancel();
                // Cancel leaves each puff wherever it stopped, so alpha 0 is what hides it;
                // through onSetAlpha, this also gives the puff a new grey.
                smokeImages[i].setAlpha(0f);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed in this view's own coordinates, so the left and top arguments, which
        // give its position in the parent, are not used.
        trainImage.layout(0, 0, trainImage.getMeasuredWidth(), trainImage.getMeasuredHeight());
        for (int i = 0; i < mWheels.size(); i++) {
            WheelView wheel = mWheels.get(i);
            // With a 400 px high picture the wheel tops sit at (int)279.57 = 279 px.
            int wheelTop = (int)(trainImage.getMeasuredHeight() * WHEEL_TOP_PART);
            int wheelLeft = (int)(trainImage.getMeasuredWidth() * WHEEL_LEFT_PART[i]);
            wheel.layout(wheelLeft, wheelTop, wheelLeft + wheel.getMeasuredWidth(), wheelTop + wheel.getMeasuredHeight());
        }
        // All puffs share one origin, 10% down and 37% across the picture; their motion comes only
        // from their translation animators.
        if (useSmoke) {
            int smokeTop = (int)(trainImage.getMeasuredHeight() * 0.1f);
            int smokeLeft = (int)(trainImage.getMeasuredWidth() * 0.37f);
            for (int i = 0; i < SMOKE_COUNT; i++) {
                smokeImages[i].layout(smokeLeft, smokeTop, smokeLeft + smokeImages[i].getMeasuredWidth(), smokeTop + smokeImages[i].getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The picture gets the parent's specs unchanged; with adjustViewBounds its width follows
        // the drawable's aspect ratio, and its measured height drives every other size here.
        trainImage.measure(widthMeasureSpec, heightMeasureSpec);
        int height = trainImage.getMeasuredHeight();
        // For a 400 px high picture, the wheels are measured at exactly (int)116.13 = 116 px
        // square.
        int wheelSize = (int)(height * WHEEL_SIZE_PART);
        int wheelSpecs = MeasureSpec.makeMeasureSpec(wheelSize, MeasureSpec.EXACTLY);
        for (WheelView wheel : mWheels) {
            wheel.measure(wheelSpecs, wheelSpecs);
        }
        if (useSmoke) {
            int smokeSize = (int)(height * SMOKE_SIZE_PART);
            int smokeSpecs = MeasureSpec.makeMeasureSpec(smokeSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < SMOKE_COUNT; i++) {
                smokeImages[i].measure(smokeSpecs, smokeSpecs);
            }
        }
        // The final size is the picture's, replacing whatever super.onMeasure set.
        setMeasuredDimension(trainImage.getMeasuredWidth(), height);
    }

    @Override
    public void cancelAnimation() {
        super.cancelAnimation();
        // Switching smoke off cancels every puff animator and hides the puffs; a later
        // useSmoke(true) restarts them.
        useSmoke(false);
    }

    /**
     * A round grey smoke puff drawn as a circle across the view's width; it applies alpha to its
     * own paint instead of leaving that to the view system.
     */
    static class SmokeImage extends View {
        int color;
        Random rand = new Random();
        Paint mPaint = new Paint();

        public SmokeImage(Context context) {
            super(context);
            randomizeColor();
        }

        void randomizeColor() {
            // A shade of 140..239 placed in all three RGB bytes gives an opaque mid-to-light grey;
            // for example, 200 gives 0xFFC8C8C8.
            int shade = 140 + rand.nextInt(100);
            color = 0xFF000000 | shade | (shade << 8) | (shade << 16);
            mPaint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the width, so the square specs that onMeasure gives make the
            // circle touch all four sides.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
        }

        @Override
        protected boolean onSetAlpha(int alpha) {
            // Each time alpha is set to 0 the puff picks a new grey, so a puff that is hidden and
            // shown again looks different.
            if (alpha == 0) {
                randomizeColor();
            }
            // Keeps the stored RGB and replaces only the alpha byte: alpha 128 with 0xFFC8C8C8
            // gives 0x80C8C8C8. Returning true tells View that this view has applied the alpha
            // itself.
            mPaint.setColor(((alpha << 24) | 0xFFFFFF) & color);
            return true;
        }
    }
}
