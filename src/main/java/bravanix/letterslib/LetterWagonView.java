/*
 * Lays out a two-wheeled wagon picture with a letter drawn over it. The wagon image decides the
 * size: its measured height scales the square wheels and the letter area. The wheels are placed at
 * fixed fractions of the picture's native size. The wheel views come from MovingWagon's mWheels
 * list, and setLetter hands letters to an OptimizedLetterView.
 */
package bravanix.letterslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterView;
import bravanix.letterslib.base.OptimizedLetterView;

public class LetterWagonView extends MovingWagon {
    @SuppressWarnings("unused")
	private static final String TAG = LetterWagonView.class.getSimpleName();

    /**
     * Native pixel size of the wagon drawable; the wheel placement fractions below are measured
     * against it.
     */
    private static final int IMAGE_WIDTH = 211;
    private static final int IMAGE_HEIGHT = 186;

    private static final float LETTER_HEIGHT_PART = 0.7f;

    /**
     * Wheel side as a share of the wagon height; a wagon 186 pixels tall gets 54-pixel wheels.
     */
    private static final float WHEEL_SIZE_PART = 0.29032257f;
    private static final float LEFT_WHEEL_LEFT_PART = 40f / IMAGE_WIDTH;
    private static final float RIGHT_WHEEL_LEFT_PART = 120f / IMAGE_WIDTH;
    private static final float WHEEL_TOP_PART = 130f / IMAGE_HEIGHT;

    private static final int WHEELS_COUNT = 2;

    private ImageView wagonImage;
    private LetterView letterView;

    public LetterWagonView(Context context) {
        super(context, WHEELS_COUNT);
        init(context);
    }

    public LetterWagonView(Context context, AttributeSet attrs) {
        super(context, attrs, WHEELS_COUNT);
        init(context);
    }

    public LetterWagonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, WHEELS_COUNT);
        init(context);
    }

    private void init(Context context) {
        wagonImage = new ImageView(context);
        wagonImage.setImageResource(R.drawable.level_wagon);
        wagonImage.setAdjustViewBounds(true);
        // Added at index 0 so the image is drawn first, under the wheels and the letter.
        addView(wagonImage, 0);

        letterView = new OptimizedLetterView(context);
        letterView.setStrokeSize(0.12f);
        letterView.setColors(getResources().getColor(R.color.level_wagon_letter_fill),
                getResources().getColor(R.color.level_wagon_letter_stroke));
        // Added last, so the letter is drawn on top of the wagon and its wheels.
        addView(letterView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        wagonImage.layout(0, 0, wagonImage.getMeasuredWidth(), wagonImage.getMeasuredHeight());

        // Indexed by wheel position, so mWheels must hold no more than WHEELS_COUNT wheels.
        float[] leftPart = new float[WHEELS_COUNT];
        leftPart[0] = LEFT_WHEEL_LEFT_PART;
        leftPart[1] = RIGHT_WHEEL_LEFT_PART;
        for (int i = 0; i < mWheels.size(); i++) {

            WheelView wheel = mWheels.get(i);
            // Example at the native size of 211 by 186: both wheels get top 130, the left one x 40
            // and the right one x 120.
            int top = (int) (wagonImage.getMeasuredHeight() * WHEEL_TOP_PART);
            int left = (int) (wagonImage.getMeasuredWidth() * leftPart[i]);

            wheel.layout(left, top, left + wheel.getMeasuredWidth(), top + wheel.getMeasuredHeight());
        }
        letterView.layout(0, 0, letterView.getMeasuredWidth(), letterView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The image is measured first because its height drives every other size, and
        // adjustViewBounds keeps its aspect ratio.
        wagonImage.measure(widthMeasureSpec, heightMeasureSpec);
        int size = wagonImage.getMeasuredHeight();
        int wheelWidthSpec = MeasureSpec.makeMeasureSpec((int) (size * WHEEL_SIZE_PART),
                                                         MeasureSpec.EXACTLY);

        for (WheelView wheel : mWheels) {
            wheel.measure(wheelWidthSpec, wheelWidthSpec);
        }

        int letterWidthSpec = MeasureSpec.makeMeasureSpec(wagonImage.getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The letter spans the full width and the top 70% of the height, for example 130 of 186
        // pixels.
        int letterHeightSpec = MeasureSpec.makeMeasureSpec((int) (size * LETTER_HEIGHT_PART), MeasureSpec.EXACTLY);
        letterView.measure(letterWidthSpec, letterHeightSpec);
        
        
        // The wagon reports exactly the image's size, replacing whatever super.onMeasure set.
        setMeasuredDimension(wagonImage.getMeasuredWidth(), size);
    }

    public void setLetter(Letter letter) {
        letterView.setLetter(letter);
    }
}
