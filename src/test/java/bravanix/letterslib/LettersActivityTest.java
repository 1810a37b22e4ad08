/*
 * Drives LettersActivity through a whole level: the intro with picture, caption and sound, the
 * animated strokes, tracing by synthetic touches, the stars saved through ScoreUtils, the finish
 * popup and the moves to other letters. open starts the activity for a set and letter index,
 * startTracing idles through the intro and the animation, and trace feeds touches along the
 * letter's lines in the view's own coordinates. Times are reached by idling the main looper in 10
 * ms steps, so each assertion depends on the total idled since open.
 */
package bravanix.letterslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static bravanix.letterslib.Screens.idle;
import static bravanix.letterslib.Screens.resource;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Locale;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.base.Line;
import bravanix.letterslib.util.ScoreUtils;

@RunWith(RobolectricTestRunner.class)
public class LettersActivityTest {

    private LettersActivity activity;

    @Before
    public void setUp() {
        // Frames run as the clock goes on, so that the endless pulse of the target point ends idling.
        ShadowChoreographer.setPaused(true);
        // The wheels' animator is shared by all wagons of the app; each test's app gets its own.
        MovingWagon.sWheelsAnimator = null;
        // Every sound the activity loads reports a 1000 ms length and no preparation delay, so its
        // players prepare and play as the clock is idled.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The 50 ms idle runs what the first frames post. The activity is kept in the field so that
     * view reads from it.
     */
    private LettersActivity open(int set, int letter) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(LettersActivity.EXTRA_SET_INDEX, set)
                .putExtra(LettersActivity.EXTRA_LETTER_INDEX, letter);
        activity = Robolectric.buildActivity(LettersActivity.class, intent).setup().get();
        idle(50);
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Waits out the picture and the stroke animation, until tracing starts. */
    private LetterDrawingView startTracing() {
        // 3600 ms covers the intro, which starts the level about three seconds after open. The
        // 20000 ms that follow let the stroke animation end, so the drawing view is shown.
        idle(3600);
        assertTrue(((LetterAnimationView) view(R.id.letterAnimationView)).isAnimating());
        idle(20000);
        LetterDrawingView drawing = view(R.id.letterDrawingView);
        assertFalse(drawing.isHidden());
        return drawing;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event is recycled only
        // after the view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Traces every line of the view's letter in order, in small steps that pass each corner by
     * two pixels, as a finger does. With slip, the first line is left for a moment.
     */
    static void trace(LetterDrawingView view, boolean slip) {
        // The letter is rebuilt with the view's width and height, so its points are in the
        // coordinates the touches use.
        Letter letter = view.createAbsoluteLetter(view.getLetter(), view.getWidth(), view.getHeight());
        for (Line line : letter.getLines()) {
            List<Point> points = line.getPoints();
            touch(view, MotionEvent.ACTION_DOWN, points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                Point from = points.get(i - 1);
                Point to = points.get(i);
                double length = Math.hypot(to.x - from.x, to.y - from.y);
                // Moves go every 3 px and stop less than 2 px past the corner: on a 10 px segment
                // they land at 3, 6 and 9, since 12 is not below 12.
                for (double step = 3; step < length + 2; step += 3) {
                    touch(view, MotionEvent.ACTION_MOVE, (float) (from.x + (to.x - from.x) * step / length),
                            (float) (from.y + (to.y - from.y) * step / length));
                }
                if (slip) {
                    // One move goes 80 px right of and below the first corner. slip is then
                    // cleared, so a slipping trace leaves the path only once.
                    touch(view, MotionEvent.ACTION_MOVE, to.x + 80, to.y + 80);
                    slip = false;
                }
                // A last move lands 2 px beyond the corner along the segment, at 12 px on a 10 px
                // segment, as a finger overshoots before turning.
                touch(view, MotionEvent.ACTION_MOVE, (float) (to.x + (to.x - from.x) * 2 / length),
                        (float) (to.y + (to.y - from.y) * 2 / length));
            }
            touch(view, MotionEvent.ACTION_UP, points.get(points.size() - 1).x, points.get(points.size() - 1).y);
        }
    }

    /**
     * Counts the children whose image came from fullStar; every child must be an ImageView.
     */
    private int starsShown(ViewGroup container, int fullStar) {
        int stars = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (resource((ImageView) container.getChildAt(i)) == fullStar) {
                stars++;
            }
        }
        return stars;
    }

    @Test
    public void introShowsPictureCaptionAndSoundThenStartsTheLevelAfterThreeSeconds() {
        open(0, 0);
        TextView caption = view(R.id.imageText);
        assertEquals("Apple", caption.getText().toString());
        Spanned spanned = (Spanned) caption.getText();
        // The first StyleSpan over the first five characters starts at index 0, so the caption's
        // opening letter is styled.
        assertEquals(0, spanned.getSpanStart(spanned.getSpans(0, 5, StyleSpan.class)[0]));
        assertEquals(R.drawable.apple, resource((ImageView) view(R.id.image)));
        idle(600);
        assertTrue(activity.mediaPlayer.isPlaying());

        LetterAnimationView animation = view(R.id.letterAnimationView);
        // At about 2950 ms in all, the animation view is still hidden. By 3650 ms the level has
        // started and the view animates.
        idle(2300);
        assertTrue(animation.isHidden());
        idle(700);
        assertFalse(animation.isHidden());
        assertTrue(animation.isAnimating());
    }

    @Test
    @Config(qualifiers = "pl")
    public void introOfALowerCaseLetterInPolishStartsAtATap() {
        // The Polish default locale is set along with the pl resource qualifier. It is restored in
        // finally, so later tests in the same JVM keep their default.
        Locale english = Locale.getDefault();
        Locale.setDefault(new Locale("pl"));
        try {
            open(0, 1);
            assertEquals("arbuz", ((TextView) view(R.id.imageText)).getText().toString());
            assertEquals(R.drawable.watermelon, resource((ImageView) view(R.id.image)));
            // A tap on the picture starts the level at once, without the three-second wait.
            view(R.id.imageContainer).performClick();
            idle(500);
            assertTrue(((LetterAnimationView) view(R.id.letterAnimationView)).isAnimating());
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void aTapCancelsTheAnimationAndReplayPlaysItAgain() {
        open(0, 0);
        idle(3600);
        LetterAnimationView animation = view(R.id.letterAnimationView);
        LetterDrawingView drawing = view(R.id.letterDrawingView);
        assertTrue(animation.isAnimating());
        assertTrue(drawing.isHidden());

        // Tapping the animation stops it, shows the drawing view at once and makes the animation
        // view ignore further taps.
        animation.performClick();
        assertFalse(animation.isAnimating());
        assertFalse(drawing.isHidden());
        assertFalse(animation.isClickable());

        // The animate button hides the drawing view at once. The animation resumes within 250 ms,
        // and once it ends the drawing view returns.
        view(R.id.animate).performClick();
        assertTrue(drawing.isHidden());
        idle(250);
        assertTrue(animation.isAnimating());
        idle(20000);
        assertFalse(animation.isAnimating());
        assertFalse(drawing.isHidden());
    }

    @Test
    public void aCancelBetweenTwoLinesEndsTheAnimation() {
        // The LetterAnimator is built with null, outside any activity, so only its own timing is
        // tested.
        LetterAnimator animator = new LetterAnimator(null);
        animator.startLetterAnimation(LetterFactory.createLetter(RuntimeEnvironment.getApplication(), "i"), 1000);
        idle(600); // the 400 long stem is drawn; the dot waits 500 ms
        // Cancelling in the gap between two lines must still clear both the animating flag and the
        // animated letter.
        animator.cancelAnimation();
        assertFalse(animator.isAnimating());
        assertNull(animator.getAnimatedLetter());
    }

    @Test
    public void tracingTheLetterEarnsThreeStarsShowsThePopupAndTheTrainLeaves() {
        open(0, 0);
        MediaPlayer intro = activity.mediaPlayer;
        trace(startTracing(), false);
        // The intro player has been released by the time the letter is traced.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
        assertEquals(3, ScoreUtils.getStarsForLetter(activity, "A"));
        assertEquals(View.VISIBLE, view(R.id.optimizedLetterView).getVisibility());
        assertTrue(((ViewGroup) view(R.id.successViewsContainer)).getChildCount() > 0);

        ViewGroup popupParent = view(R.id.finish_popup_parent);
        assertEquals(0, popupParent.getChildCount());
        // The popup appears 1600 ms after the tracing ends, as two children; the second holds the
        // stars.
        idle(1600);
        assertEquals(2, popupParent.getChildCount());
        assertEquals(3, starsShown((ViewGroup) popupParent.getChildAt(1), R.drawable.star_ok));
        TrainView train = view(R.id.trainView);
        assertTrue(train.isMoving());
        idle(7000);
        // After 7000 ms more, the train's parent has slid left by the root's full width, give or
        // take half a pixel.
        assertEquals(-view(R.id.rootLayout).getWidth(), ((View) train.getParent()).getTranslationX(), 0.5f);

        // Next starts the following letter with the fade-in transition and finishes this activity.
        popupParent.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, next.getIntExtra(LettersActivity.EXTRA_LETTER_INDEX, -1));
        assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSlipCostsOneStarAndRestartGivesThreeAgain() {
        open(0, 0);
        LetterDrawingView drawing = startTracing();
        // A slipping trace earns two stars, both on screen and in the saved score.
        trace(drawing, true);
        ViewGroup stars = view(R.id.starsContainer);
        assertEquals(2, starsShown(stars, R.drawable.star_ok));
        assertEquals(2, ScoreUtils.getStarsForLetter(activity, "A"));
        idle(1600);
        ViewGroup popupParent = view(R.id.finish_popup_parent);
        assertEquals(2, starsShown((ViewGroup) popupParent.getChildAt(1), R.drawable.star_ok));

        // Restart empties the popup parent, refills the stars to three and shows the drawing view
        // again. A clean trace then raises the saved score to three.
        popupParent.findViewById(R.id.restart).performClick();
        assertEquals(0, popupParent.getChildCount());
        assertEquals(3, starsShown(stars, R.drawable.star_ok));
        assertEquals(View.VISIBLE, drawing.getVisibility());
        trace(drawing, false);
        assertEquals(3, ScoreUtils.getStarsForLetter(activity, "A"));
    }

    @Test
    public void touchingDownAwayFromTheStartLosesAtMostOneStarInTwoSeconds() throws InterruptedException {
        open(0, 0);
        LetterDrawingView drawing = startTracing();
        ViewGroup stars = view(R.id.starsContainer);
        // Touching far from the start twice in a row costs only one star, since the losses must be
        // at least two seconds apart.
        touch(drawing, MotionEvent.ACTION_DOWN, 5, 5);
        touch(drawing, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(2, starsShown(stars, R.drawable.star_ok));
        MediaPlayer mistake = activity.mediaPlayer;
        Thread.sleep(2100); // the activity times the losses by the wall clock
        // After more than two seconds the same touch costs another star. By then the mistake sound
        // from the first loss has been released.
        touch(drawing, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(1, starsShown(stars, R.drawable.star_ok));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mistake).getState());
    }

    @Test
    public void aLetterWithThreeStarsGoesStraightToTracingAndKeepsItsBestScore() {
        // A stored score of three makes the level skip the stroke animation. A slipping trace then
        // earns two stars, yet the stored three stays.
        ScoreUtils.setStarsForLetter(RuntimeEnvironment.getApplication(), "A", 3);
        open(0, 0);
        idle(3600);
        assertFalse(((LetterAnimationView) view(R.id.letterAnimationView)).isAnimating());
        LetterDrawingView drawing = view(R.id.letterDrawingView);
        assertFalse(drawing.isHidden());
        trace(drawing, true);
        assertEquals(3, ScoreUtils.getStarsForLetter(activity, "A"));
    }

    @Test
    public void nextSlidesToAnotherLetterAndStopsAtTheDemoLimit() {
        // finishLevel from letter 1 opens letter 2 with the slide-in animation. Letter 9 is the
        // tenth and last one the demo opens in set 0, so finishing it starts nothing and only
        // finishes the activity.
        open(0, 1).finishLevel();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra(LettersActivity.EXTRA_LETTER_INDEX, -1));
        assertEquals(R.animator.activity_slide_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        open(0, 9).finishLevel();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDrawingHasNoPictureAndIsTracedWithItsThinnerStroke() {
        // Set 1 shows no picture, shows its stars at full alpha from the start, and uses a stroke
        // part of 0.05.
        open(1, 0);
        assertNull(((ImageView) view(R.id.image)).getDrawable());
        assertEquals(1f, view(R.id.starsContainer).getAlpha(), 0f);
        LetterDrawingView drawing = view(R.id.letterDrawingView);
        assertEquals(0.05f, drawing.mStrokePart, 0f);
        idle(20000);
        assertFalse(drawing.isHidden());
        trace(drawing, false);
        assertEquals(3, ScoreUtils.getStarsForLetter(activity, "house"));

        // The second drawing is the last of the two the demo opens, so finishing it starts
        // nothing.
        open(1, 1).finishLevel();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyLetterAndDrawingCanBeTracedToTheEnd() {
        // One-element arrays let the anonymous listener count. finished is reset for each letter
        // and lost is not, so a single lost point anywhere fails at that letter.
        final int[] finished = new int[1];
        final int[] lost = new int[1];
        for (LetterFactory.LetterSet set : LetterFactory.getLetterSets()) {
            for (String name : set.letters) {
                LetterDrawingView view = new LetterDrawingView(RuntimeEnvironment.getApplication());
                view.setLetterDrawingListener(new LetterDrawingView.LetterDrawingListener() {
                    @Override
                    public void onDrawingFinished(int x, int y) {
                        finished[0]++;
                    }

                    @Override
                    public void onPointLost() {
                        lost[0]++;
                    }
                });
                view.setLetter(LetterFactory.createLetter(RuntimeEnvironment.getApplication(), name));
                // Measuring and laying out at 320 by 320 px gives the view, which belongs to no
                // activity, the width and height that trace uses.
                view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 320, 320);
                trace(view, false);
                // Each letter must finish exactly once with no point lost. The name in the message
                // tells which letter failed.
                assertEquals(name, 1, finished[0]);
                assertEquals(name, 0, lost[0]);
                finished[0] = 0;
            }
        }
    }
}
