/*
 * Opens SetActivity for a set and checks its grid of wagons. The grid has one item per letter,
 * with stars read from ScoreUtils. Items within the demo count open LettersActivity at their set
 * and index, and the later ones tested are locked and open the store page instead.
 */
package bravanix.letterslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static bravanix.letterslib.Screens.idle;
import static bravanix.letterslib.Screens.resource;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


import bravanix.letterslib.util.ScoreUtils;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private ActivityController<SetActivity> controller;
    private GridView grid;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // The wheels' animator is shared by all wagons of the app; each test's app gets its own.
        MovingWagon.sWheelsAnimator = null;
    }

    private void open(int set) {
        Intent intent = new Intent().putExtra(SetActivity.EXTRA_SET_INDEX, set);
        controller = Robolectric.buildActivity(SetActivity.class, intent).setup();
        idle(100);
        // 100 ms of frames let the grid lay out its visible items before they are read.
        grid = controller.get().findViewById(R.id.gridView);
    }

    private SetGridItem wagon(int position) {
        // Only visible items are children of the grid, so an adapter position is shifted by the
        // first visible position. A position off screen gives null.
        return (SetGridItem) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static int stars(SetGridItem wagon) {
        // The stars row is the item's second child; each star_ok_small image counts as one star.
        ViewGroup stars = (ViewGroup) wagon.getChildAt(1);
        int count = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            count += resource((ImageView) stars.getChildAt(i)) == R.drawable.star_ok_small ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theLettersGridOpensTheDemoLettersAndShowsTheirStars() {
        // The score is stored before open, so the first wagon shows it from the start.
        ScoreUtils.setStarsForLetter(RuntimeEnvironment.getApplication(), "A", 2);
        open(0);
        assertEquals(52, grid.getAdapter().getCount());
        assertEquals("A", ((bravanix.letterslib.base.LetterView) wagon(0).getChildAt(0)).getLetter().getLetter());
        assertEquals(2, stars(wagon(0)));
        assertEquals(0, stars(wagon(1)));
        assertTrue(((TrainView) ((ViewGroup) controller.get().findViewById(R.id.rootView)).getChildAt(1)).isMoving());

        // Item 9, the tenth, is the last item the demo opens in this set, and it keeps the normal
        // wagon background.
        assertEquals(R.drawable.wagon_grid_drawable, shadowOf(wagon(9).getBackground()).getCreatedFromResId());
        wagon(9).performClick();
        Intent letter = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LettersActivity.class.getName(), letter.getComponent().getClassName());
        assertEquals(0, letter.getIntExtra(LettersActivity.EXTRA_SET_INDEX, -1));
        assertEquals(9, letter.getIntExtra(LettersActivity.EXTRA_LETTER_INDEX, -1));

        // Item 10 is locked: it has the disabled background, its stars are hidden but still take
        // up space, and a click opens the store's details page with a view intent.
        SetGridItem locked = wagon(10);
        assertEquals(R.drawable.wagon_disabled, shadowOf(locked.getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, locked.getChildAt(1).getVisibility());
        locked.performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=bravanix.letters", store.getDataString());

        ScoreUtils.setStarsForLetter(controller.get(), "a", 3);
        // A score saved while the grid is shown appears after a pause and a resume.
        controller.pause().resume();
        idle(100);
        assertEquals(3, stars(wagon(1)));
    }

    @Test
    public void theDrawingsGridLocksItsLastDrawingInTheDemo() {
        open(1);
        // There are three drawings, and the demo opens two of them, so item 2 is the locked one.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(R.drawable.wagon_grid_drawable, shadowOf(wagon(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.wagon_disabled, shadowOf(wagon(2).getBackground()).getCreatedFromResId());
        wagon(0).performClick();
        Intent drawing = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(1, drawing.getIntExtra(LettersActivity.EXTRA_SET_INDEX, -1));
        assertEquals(0, drawing.getIntExtra(LettersActivity.EXTRA_LETTER_INDEX, -1));
    }
}
