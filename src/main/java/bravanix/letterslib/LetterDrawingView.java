/*
 * Shows a letter for the user to trace with a finger. Once the base view has a scaled letter, this
 * view builds a dashed guide path from it and passes every touch to a LetterTouchHandler, which
 * checks the touches against the letter and builds up a traced copy. The handler reports back
 * through the OnLetterTouchListener overrides here. They redraw the view, show or hide the
 * TargetPointAnimator's target point, and forward point-lost and finished events to an optional
 * LetterDrawingListener. onDraw paints the guide and the traced copy while tracing, and the
 * complete letter otherwise.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterView;
import bravanix.letterslib.base.Line;
import bravanix.letterslib.extras.TargetPointAnimator;

public class LetterDrawingView extends LetterView implements LetterTouchHandler.OnLetterTouchListener {

    /**
     * Callbacks for the host; they may stay unset, since each forward below checks the listener
     * for null first.
     */
    public interface LetterDrawingListener {
        /**
         * Receives the last point of the scaled destination letter's last line, where a completed
         * trace ends.
         */
        void onDrawingFinished(int x, int y);

        void onPointLost();
    }

    private static final String TAG = LetterDrawingView.class.getSimpleName();
    /**
     * Outline of every line of the scaled letter, rebuilt in onLetterReady and drawn dashed as the
     * guide while tracing.
     */
    protected Path mAbsolutePath;
    private LetterTouchHandler mTouchHandler;
    private LetterDrawingListener mLetterListener;
    private TargetPointAnimator mTargetPointAnimator;

    public LetterDrawingView(Context context) {
        super(context);
    }

    public LetterDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Both helpers get this view as their listener or host, so the handler's callbacks arrive
        // in the overrides below.
        mTouchHandler = new LetterTouchHandler(this);
        mTargetPointAnimator = new TargetPointAnimator(this);
    }

    @Override
    public void onLetterChanged() {
        invalidate();
    }
    
    public void setLetterDrawingListener(LetterDrawingListener listener) {
        mLetterListener = listener;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing can be drawn until the base view has produced a scaled letter.
        if (mAbsoluteLetter == null) {
            return;
        }

        // A path cannot show a line of one point, so each dot gets a small dashed circle with a
        // radius of a third of the stroke width.
        if (mTouchHandler.isDrawingMode()) {
            canvas.drawPath(mAbsolutePath, mDashPaint);
            for (Line line : mAbsoluteLetter.getLines()) {
                if (line.getPoints().size() == 1) {
                    canvas.drawCircle(line.getPoints().get(0).x, line.getPoints().get(0).y, mStrokeWidth / 3,
                            mDashPaint);
                }
            }
        } 
        
        // While tracing, only the handler's partial copy is painted over the guide; otherwise the
        // complete letter is painted.
        Letter letterToDraw = mTouchHandler.isDrawingMode() ? mTouchHandler.getDrawingLetter() : mAbsoluteLetter;

        // Each group is stroked first and then filled, so a group's fills cover its own strokes,
        // and later groups paint over earlier ones.
        for (List<Line> order : letterToDraw.getLinesInDrawingOrder()) {
            for (Line line : order) {
                if (line.getHasStroke()) {
                    mStrokePaint.setColor(line.getStrokeColor() != null ? line.getStrokeColor() : mDefaultStrokeColor);
                    List<Point> points = line.getPoints();

                    // A line of one point, or of two equal points such as a trace that has just
                    // started, has no length, so it is drawn as a circle of half the width.
                    if (points.size() == 1 || (points.size() == 2 && points.get(0).equals(points.get(1)))) {
                        Point circlePoint = points.get(0);
                        canvas.drawCircle(circlePoint.x, circlePoint.y, mStrokeWidth / 2, mStrokePaint);
                    } else {
                        for (int i = 1; i < points.size(); i++) {
                            canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y,
                                    mStrokePaint);
                        }
                    }

                }
            }

            for (Line line : order) {
                // Fill is drawn for every line, even one without a stroke, and falls back to the
                // default colour when the line has none.
                mFillPaint.setColor(line.getFillColor() != null ? line.getFillColor() : mDefaultFillColor);
                List<Point> points = line.getPoints();

                if (points.size() == 1 || (points.size() == 2 && points.get(0).equals(points.get(1)))) {
                    Point circlePoint = points.get(0);
                    canvas.drawCircle(circlePoint.x, circlePoint.y, mFillWidth / 2, mFillPaint);
                } else {
                    for (int i = 1; i < points.size(); i++) {
                        canvas.drawLine(points.get(i - 1).x, points.get(i - 1).y, points.get(i).x, points.get(i).y,
                                mFillPaint);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawingFinished() {
        if (mLetterListener != null) {
            Line line = mAbsoluteLetter.getLastLine();
            mLetterListener.onDrawingFinished(line.getLastPoint().x, line.getLastPoint().y);
        }
    }

    @Override
    protected void onLetterReady(int width, int height) {
        // The guide path is built before tracing starts, because onDraw draws it as soon as
        // drawing mode is on.
        mAbsolutePath = createAbsolutePath(mAbsoluteLetter);

        // A hidden view does not start tracing here. show() starts it later, with this size.
        mTouchHandler.setLetterSize(width, height);
        if (!this.isHidden()) {
            mTouchHandler.startDrawingMode(mAbsoluteLetter);
        }
    }

    private Path createAbsolutePath(Letter letter) {
        Path path = new Path();
        for (Line line : letter.getLines()) {
            List<Point> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    path.moveTo(points.get(i).x, points.get(i).y);
                } else {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
            }
        }
        return path;
    }

    public void restart() {
        // Throws away the traced copy, resets the handler's flags and asks for the first target
        // point again.
        mTouchHandler.startDrawingMode(mAbsoluteLetter);
        invalidate();
    }

    @Override
    public void onPointLost() {
        if (mLetterListener != null) {
            mLetterListener.onPointLost();
        }
    }

    @Override
    public void onTargetPointRequested(int x, int y) {
        Log.d(TAG, "target point requested: " + x + ", " + y);
        mTargetPointAnimator.showTargetPoint(x, y);
    }

    @Override
    public void onTargetPointDisappeared() {
        mTargetPointAnimator.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler returns false for a first touch away from the next start point, so Android
        // stops sending the rest of that gesture to this view.
        return mTouchHandler.handleTouchEvent(event);
    }

    /* Be sure to call this from your activity's onResume */
    public void onResume() {
    }

    /* Be sure to call this from your activity's onPause */
    public void onPause() {
        // Hides the target point so it is not left showing while the activity is paused.
        mTargetPointAnimator.hide();
    }

    @Override
    public void show(boolean show) {
        super.show(show);
        // Starts the tracing that onLetterReady skipped for a hidden view; the null check covers a
        // show call that comes before any letter is ready.
        if (!mTouchHandler.isDrawingMode() && mAbsoluteLetter != null) {
            mTouchHandler.startDrawingMode(mAbsoluteLetter);
        }
    }
}
