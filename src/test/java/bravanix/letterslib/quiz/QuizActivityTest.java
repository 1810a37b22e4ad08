/*
 * Drives QuizActivity through its demo quiz under Robolectric. Questions are answered by clicking
 * options in order until the touch interceptor appears. Fragments are found by tag, and time moves
 * only through Screens.idle while the choreographer is paused, so delayed steps and animations run
 * when the test asks. The tests also check that sound players are released, that wrong options
 * differ from the answer, and how the result screen chooses its medal and message.
 */
package bravanix.letterslib.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static bravanix.letterslib.Screens.idle;
import static bravanix.letterslib.Screens.resource;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import bravanix.letterslib.R;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * View ids of the four answer slots, in the order the tests try them.
     */
    private static final int[] OPTIONS = {R.id.quiz1Option, R.id.quiz2Option, R.id.quiz3Option, R.id.quiz4Option};

    private QuizActivity activity;

    @Before
    public void setUp() {
        // While paused, frame callbacks run only as the test moves time forward.
        ShadowChoreographer.setPaused(true);
        // Every sound source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
        idle(100);
    }

    private View shown(String tag) {
        // Looks fragments up by tag on the platform FragmentManager. A tag with no fragment ends
        // in a NullPointerException.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void theDemoQuizAsksFiveDifferentLettersAndScoresTheFirstPicks() {
        int rightFirst = 0;
        Set<String> words = new HashSet<>();
        for (int question = 0; question < 5; question++) {
            View quiz = shown("QUIZ_FRAGMENT_TAG");
            View interceptor = quiz.findViewById(R.id.touchInterceptor);
            TextView caption = quiz.findViewById(R.id.imageText);
            // A picture is shown exactly when the caption still holds a blank to fill in.
            boolean pictureShown = ((ImageView) quiz.findViewById(R.id.image)).getDrawable() != null;
            assertEquals(pictureShown, caption.getText().toString().contains("_"));

            // Options are tried in slot order. The interceptor becomes visible only once the right
            // one is clicked, which ends the loop.
            for (int pick = 0; interceptor.getVisibility() != View.VISIBLE; pick++) {
                QuizOptionView option = quiz.findViewById(OPTIONS[pick]);
                option.findViewById(R.id.rootView).performClick();
                boolean right = interceptor.getVisibility() == View.VISIBLE;
                // The clicked option shows the ok mark if it was right and the fail mark
                // otherwise.
                assertEquals(right ? R.drawable.ok : R.drawable.fail, resource((ImageView) option.findViewById(R.id.okFailImage)));
                // A question scores only when it is answered right on the first click; the result
                // screen must show this same count.
                rightFirst += right && pick == 0 ? 1 : 0;
            }
            assertFalse(caption.getText().toString().contains("_"));
            words.add(caption.getText().toString().toLowerCase(Locale.ROOT));
            // Even questions are advanced by tapping the interceptor. Odd ones wait 1600 ms for
            // the quiz to move on by itself.
            if (question % 2 == 0) {
                interceptor.performClick();
                idle(100);
            } else {
                idle(1600);
            }
        }
        // Five distinct lower-cased captions show that no question repeated.
        assertEquals(5, words.size());

        View result = shown("QUIZ_RESULT_FRAGMENT_TAG");
        assertEquals(rightFirst + " / 5", ((TextView) result.findViewById(R.id.quizScore)).getText().toString());
        View train = (View) activity.findViewById(R.id.trainView).getParent();
        // After 7700 ms, the train's parent must have slid left by the full root width.
        idle(7700);
        assertEquals(-activity.findViewById(R.id.rootLayout).getWidth(), train.getTranslationX(), 0.5f);
        // Clicking the result screen closes the activity.
        result.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachSoundIsReleasedWhenTheNextPlaysOrTheQuestionEnds() {
        QuizFragment quiz = (QuizFragment) activity.getFragmentManager().findFragmentByTag("QUIZ_FRAGMENT_TAG");
        View interceptor = quiz.getView().findViewById(R.id.touchInterceptor);
        MediaPlayer last = null;
        // Each click starts a new player, and by then the player from the click before must be in
        // END, that is, released.
        for (int pick = 0; interceptor.getVisibility() != View.VISIBLE; pick++) {
            quiz.getView().findViewById(OPTIONS[pick]).findViewById(R.id.rootView).performClick();
            if (last != null) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
            }
            last = quiz.mediaPlayer;
        }
        // Ending the question and waiting 1000 ms releases the last player too.
        interceptor.performClick();
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void aWrongOptionIsNeverTheLetterItself() {
        String letter = "a".toUpperCase(); // equal to the set's "A", but another string
        // One hundred draws give the random pick many chances. Excluding the letter must compare
        // by content rather than by reference.
        for (int draw = 0; draw < 100; draw++) {
            assertNotEquals(letter, RandomUtils.getRandomLetterSameSize(letter, new ArrayList<>(), activity));
        }
    }

    private void showResult(int right, int questions, int medal, int message) {
        // commitNow swaps in the result fragment synchronously, so its views can be read straight
        // after.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, QuizResultFragment.newInstance(right, questions), "result").commitNow();
        View result = shown("result");
        assertEquals(medal, resource((ImageView) result.findViewById(R.id.image)));
        assertEquals(activity.getString(message), ((TextView) result.findViewById(R.id.quizResultText)).getText().toString());
    }

    @Test
    public void theMedalAndMessageFollowTheShareOfRightAnswers() {
        // Traced shares: 2/5 = 0.4 gives bronze and try again. 5/10 = 0.5 and 7/9 ≈ 0.78 give
        // silver, and 4/5 = 0.8 gives gold; the last three congratulate.
        showResult(2, 5, R.drawable.bronze, R.string.try_again);
        showResult(5, 10, R.drawable.silver, R.string.congratulations);
        showResult(7, 9, R.drawable.silver, R.string.congratulations);
        showResult(4, 5, R.drawable.gold, R.string.congratulations);
    }
}
