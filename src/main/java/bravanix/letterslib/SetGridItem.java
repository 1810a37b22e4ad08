/*
 * Draws one square grid tile: a letter view that fills the tile, with a centred row of stars near
 * the top drawn over it. Sizes follow the measure spec. The letter is inset by 31% of the width on
 * every side, and the star row gets an exact height of 12% of the tile height, with a top margin
 * of the same size. setEnabled swaps the background and hides the stars. setStarsCount marks each
 * star image in the inflated container as earned or not by comparing its index with the count.
 */
package bravanix.letterslib;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterView;
import bravanix.letterslib.base.OptimizedLetterView;

public class SetGridItem extends FrameLayout {

    private LetterView mLetterView;
    private LinearLayout mStarsContainer;
    /**
     * Compared in setStarsCount; the initial -1 makes the first call with any real count repaint
     * the stars.
     */
    private int mStarsCount = -1;
    private boolean mEnabled = true;

    public SetGridItem(Context context) {
        super(context);
        init(context);
    }

    public SetGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the star row measured and placed, only undrawn.
        mEnabled = enabled;
        setBackgroundResource(enabled ? R.drawable.wagon_grid_drawable : R.drawable.wagon_disabled);
        mStarsContainer.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.wagon_grid_drawable);

        // The letter view spans the whole tile; the padding set in onMeasure decides how large the
        // glyph area is.
        mLetterView = new OptimizedLetterView(context);
        mLetterView.setColors(ContextCompat.getColor(context, R.color.letters_list_fill), ContextCompat.getColor(context, R.color.letters_list_stroke));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLetterView.setLayoutParams(lp);

        // Inflated without a parent, so layout params are attached by hand. Each child must be an
        // ImageView, because setStarsCount casts every child.
        mStarsContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.stars_container, null);
        LayoutParams starsLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starsLP.gravity = Gravity.CENTER_HORIZONTAL;
        mStarsContainer.setLayoutParams(starsLP);

        // Added after the letter view so the stars draw on top of it.
        addView(mLetterView);
        addView(mStarsContainer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A 200 px wide tile pads the letter by 62 px per side, leaving a 76 px square for the
        // glyph.
        int smallPadding = (int) (width * 0.31f);


        LayoutParams starsLP = (LayoutParams) mStarsContainer.getLayoutParams();
        // A 200 px tall tile gives a 24 px star row with a 24 px top margin; FrameLayout reads the
        // margin when it lays out children.
        int starsHeight = (int) (height * 0.12f);
        starsLP.setMargins(0, starsHeight, 0, 0);

        // Measured again after super.onMeasure so the star row's height is exactly starsHeight,
        // replacing what FrameLayout gave it.
        mStarsContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(starsHeight, MeasureSpec.EXACTLY));

        mLetterView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
    }

    public void setLetter(Letter letter) {
        mLetterView.setLetter(letter);
    }

    public void setStarsCount(int count) {
        if (count != mStarsCount) {
            for (int index = 0; index < mStarsContainer.getChildCount(); index++) {
                ((ImageView) mStarsContainer.getChildAt(index)).setImageResource(index < count ? R.drawable.star_ok_small : R.drawable.star_fail_small);
            }
        }
    }
}
