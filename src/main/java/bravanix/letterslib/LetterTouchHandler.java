/*
 * Guides finger tracing of a letter one segment at a time. The destination letter's lines must be
 * followed in order, each from its first point, and every accepted touch extends a growing copy
 * held in mDrawingLetter. startDrawingMode resets the state and asks for the first target point.
 * setLetterSize must run before any touch arrives, because both tolerances stay zero until then
 * and no start point can be hit. handleTouchEvent treats ACTION_DOWN as starting the next line,
 * ACTION_MOVE as sliding a tip along the current segment, and ACTION_UP as finishing, moving on or
 * asking the user to resume, with results reported to the OnLetterTouchListener.
 */
package bravanix.letterslib;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.Line;
import bravanix.letterslib.util.PointUtils;

/**
 * Checks that touches follow the destination letter's lines in order, one segment at a time. The
 * traced result is built up in mDrawingLetter.
 */
public class LetterTouchHandler {
    private static final String TAG = LetterTouchHandler.class.getSimpleName();
    
    public interface OnLetterTouchListener {
        public void onTargetPointRequested(int x, int y);

        public void onTargetPointDisappeared();

        public void onLetterChanged();

        public void onPointLost();

        public void onDrawingFinished();
    }

    private Letter mDestinationLetter;
    private Letter mDrawingLetter;

    /**
     * Line through mCurrentStart and mCurrentEnd, used both to measure how far a touch strays and
     * to project the touch onto the segment.
     */
    private PointUtils.Function mCurrentLineFunction;

    /**
     * Distance within which a projected touch counts as having reached a segment's end.
     */
    private int mTolerance = 0;
    /**
     * How far a touch may be from a start point or from the current line before it counts as a
     * miss.
     */
    private int mMistakeTolerance = 0;
    private Point mCurrentStart;
    private Point mCurrentEnd;

    /**
     * Makes onPointLost fire once per stray instead of on every move event; it is cleared when the
     * touch comes back to the line.
     */
    private boolean mFailNotified = false;
    
    /**
     * True when no line is in progress, so the next ACTION_DOWN may begin the following
     * destination line.
     */
    private boolean canStartNewLine;
    /**
     * Guards finished() so that completion is reported only on the first ACTION_UP after the
     * letter is done.
     */
    private boolean finishCalled;
    private boolean drawingFinished;

    /**
     * Tip of the line being traced; the same object sits in the traced line's point list, so
     * moving it toward mCurrentEnd changes what is drawn.
     */
    private Point mMovingPoint;
    
    private OnLetterTouchListener mTouchListener;
    private boolean mIsDrawingMode;
    /**
     * Reused holder for the touch projected onto the current line, so that no new Point is made
     * per move event.
     */
    private Point mLinesCrossingTemp;

    public LetterTouchHandler(OnLetterTouchListener listener) {
	this.mTouchListener = listener;
    }

    public void startDrawingMode(Letter letterToDraw) {
	drawingFinished = false;
	finishCalled = false;
	mFailNotified = false;
	mIsDrawingMode = true;
	this.mDestinationLetter = letterToDraw;

	// The traced copy starts with no lines; its line count is how handleTouchEvent knows which
	// destination line comes next.
	this.mDrawingLetter = new Letter(letterToDraw.getLetter(), new ArrayList<Line>());
	drawingFinished = false;
	canStartNewLine = true;
	mCurrentStart = null;
	mCurrentEnd = null;
	mCurrentLineFunction = null;
	Point targetPoint = letterToDraw.getFirstPoint();
	mTouchListener.onTargetPointRequested(targetPoint.x, targetPoint.y);
    }

    public void setLetterSize(int width, int height) {
	// Example: a height of 500 gives a tolerance of 20 and a mistake tolerance of 40 pixels.
	mTolerance = (int) (height * 0.04f);
	mMistakeTolerance = mTolerance * 2;
	Log.i(TAG, "tolerance: " + mTolerance);
    }
    
