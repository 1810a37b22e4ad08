package bravanix.letterslib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the stars earned for each letter, keyed by the letter's name.
 */
public class ScoreUtils {

    private static final String PREFERENCES_NAME = "scores";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 for a letter never finished.
     */
    public static int getStarsForLetter(Context context, String letter) {
        return getPreferences(context).getInt(letter, 0);
    }

    public static void setStarsForLetter(Context context, String letter, int stars) {
        getPreferences(context).edit().putInt(letter, stars).apply();
    }
}
