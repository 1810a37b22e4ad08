/*
 * Draws a letter while a LetterAnimator traces it, and reports when tracing ends or is cut short.
 * The animator builds a partial copy of the letter and calls onLetterChanged on each step, which
 * invalidates the view so onDraw repaints that copy. A start requested before the base view has
 * its absolute letter is remembered and replayed from onLetterReady. Clicking the view while it
 * animates cancels the animation and tells the LetterAnimationListener.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterView;
import bravanix.letterslib.base.Line;

/**
 * Specialized view class which animates the drawing of a letter on the canvas.
 */
public class LetterAnimationView extends LetterView implements LetterAnimator.AnimationListener, View.OnClickListener {

    private static final String TAG = "LetterAnimationView";
    private LetterAnimator mAnimator;
    private LetterAnimationListener mOnLetterAnimationListener;
    /**
     * Set when startLetterAnimation runs before mAbsoluteLetter exists, and cleared once
     * onLetterReady replays the start.
     */
    private boolean animationRequested;
    public LetterAnimationView(Context context) {
        super(context);
    }

    public LetterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The view is the animator's listener, so each animator step ends in onLetterChanged and a
        // redraw.
        mAnimator = new LetterAnimator(this);
        setOnClickListener(this);
    }

    public void setLetterAnimationListener(LetterAnimationListener listener) {
        mOnLetterAnimationListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Letter animatedLetter = mAnimator.getAnimatedLetter();
        // The letter is null before any animation and after a cancel, which clears it, so nothing
        // is drawn then.
        if (animatedLetter == null) {
            return;
        }

        // Within each group strokes are drawn before fills, so every fill of a group lies over
        // every stroke of that group, and later groups cover earlier ones.
        for (List<Line> zLines : animatedLetter.getLinesInDrawingOrder()) {

            // draw all strokes first
            for (Line line : zLines) {
                if (line.getHasStroke()) {
                    mStrokePaint.setColor(line.getStrokeColor() != null ? line.getStrokeColor() : mDefaultStrokeColor);
                    List<Point> pointPath = line.getPoints();
                    // One point, or two equal points, has no length to draw a line along, so a dot
                    // of the stroke width is drawn instead. A freshly started animated line is in
                    // this state, because its start and its moving point coincide.
                    if (pointPath.size() == 1 || (pointPath.size() == 2 && pointPath.get(0).equals(pointPath.get(1)))) {
                        Point point = pointPath.get(0);
                        canvas.drawCircle(point.x, point.y, mStrokeWidth / 2, mStrokePaint);
                    } else {
                        for (int i = 1; i < pointPath.size(); i++) {
                            canvas.drawLine(
                                    pointPath.get(i - 1).x, pointPath.get(i - 1).y,
                                    pointPath.get(i).x, pointPath.get(i).y,
                                    mStrokePaint);
                        }
                    }
                }
            }

            // draw all fills
            for (Line line : zLines) {
                // Fills are drawn for every line, whether or not it has a stroke, using the
                // default colour when the line has none.
                mFillPaint.setColor(line.getFillColor() != null ? line.getFillColor() : mDefaultFillColor);
                List<Point> pointPath = line.getPoints();
                if (pointPath.size() == 1 || (pointPath.size() == 2 && pointPath.get(0).equals(pointPath.get(1)))) {
                    Point point = pointPath.get(0);
                    canvas.drawCircle(point.x, point.y, mFillWidth / 2, mFillPaint);
                } else {
                    for (int i = 1; i < pointPath.size(); i++) {
                        canvas.drawLine(
                                pointPath.get(i - 1).x, pointPath.get(i - 1).y,
                                pointPath.get(i).x, pointPath.get(i).y,
                                mFillPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onLetterReady(int letterWidth, int letterHeight) {
        if (animationRequested) {
            animationRequested = false;
            // The start is posted rather than run directly, so the animation begins after the
            // current call returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLetterAnimation();
                }
            });
        }
    }

    public void startLetterAnimation() {
        // Without the absolute letter there is nothing to trace, so the request is deferred to
        // onLetterReady.
        if (mAbsoluteLetter == null) {
            Log.d(TAG, "requesting animation, letter not ready");
            animationRequested = true;
            return;
        }
        Log.d(TAG, "letter animation started");
        // The letter height sets the tracing speed in LetterAnimator.
        mAnimator.startLetterAnimation(mAbsoluteLetter, mLetterHeight);
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancelAnimation();
        }
    }


    public void onPause() {
        cancelAnimation();
    }

    @Override
    public void onLetterChanged() {
        invalidate();
    }

    @Override
    public void onLetterAnimationFinished() {
        if(mOnLetterAnimationListener != null) {
            mOnLetterAnimationListener.onLetterAnimationFinished();
        }
    }

    @Override
    public void onClick(View v) {
        // a click while animating cancels the animation
        if (mAnimator != null && mAnimator.isAnimating()) {
            cancelAnimation();
            // Listeners hear of a cancel only from a click here; cancelAnimation and onPause
            // cancel without notifying them.
            if(mOnLetterAnimationListener != null) {
                mOnLetterAnimationListener.onLetterAnimationCanceled();
            }
        }
    }



    @Override
    public void show(boolean animated) {
        // Clicks are accepted only while the view is shown, so a hidden view cannot cancel an
        // animation.
        setClickable(true);
        super.show(animated);
    }

    @Override
    public void hide(boolean animated) {
        setClickable(false);
        super.hide(animated);
    }

    public boolean isAnimating(){
        return mAnimator.isAnimating();
    }

    public interface LetterAnimationListener {
        void onLetterAnimationFinished();
        void onLetterAnimationCanceled();
    }
}