    public void cancelDrawingMode() {
	mIsDrawingMode = false;
	this.mDestinationLetter = null;
	this.mDrawingLetter = null;
	mCurrentStart = null;
	mCurrentEnd = null;
	mCurrentLineFunction = null;
    }

    public Letter getDrawingLetter() {
	return mDrawingLetter;
    }

    public boolean isDrawingMode() {
	return mIsDrawingMode;
    }

    public boolean handleTouchEvent(MotionEvent event) {
	// Counted before this event changes anything, so on DOWN it is the index of the next line, and
	// on MOVE or UP linesDone - 1 is the line being traced.
	int linesDone = mDrawingLetter.getLines().size();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // drawingFinished is tested before indexing, so get(linesDone) is never reached once
            // every line has been started.
            if (canStartNewLine && !drawingFinished && PointUtils.distance(mDestinationLetter.getLines().get(linesDone).getPoints().get(0), event.getX(), event.getY()) < mMistakeTolerance) {
                final Line line = mDestinationLetter.getLines().get(linesDone); 
                mCurrentStart = line.getPoints().get(0);
                List<Point> points = new ArrayList<Point>();
                points.add(new Point(mCurrentStart));
                // A one-point line is a dot that a touch near it completes at once, so no segment
                // is set up, and mCurrentStart is cleared so that MOVE events skip it.
                boolean isSingleCircleLine = line.getPoints().size() == 1;
                if (!isSingleCircleLine) {
                    mCurrentEnd = line.getPoints().get(1);
                    mCurrentLineFunction = PointUtils.getFunctionCrossingTwoPoints(mCurrentStart, mCurrentEnd);
                    // The tip begins on the start point, so the new line first holds two equal
                    // points and is drawn as a dot.
                    mMovingPoint = new Point(mCurrentStart);
                    points.add(mMovingPoint);
                } else {
                    mCurrentLineFunction = null;
                    mMovingPoint = null;
                    mCurrentStart = null;
                }
                mLinesCrossingTemp = new Point();

                mDrawingLetter.addLine(new Line(points, line));
                //for some lines (like dots) we should go to finished phase
                Log.d(TAG, "adding new line, lines count: " + mDrawingLetter.getLines().size());
                // After a dot the next line may start straight away; a longer line has to be
                // traced to its end first.
                canStartNewLine = isSingleCircleLine;

                if (isSingleCircleLine &&
                        mDrawingLetter.getLines().size() == mDestinationLetter.getLines().size()) {
                    drawingFinished = true;
                }
                mTouchListener.onTargetPointDisappeared();
                mTouchListener.onLetterChanged();

            } else if (canStartNewLine) {
               // A first touch away from the expected start is reported as lost and refused with
               // false.
               mTouchListener.onPointLost();
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mCurrentStart != null && !drawingFinished) {
            // The distance is to the infinite line through the segment, so a touch beside the line
            // past either end still passes; the checks below keep the tip between the ends.
            if (PointUtils.getPointToLineDistance(event.getX(), event.getY(), mCurrentLineFunction) < mMistakeTolerance) {
                mFailNotified = false;

                // Projects the touch onto the current line: the perpendicular through the touch
                // meets that line at mLinesCrossingTemp.
                final PointUtils.Function startingFromTouchPointFunction =
                        PointUtils.getPerpendicularFunctionCrossingPoint(mCurrentLineFunction, event.getX(), event.getY());
                PointUtils.getLinesCrossing(mCurrentLineFunction, startingFromTouchPointFunction, mLinesCrossingTemp);
                // The end counts as passed when the projection lies at least as far from the start
                // as the end does and within mTolerance of the end.
                boolean crossingLineFinished =
                        PointUtils.distance(mCurrentStart, mLinesCrossingTemp) >=
                                PointUtils.distance(mCurrentStart, mCurrentEnd) &&
                                PointUtils.distance(mLinesCrossingTemp, mCurrentEnd) < mTolerance;
                // A SpecialPoint end is also reached from short of it, once the projection is
                // within mTolerance of it on either side.
                final boolean currentPointReached =
                        mCurrentEnd instanceof PointUtils.SpecialPoint &&
                                PointUtils.distance(mCurrentEnd, mLinesCrossingTemp) < mTolerance;

                if (currentPointReached || crossingLineFinished) {
                    mMovingPoint.set(mCurrentEnd.x, mCurrentEnd.y);
                    // If the destination line has more points, the tip is fixed at this end and a
                    // new tip is appended. Example: for a line A, B, C the trace is A, tip; on
                    // reaching B it becomes A, B, tip with C as the next end; on reaching C both
                    // have three points and the line is done.
                    if (mDrawingLetter.getLastLine().getPoints().size() < mDestinationLetter.getLines().get(linesDone - 1).getPoints().size()) {
                        mMovingPoint = new Point(mCurrentEnd);
                        mDrawingLetter.getLastLine().getPoints().add(mMovingPoint);
                        mCurrentStart = mCurrentEnd;
                        mCurrentEnd = mDestinationLetter.getLines().get(linesDone - 1).getPoints().get(
                                mDrawingLetter.getLastLine().getPoints().size() - 1);
                        mCurrentLineFunction = PointUtils.getFunctionCrossingTwoPoints(mCurrentStart, mCurrentEnd);
                    } else {
                        // When every line has been started and this one has ended, the whole
                        // letter is traced; otherwise the next DOWN may begin the following line.
                        if (mDestinationLetter.getLines().size() == mDrawingLetter.getLines().size()) {
                            Log.d(TAG, "Letter drawing finished!");
                            drawingFinished = true;
                        } else {
                            Log.d(TAG, "Can start a new line...!");
                            canStartNewLine = true;
                        }
                    }
                    mTouchListener.onTargetPointDisappeared();
                } else {

                    // ignore moves backwards along the line and jumps that are too far ahead
                    if (PointUtils.distance(mLinesCrossingTemp, mCurrentEnd) >
                                    PointUtils.distance(mMovingPoint, mCurrentEnd) ||
                            PointUtils.distance(mMovingPoint, mLinesCrossingTemp) > mMistakeTolerance * 2) {
                        return true;
                    }
                    mMovingPoint.set(mLinesCrossingTemp.x, mLinesCrossingTemp.y);
                    mTouchListener.onTargetPointDisappeared();
                }
                mTouchListener.onLetterChanged();
            } else {
                // Off the line the tip does not move, so tracing carries on from it once the touch
                // is back within range.
                if (!mFailNotified) {
                    mTouchListener.onPointLost();
                    mFailNotified = true;
                }
                Log.v(TAG, "Fail, too far from line");
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!finishCalled) {
               Log.d(TAG, "up x: " + event.getX() + ", y: " + event.getY());
                if (drawingFinished) {
                    // Completion is reported when the finger lifts, not at the moment the last end
                    // is reached.
                    finished();
                    finishCalled = true;
                } else if (canStartNewLine) {
                    // Shows where the next line begins; linesDone is a valid index here because
                    // drawingFinished is false.
                    Point targetPoint = mDestinationLetter.getLines().get(linesDone).getPoints().get(0);
                    mTouchListener.onTargetPointRequested(targetPoint.x, targetPoint.y);
                } else if (linesDone > 0 &&
                        !mDestinationLetter.getLines().get(linesDone - 1).
                                getLastPoint().equals(mDrawingLetter.getLastLine().getLastPoint())){
                    // The finger lifted before the end of the current line. The user is told once
                    // and shown the tip as the point to resume from; a later DOWN keeps the same
                    // segment because canStartNewLine is false.
                    if (!mFailNotified) {
                        mTouchListener.onPointLost();
                        mFailNotified = true;
                    }
                    mTouchListener.onTargetPointRequested(mMovingPoint.x, mMovingPoint.y);
                }
            }
        }
        return true;
    }

    private void finished() {
	Log.d(TAG, "Finished!");
        // Triggers a redraw before the finished callback, so the final trace is already
        // invalidated when the listener is told.
        mTouchListener.onLetterChanged();
        mTouchListener.onDrawingFinished();
    }
}
