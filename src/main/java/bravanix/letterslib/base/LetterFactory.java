package bravanix.letterslib.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The letter sets and the shapes of their letters, which are read from assets/letters.json: one
 * object keyed by letter name, each value in the form that {@link Letter#fromJson} reads.
 */
public class LetterFactory {

    public static class LetterSet {
        public String[] letters;
        public boolean isDrawings;
        /**
         * How many letters from the start of the set the demo version opens.
         */
        public int demoAvailable;

        LetterSet(String[] letters, boolean isDrawings, int demoAvailable) {
            this.letters = letters;
            this.isDrawings = isDrawings;
            this.demoAvailable = demoAvailable;
        }
    }

    private static final List<LetterSet> LETTER_SETS = Arrays.asList(
            new LetterSet(new String[]{"A", "a", "B", "b", "C", "c", "D", "d", "E", "e", "F", "f", "G", "g",
                    "H", "h", "I", "i", "J", "j", "K", "k", "L", "l", "M", "m", "N", "n", "O", "o", "P", "p",
                    "Q", "q", "R", "r", "S", "s", "T", "t", "U", "u", "V", "v", "W", "w", "X", "x", "Y", "y",
                    "Z", "z"}, false, 10),
            new LetterSet(new String[]{"house", "sun", "boat"}, true, 2));

    private static JSONObject sShapes;

    public static List<LetterSet> getLetterSets() {
        return LETTER_SETS;
    }

    public static Letter createLetter(Context context, String name) {
        try {
            if (sShapes == null) {
                InputStream input = context.getAssets().open("letters.json");
                sShapes = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
                input.close();
            }
            return Letter.fromJson(name, sShapes.getJSONObject(name));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No shape for letter " + name, e);
        }
    }
}
