/*
 * Renders spline letters in a 300 by 300 view and checks that the pixels under the first line's
 * points carry the default stroke colour. This must hold whether the letter is set before or after
 * layout. It also checks that padding bounds the points. Native graphics mode makes Canvas drawing
 * actually fill the bitmap, so pixels can be read back.
 */
package bravanix.letterslib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import bravanix.letterslib.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplineLetterViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs and a layout at 0,0 give the view the same 300 by 300 size that the
     * bitmap and createAbsoluteLetter use, so points map onto pixels one to one.
     */
    private SplineLetterView laidOut(SplineLetterView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        return view;
    }

    private void assertFirstLineDrawn(SplineLetterView view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        int stroke = app.getColor(R.color.letter_default_stroke);
        // Recomputing the absolute letter at the drawn size gives the pixel positions the first
        // line passes through.
        List<Point> points = view.createAbsoluteLetter(view.getLetter(), 300, 300).getLines().get(0).getPoints();
        for (Point point : points) {
            int pixel = bitmap.getPixel(point.x, point.y);
            // Each point must be fully opaque and within 8 of the stroke colour in blue and red,
            // which allows for anti-aliasing at the line's edge.
            assertEquals(point.toString(), 0xFF, Color.alpha(pixel));
            assertEquals(point.toString(), Color.blue(stroke), Color.blue(pixel), 8);
            assertEquals(point.toString(), Color.red(stroke), Color.red(pixel), 8);
        }
    }

    @Test
    public void theFirstLineIsDrawnThroughItsPoints() {
        SplineLetterView view = new SplineLetterView(app);
        view.setLetter(LetterFactory.createLetter(app, "S"));
        assertFirstLineDrawn(laidOut(view));
    }

    @Test
    public void lettersSetAfterTheLayoutAreDrawn() {
        // The letter is set on a view that is already laid out and is then replaced. Each shape
        // must be drawn without another layout pass.
        SplineLetterView view = laidOut(new SplineLetterView(app));
        view.setLetter(LetterFactory.createLetter(app, "S"));
        assertFirstLineDrawn(view);
        view.setLetter(LetterFactory.createLetter(app, "C"));
        assertFirstLineDrawn(view);
    }

    @Test
    public void theLetterStaysInsideTheTopAndBottomPadding() {
        SplineLetterView view = new SplineLetterView(app);
        // Padding of 100 above and below in a 500 px view keeps the first line's points within
        // 100..400.
        view.setPadding(0, 100, 0, 100);
        for (Point point : view.createAbsoluteLetter(LetterFactory.createLetter(app, "S"), 500, 500).getLines().get(0).getPoints()) {
            assertTrue(point.toString(), point.y >= 100 && point.y <= 400);
        }
    }
}
