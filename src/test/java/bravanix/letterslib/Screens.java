package bravanix.letterslib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

/**
 * What the tests and the start share to run and read the screens under Robolectric.
 */
public class Screens {

    /** Runs the clock in small steps, so that what one step posts runs in a later one. */
    public static void idle(long millis) {
        for (long time = 0; time < millis; time += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The drawable resource that the image shows. */
    public static int resource(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
