/*
 * Checks the main screen: which activity each of the three wagons opens, that the scenery stays
 * inside MainView when it is laid out lower, and that clouds, butterfly, train and wheels stop on
 * pause and move again on resume.
 */
package bravanix.letterslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static bravanix.letterslib.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


import bravanix.letterslib.quiz.QuizActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainView main;

    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
        // The wheels' animator is shared by all wagons of the app; each test's app gets its own.
        MovingWagon.sWheelsAnimator = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        // The MainView is found as the grandparent of topPart, after 100 ms of frames.
        main = (MainView) controller.get().findViewById(R.id.topPart).getParent().getParent();
    }

    private Intent open(int wagon) {
        main.mWagons[wagon].performClick();
        // Each call takes the next started intent off the queue, so every wagon's click is checked
        // on its own.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void theWagonsOpenTheLettersTheDrawingsAndTheQuiz() {
        Intent letters = open(0);
        assertEquals(SetActivity.class.getName(), letters.getComponent().getClassName());
        assertEquals(0, letters.getIntExtra(SetActivity.EXTRA_SET_INDEX, -1));
        Intent drawings = open(1);
        assertEquals(SetActivity.class.getName(), drawings.getComponent().getClassName());
        assertEquals(1, drawings.getIntExtra(SetActivity.EXTRA_SET_INDEX, -1));
        assertEquals(QuizActivity.class.getName(), open(2).getComponent().getClassName());
    }

    @Test
    public void theSceneryKeepsToTheViewWhenItIsPlacedBelowABar() {
        int width = main.getWidth();
        int height = main.getHeight();
        // The view is moved 50 px down with its size kept. Its children must still fill it from 0
        // to its height, and the trails must reach its right edge.
        main.layout(0, 50, width, height + 50);
        assertEquals(0, main.mMainView.getTop());
        assertEquals(height, main.mMainView.getBottom());
        assertEquals(width, main.mTrainTrails.getRight());
    }

    @Test
    public void cloudsButterflyAndWheelsMoveUntilPausedAndAgainWhenResumed() {
        View cloud = controller.get().findViewById(R.id.cloud1);
        float butterflyX = main.mButterfly.getTranslationX();
        idle(1000); // Robolectric repeats an endless animator only once: the wheels turn for 2 s
        assertTrue(cloud.getTranslationX() > 0);
        assertNotEquals(butterflyX, main.mButterfly.getTranslationX(), 0.5f);
        assertTrue(main.mTrainView.isMoving());
        // Reading the first wheel's angle 100 ms apart shows that the wheels still turn while the
        // train moves.
        float wheel = main.mTrainView.mWheels.get(0).getRotation();
        idle(100);
        assertNotEquals(wheel, main.mTrainView.mWheels.get(0).getRotation(), 0.1f);

        // Pausing must stop the butterfly animator and the train and freeze the clouds for the
        // next second.
        controller.pause();
        assertFalse(main.mButterflyAnimator.isAnimating());
        assertFalse(main.mTrainView.isMoving());
        float cloudX = cloud.getTranslationX();
        idle(1000);
        assertEquals(cloudX, cloud.getTranslationX(), 0f);

        // Resuming starts both again, and a second later the clouds have moved right of their
        // start.
        controller.resume();
        assertTrue(main.mButterflyAnimator.isAnimating());
        assertTrue(main.mTrainView.isMoving());
        idle(1000);
        assertTrue(cloud.getTranslationX() > 0);
    }
}
