/*
 * Traces a letter line by line over time, building a growing copy that a listener can draw.
 * startLetterAnimation resets state and calls animateLines, which takes the next destination line,
 * adds a matching animated line and drives a moving point along it with a ValueAnimator over the
 * line's length in pixels. onAnimationUpdate moves that point and fixes each vertex it passes into
 * the copy. onAnimationEnd either schedules the next line after a pause or reports the finish.
 * Cancelling clears all per-run state, and the null moving point then stops any callbacks still
 * pending.
 */
package bravanix.letterslib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.Line;
import bravanix.letterslib.util.PointUtils;

public class LetterAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "LetterAnimator";
    /**
     * Time in ms to draw a length equal to the letter height; each line's duration scales from it.
     */
    private static final int LETTER_HEIGHT_DRAWING_DURATION = 1000;
    private static final int NEW_LINE_DELAY = 500;
    private static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private AnimationListener listener;
    private Letter mAnimatedLetter;
    private Letter mDestinationLetter;
    private int mLetterHeight;
    private ValueAnimator mValueAnimator;
    private Point mAnimatedPointStart, mAnimatedPointEnd, mAnimatedPoint;
    /**
     * Cumulative distances along the current line to the start and end of the segment the moving
     * point is on.
     */
    private double mTotalDistanceToStartPoint;
    private double mTotalDistanceToEndPoint;
    /**
     * Total length of the current line. Each addition truncates to int, so segments of 3.7 and 3.7
     * add up to 6.
     */
    private int mLineDistance;
    private Handler mHandler;
    private Runnable mAnimateLinesRunnable;
    private boolean isAnimating;

    public LetterAnimator(AnimationListener listener) {
        this.listener = listener;
        mHandler = new Handler();
        mAnimateLinesRunnable = new Runnable() {
            @Override
            public void run() {
                // The check stops a new line from starting once a cancel has cleared the moving
                // point.
                if (mAnimatedPoint != null) {
                    animateLines();
                }
            }
        };
    }

    public void startLetterAnimation(Letter absoluteLetter, int letterHeight) {
        cancelAnimation();
        mDestinationLetter = absoluteLetter;
        mLetterHeight = letterHeight;
        isAnimating = true;
        // The animated copy starts with no lines; its line count serves as the index of the next
        // destination line to trace.
        mAnimatedLetter = new Letter(mDestinationLetter.getLetter(), new ArrayList<Line>());
        animateLines();
        if (listener != null) {
            listener.onLetterChanged();
        }
    }

    private void animateLines(){

        mLineDistance = 0;
        mTotalDistanceToStartPoint = 0;
        // Requires the destination letter to still have a line at this index.
        Line line = mDestinationLetter.getLines().get(mAnimatedLetter.getLines().size());
        Point startPoint = line.getPoints().get(0);
        mAnimatedPoint = new Point(startPoint);
        if (line.getPoints().size() > 1) {
            List<Point> linePoints = new ArrayList<>(2);
            // The animated line holds a fixed start and the moving point, both at the start at
            // first, so it draws as a dot until the animator moves it.
            mAnimatedPointStart = new Point(startPoint);
            linePoints.add(mAnimatedPointStart);
            linePoints.add(mAnimatedPoint);
            Line animatedLine = new Line(linePoints, line);
            mAnimatedLetter.addLine(animatedLine);
            for(int i = 1; i < line.getPoints().size(); i++) {
                mLineDistance += PointUtils.distance(line.getPoints().get(i-1), line.getPoints().get(i));
            }

            // The new animated line has two points, so this reads destination point 1, which ends
            // the first segment.
            mAnimatedPointEnd = line.getPoints().get(mAnimatedLetter.getLastLine().getPoints().size() - 1);
            mTotalDistanceToEndPoint = PointUtils.distance(mAnimatedPointStart, mAnimatedPointEnd);
            mValueAnimator = new ValueAnimator();
            mValueAnimator.addUpdateListener(this);
            mValueAnimator.addListener(this);
            mValueAnimator.setIntValues(0, mLineDistance);
            mValueAnimator.setInterpolator(LINEAR_INTERPOLATOR);
            // Duration is proportional to length: a 150 px line with a 300 px letter height takes
            // 500 ms.
            long duration = (long) ((double) mLineDistance / mLetterHeight * LETTER_HEIGHT_DRAWING_DURATION);
            Log.d(TAG, "anim start, duration: " + duration + " letterDistance: " + mLineDistance);
            mValueAnimator.setDuration(duration);
            mValueAnimator.start();
        }else {
            List<Point> linePoints = new ArrayList<>(1);
            linePoints.add(mAnimatedPoint);
            Line animatedLine = new Line(linePoints, line);
            mAnimatedLetter.addLine(animatedLine);

            // A one-point line has nothing to animate, so it completes at once; onAnimationEnd
            // ignores its argument.
            onAnimationEnd(mValueAnimator);
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int curTotalDistance = (Integer) animation.getAnimatedValue();
        // advance from one segment to another if needed
        while (curTotalDistance >= mTotalDistanceToEndPoint && curTotalDistance < mLineDistance) {
            mAnimatedPoint.set(mAnimatedPointEnd.x, mAnimatedPointEnd.y);
            // create a copy of the old point for the line so as the animation continues, we don't modify it
            mAnimatedPoint = new Point(mAnimatedPointEnd);
            mAnimatedLetter.getLastLine().getPoints().add(mAnimatedPoint);

            // start a new segment
            mAnimatedPointStart = mAnimatedPointEnd;
            // The next end is the destination point whose index matches the new moving point's
            // index in the animated line.
            mAnimatedPointEnd = mDestinationLetter.getLines().get(mAnimatedLetter.getLines().size() - 1).getPoints().get(mAnimatedLetter.getLastLine().getPoints().size() - 1);
            mTotalDistanceToStartPoint = mTotalDistanceToEndPoint;
            mTotalDistanceToEndPoint += PointUtils.distance(mAnimatedPointStart, mAnimatedPointEnd);
        }

        double curSegmentDistance = curTotalDistance - mTotalDistanceToStartPoint;
        PointUtils.getPointOnPath(mAnimatedPointStart, mAnimatedPointEnd, curSegmentDistance, mAnimatedPoint);
        if(listener != null){
            listener.onLetterChanged();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.v(TAG, "onAnimationStart ...");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel as well. By then onAnimationCancel has
        // nulled the moving point, so nothing happens.
        if (mAnimatedPoint != null) {
            if (mAnimatedLetter.getLines().size() < mDestinationLetter.getLines().size()) {
                Log.d(TAG, "animation, new line added");
                // The next line starts after a 500 ms pause, through mAnimateLinesRunnable.
                mHandler.postDelayed(mAnimateLinesRunnable, NEW_LINE_DELAY);
            }else {
                Log.d(TAG, "animation finished");
                mValueAnimator = null;
                mAnimatedPoint = null;
                mAnimatedPointEnd = null;
                mAnimatedPointStart = null;
                isAnimating = false;
                if(listener != null){
                    listener.onLetterAnimationFinished();
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.d(TAG, "point animation canceled");
        mValueAnimator = null;
        mAnimatedPoint = null;
        mAnimatedPointEnd = null;
        mAnimatedPointStart = null;
        isAnimating = false;
        // Clearing the animated letter makes the view draw nothing after a cancel.
        mAnimatedLetter = null;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void cancelAnimation(){
        Log.d(TAG, "Cancelling animation...");
        // Removing the pending runnable stops a next line that was scheduled but has not started.
        mHandler.removeCallbacks(mAnimateLinesRunnable);
        if(mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // Between two lines no animator runs, so its cancel has called no cancel callback.
        if (isAnimating) {
            onAnimationCancel(mValueAnimator);
        }
    }

    public boolean isAnimating(){
        return isAnimating;
    }

    public Letter getAnimatedLetter() {
        return mAnimatedLetter;
    }

    public interface AnimationListener{
        void onLetterChanged();
        void onLetterAnimationFinished();
    }
}
