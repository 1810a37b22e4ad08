/*
 * Shows the end-of-level popup over a RelativeLayout and flies the earned stars into it. The
 * constructor inflates the popup root and a separate container of animated stars once. addPopup
 * attaches both to the parent, fades the popup in, resets each star, and either starts the
 * animation or waits for the first global layout. startPopupAnimation places the animated stars
 * over the level's own stars, hides those, and runs the popup_show animator. When that animator
 * ends, onAnimationEnd sends the earned stars to their slots one after another and fades the rest,
 * while removePopup detaches both views and shows the level stars again.
 */
package bravanix.letterslib;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FinishPopupController implements ViewTreeObserver.OnGlobalLayoutListener, Animator.AnimatorListener {

    private static final String TAG = "FinishPopupController";

    /**
     * Per-star duration, also used as the stagger: star i waits 600 * i ms, so with three stars
     * the last one begins at 1200 ms.
     */
    private static final int STAR_ANIMATION_DURATION = 600;
    private static final int POPUP_SHOWING_DURATION = 500;

    private RelativeLayout parent;
    private PopupView mPopupRoot;
    private LettersActivity mLettersActivity;
    private ViewGroup mPopup;
    /**
     * Set by the first global layout and never cleared, so every later addPopup starts the
     * animation right away instead of waiting for layout.
     */
    private boolean mLayoutReady = false;
    private ViewGroup mLevelStars;
    private ViewGroup mAnimationStars;
    private ViewGroup mPopupStars;
    /**
     * Score passed to addPopup; stars with an index below it count as earned, both for their image
     * and for which animation they get.
     */
    private int mPointsCount;
    private Handler mHandler;

    public FinishPopupController(LettersActivity activity, RelativeLayout parent) {
        this.mLettersActivity = activity;
        this.mLayoutReady = false;
        mHandler = new Handler();

        // Both fields are still null in the constructor, so each view is inflated once per
        // controller and reused by every addPopup.
        if (mPopupRoot == null) {
            mPopupRoot = new PopupView(this.mLettersActivity);
            mPopupRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            LayoutInflater.from(mLettersActivity).inflate(R.layout.finish_popup,   mPopupRoot, true);
            // make the entire view intercept touches to prevent them from reaching the views behind:
            mPopupRoot.findViewById(R.id.touchInterceptor).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mPopup = mPopupRoot.findViewById(R.id.popup);
        }
        if(mAnimationStars == null){
            // The parent is passed only to get matching layout params; attachToRoot is false
            // because addPopup attaches the container later.
            mAnimationStars = (ViewGroup) LayoutInflater.from(mLettersActivity).inflate(R.layout.animated_stars, parent, false);
        }
        this.parent = parent;
    }

    public void addPopup(int score, ViewGroup levelStars) {
        // A view can have only one parent, so removePopup must detach both views before another
        // addPopup adds them again.
        parent.addView(mPopupRoot);
        parent.addView(mAnimationStars);
        mPopupRoot.setAlpha(0f);
        // The fade runs on the root, while popup_show later animates the inner popup view.
        mPopupRoot.animate().alpha(1f).setDuration(POPUP_SHOWING_DURATION);
        mLevelStars = levelStars;
        mPopupStars = mPopupRoot.findViewById(R.id.starsContainer);
        mPointsCount = score;

        mPopupRoot.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLettersActivity.onNextClick();
            }
        });
        mPopupRoot.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the level stars again before restarting, since startPopupAnimation made
                // them invisible.
                mLevelStars.setVisibility(View.VISIBLE);
                mLettersActivity.onRestartClick();
            }
        });
        // Every animated star is reset so transforms left by a previous run do not carry over. For
        // example, with score 2 and three stars, stars 0 and 1 get star_ok and star 2 gets
        // star_fail.
        for (int i = 0; i < mAnimationStars.getChildCount(); i++) {
            ImageView star = (ImageView) mAnimationStars.getChildAt(i);
            star.setImageResource(i < score ? R.drawable.star_ok : R.drawable.star_fail);
            star.setTranslationX(0);
            star.setTranslationY(0);
            star.setScaleX(1);
            star.setScaleY(1);
            star.setAlpha(1f);
            star.setRotation(0);
        }
        mAnimationStars.setTranslationX(0);
        mAnimationStars.setTranslationY(0);

        // Screen positions are only valid after layout, so until the first layout the start is
        // deferred to onGlobalLayout.
        if (mLayoutReady) {
            startPopupAnimation();
        }else {
            Log.d(TAG, "Layout not ready, waiting for global layout listener...");
            mPopupRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

    }

    public void startPopupAnimation() {
        Log.d(TAG, "Layout ready, starting stars animation...");
        // Only the first child of each container is measured, so all stars within one container
        // are taken to be the same size.
        int levelStarSize = mLevelStars.getChildAt(0).getWidth();
        // this will be the end size of the animated stars.
        int animStarSize = mAnimationStars.getChildAt(0).getWidth();

        // we place the animated stars container over the first star image view in the popup. This will
        // allow us to simply manage coordinates by subtracting the images and containers locations (their
        // translationX/Y is 0).
        int[] containerLoc = new int[2];
        int[] firstStarLoc = new int[2];
        mPopupStars.getChildAt(0).getLocationOnScreen(firstStarLoc);
        mAnimationStars.getLocationOnScreen(containerLoc);
        mAnimationStars.setTranslationX(firstStarLoc[0] - containerLoc[0]);
        mAnimationStars.setTranslationY(firstStarLoc[1] - containerLoc[1]);

        // hide the actual stars in the layout
        mLevelStars.setVisibility(View.INVISIBLE);
        // position the animated stars over the level stars
        for (int i = 0; i < mAnimationStars.getChildCount(); i++) {
            ImageView star = (ImageView) mAnimationStars.getChildAt(i);
            // Level star i is read for animated star i, so the level container needs at least as
            // many children as the animated one.
            ImageView levelStar = (ImageView) mLevelStars.getChildAt(i);
            int[] starLoc = new int[2];
            int[] levelStarLoc = new int[2];
            levelStar.getLocationInWindow(levelStarLoc);
            star.getLocationInWindow(starLoc);
            // Scaling pivots on the view centre, so the translation subtracts half the size
            // difference. For example, a 100 px animated star over a 40 px level star is scaled by
            // 0.4 and shifted 30 px, which puts its visible edge on the level star's edge.
            star.setTranslationX(levelStarLoc[0] - starLoc[0] - (animStarSize - levelStarSize) / 2f);
            star.setTranslationY(levelStarLoc[1] - starLoc[1] - (animStarSize - levelStarSize) / 2f);
            // Starting at 360 lets the later animation back to rotation 0 spin the star once on
            // its way.
            star.setRotation(360);

            float scale = (float) levelStarSize / animStarSize;
            star.setScaleX(scale);
            star.setScaleY(scale);
        }

        // everything is set up, start the entire popup animation, including the stars.
        AnimatorSet popupAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mPopup.getContext(), R.animator.popup_show);
        // With this controller as listener, onAnimationEnd fires once the popup has finished
        // showing, and that starts the stars.
        popupAnimator.setTarget(mPopup);
        popupAnimator.addListener(this);
        popupAnimator.start();
    }

    /**
     * Expects addPopup to have run, because mLevelStars and the stars container's parent are used
     * without null checks.
     */
    public void removePopup() {
        // remove the animated views from the tree.
        if (mPopupRoot != null && mPopupRoot.getParent() != null) {
            ((ViewGroup) mPopupRoot.getParent()).removeView(mPopupRoot);
        }
        // stop the animation if it's still running
        for (int i = 0; i < mAnimationStars.getChildCount(); i++) {
            mAnimationStars.getChildAt(i).animate().cancel();
        }
        // just in case the animation was interrupted in a weird time
        mLevelStars.setVisibility(View.VISIBLE);
        ((ViewGroup) mAnimationStars.getParent()).removeView(mAnimationStars);
    }

    @Override
    public void onGlobalLayout() {
        // called after the layout pass, when the positions on screen are known and can be read with
        // getLocationOnScreen().

        // remove the listener so the animation is started only once.
        mPopupRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mLayoutReady = true;
        startPopupAnimation();

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // the main popup showing animation started, nothing to do
    }

    /**
     * Each star is delayed 600 ms per index. Earned stars return to their untransformed spot
     * inside the popup; the others shrink to 70% of their current scale and fade where they sit
     * over the level stars. For example, with a score of 1 out of 3, star 0 moves at once, star 1
     * fades at 600 ms and star 2 fades at 1200 ms.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // start the stars animations
        for (int i = 0; i < mAnimationStars.getChildCount(); i++) {
            final View star = mAnimationStars.getChildAt(i);
            if (i < mPointsCount) {
                // star has points, animate it
                star.animate()
                        .scaleX(1).scaleY(1).translationX(0).translationY(0) // reset any transformations
                        .rotation(0) // remove 360 rotation
                        .setDuration(STAR_ANIMATION_DURATION).setStartDelay(STAR_ANIMATION_DURATION * i);
            }else {
                star.animate()
                        .alpha(0).scaleY(0.7f * star.getScaleY())
                        .scaleX(0.7f * star.getScaleX()).setDuration(STAR_ANIMATION_DURATION)
                        .setStartDelay(STAR_ANIMATION_DURATION * i);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Reporting no overlapping rendering lets the root's alpha fade be applied to each child
     * directly instead of through an offscreen layer.
     */
    static class PopupView extends FrameLayout {
        public PopupView(Context context) {
            super(context);
        }

        public PopupView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PopupView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }


        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }
    }
}
