/*
 * Checks how letters are read and placed. A JSON drawing is parsed into lines with colours,
 * stroke, width, special points and z-order. LetterView turns a letter into view coordinates that
 * respect padding and groups its lines by z-order. Every letter of every LetterFactory set must be
 * non-empty and fit the map grid. It runs under Robolectric because colour parsing, Point and the
 * view need Android classes.
 */
package bravanix.letterslib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bravanix.letterslib.util.PointUtils;

@RunWith(RobolectricTestRunner.class)
public class LetterTest {

    @Test
    public void aDrawingsColoursStrokeWidthAndOrderAreRead() throws Exception {
        // The first line sets every style field. The second has one point, leaves out hasStroke
        // and zIndex, and gives no usable fillColor, so it shows the defaults.
        Letter letter = Letter.fromJson("drawing", new JSONObject("{\"lines\":["
                + "{\"points\":[{\"x\":100,\"y\":0},{\"x\":500,\"y\":500,\"isSpecial\":true},{\"x\":900,\"y\":0}],"
                + "\"fillColor\":\"#FF0000\",\"strokeColor\":\"#0000FF\",\"hasStroke\":false,\"lineWidth\":250,\"zIndex\":2},"
                + "{\"points\":[{\"x\":300,\"y\":300}],\"fillColor\":\"\"}]}"));

        Line roof = letter.getLines().get(0);
        assertEquals(Color.RED, (int) roof.getFillColor());
        assertEquals(Color.BLUE, (int) roof.getStrokeColor());
        assertFalse(roof.getHasStroke());
        // lineWidth is read in hundredths: 250 becomes 2.5.
        assertEquals(2.5f, roof.getWidth(), 0f);
        // Only points flagged isSpecial become SpecialPoint instances.
        assertTrue(roof.getPoints().get(1) instanceof PointUtils.SpecialPoint);
        assertFalse(roof.getPoints().get(0) instanceof PointUtils.SpecialPoint);

        Line dot = letter.getLines().get(1);
        // Without a usable fillColor a line has no fill, and without hasStroke it keeps its
        // stroke.
        assertNull(dot.getFillColor());
        assertTrue(dot.getHasStroke());
        // Across the points, x runs from 100 to 900, which gives a real width of 800.
        assertEquals(800, letter.getRealWidth());
        assertEquals(2, letter.getLinesInDrawingOrder().size());

        // The absolute letter groups lines by z-index in ascending order. The dot, with the
        // default 0, comes first and the red roof at 2 comes last.
        List<List<Line>> order = new LetterView(RuntimeEnvironment.getApplication())
                .createAbsoluteLetter(letter, 1000, 1000).getLinesInDrawingOrder();
        assertEquals(2, order.size());
        assertEquals(0, order.get(0).get(0).getZIndex());
        assertEquals(2, order.get(1).get(0).getZIndex());
        assertEquals(Color.RED, (int) order.get(1).get(0).getFillColor());
    }

    @Test
    public void theLetterStaysInsideTheTopAndBottomPadding() {
        LetterView view = new LetterView(RuntimeEnvironment.getApplication());
        // With 100 px of top and bottom padding in a 500 px view, every point must land within
        // 100..400.
        view.setPadding(0, 100, 0, 100);
        Letter letter = LetterFactory.createLetter(RuntimeEnvironment.getApplication(), "A");
        for (Line line : view.createAbsoluteLetter(letter, 500, 500).getLines()) {
            for (Point point : line.getPoints()) {
                assertTrue(point.toString(), point.y >= 100 && point.y <= 400);
            }
        }
    }

    @Test
    public void everyLetterOfEverySetHasAShapeOnTheGrid() {
        List<LetterFactory.LetterSet> sets = LetterFactory.getLetterSets();
        // The first set alternates upper and lower case, so 26 pairs give 52 names, with z at
        // index 51.
        assertEquals(52, sets.get(0).letters.length);
        assertEquals("A", sets.get(0).letters[0]);
        assertEquals("a", sets.get(0).letters[1]);
        assertEquals("z", sets.get(0).letters[51]);
        assertFalse(sets.get(0).isDrawings);
        assertTrue(sets.get(1).isDrawings);
        for (LetterFactory.LetterSet set : sets) {
            for (String name : set.letters) {
                Letter letter = LetterFactory.createLetter(RuntimeEnvironment.getApplication(), name);
                assertEquals(name, letter.getLetter());
                assertFalse(name, letter.getLines().isEmpty());
                for (Line line : letter.getLines()) {
                    for (Point point : line.getPoints()) {
                        // Shapes are laid out on the MAP_WIDTH by MAP_HEIGHT grid, so no point may
                        // fall outside it; the edges are allowed.
                        assertTrue(name, point.x >= 0 && point.x <= Letter.MAP_WIDTH && point.y >= 0 && point.y <= Letter.MAP_HEIGHT);
                    }
                }
            }
        }
    }
}
