/*
 * Maps each supported capital letter, including the Polish Ś and Ż, to the picture, caption text
 * and sound resources shown with it. The table is filled once in a static initializer and read
 * through getLetterExtras. Each entry keeps two picture ids and picks one by the device language
 * at the time of each call.
 */
package bravanix.letterslib.base;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import bravanix.letterslib.R;

public class LetterExtras {

    public static class Extras {
        private String letter;
        /**
         * englishDrawableId is used for every language except Polish; several letters use the same
         * picture for both.
         */
        private int englishDrawableId;
        private int polishDrawableId;
        private int textId;
        private int soundId;

        /**
         * A plain holder of resource ids for one letter; every field is set here and nothing in
         * this class changes it later.
         */
        public Extras(String letter, int englishDrawableId, int polishDrawableId, int textId, int soundId) {
            this.letter = letter;
            this.englishDrawableId = englishDrawableId;
            this.polishDrawableId = polishDrawableId;
            this.textId = textId;
            this.soundId = soundId;
        }

        public int getDrawableId() {
            // The check runs on every call, so a change of locale takes effect without rebuilding
            // the table.
            if (Locale.getDefault().getLanguage().equals("pl")) {
                return polishDrawableId;
            } else {
                return englishDrawableId;
            }
        }

        public int getTextId() {
            return textId;
        }

        public String getLetter() {
            return letter;
        }

        public int getSoundId() {
            return soundId;
        }
    }

    /**
     * Keyed by the upper-case letter, so keys must match the upper-case form that getLetterExtras
     * produces.
     */
    private static Map<String, Extras> lettersExtras = new HashMap<String, Extras>();

    static {
        lettersExtras.put("A", new Extras("A", R.drawable.apple, R.drawable.watermelon, R.string.a_text, R.raw.a));
        lettersExtras.put("B", new Extras("B", R.drawable.ball, R.drawable.ladybird, R.string.b_text, R.raw.b));
        lettersExtras.put("C", new Extras("C", R.drawable.cow, R.drawable.lemon, R.string.c_text, R.raw.c));
        lettersExtras.put("D", new Extras("D", R.drawable.dog, R.drawable.tree, R.string.d_text, R.raw.d));
        lettersExtras.put("E", new Extras("E", R.drawable.elephant, R.drawable.screen, R.string.e_text, R.raw.e));
        lettersExtras.put("F", new Extras("F", R.drawable.frog, R.drawable.seal, R.string.f_text, R.raw.f));
        lettersExtras.put("G", new Extras("G", R.drawable.guitar, R.drawable.guitar, R.string.g_text, R.raw.g));
        lettersExtras.put("H", new Extras("H", R.drawable.hippo, R.drawable.hippo, R.string.h_text, R.raw.h));
        lettersExtras.put("I", new Extras("I", R.drawable.icecream, R.drawable.needle, R.string.i_text, R.raw.i));
        lettersExtras.put("J", new Extras("J", R.drawable.jaguar, R.drawable.apple, R.string.j_text, R.raw.j));
        lettersExtras.put("K", new Extras("K", R.drawable.key, R.drawable.cow, R.string.k_text, R.raw.k));
        lettersExtras.put("L", new Extras("L", R.drawable.lion, R.drawable.lion, R.string.l_text, R.raw.l));
        lettersExtras.put("M", new Extras("M", R.drawable.mouse, R.drawable.mouse, R.string.m_text, R.raw.m));
        lettersExtras.put("N", new Extras("N", R.drawable.needle, R.drawable.rhino, R.string.n_text, R.raw.n));
        lettersExtras.put("O", new Extras("O", R.drawable.owl, R.drawable.eye, R.string.o_text, R.raw.o));
        lettersExtras.put("P", new Extras("P", R.drawable.pig, R.drawable.ball, R.string.p_text, R.raw.p));
        lettersExtras.put("Q", new Extras("Q", R.drawable.queen, R.drawable.queen, R.string.q_text, R.raw.q));
        lettersExtras.put("R", new Extras("R", R.drawable.rocket, R.drawable.rocket, R.string.r_text, R.raw.r));
        lettersExtras.put("S", new Extras("S", R.drawable.seal, R.drawable.elephant, R.string.s_text, R.raw.s));
        // Ś and Ż have their own text but reuse the S and Z sound resources.
        lettersExtras.put("Ś", new Extras("Ś", R.drawable.pig, R.drawable.pig, R.string.s_pl_text, R.raw.s));
        lettersExtras.put("T", new Extras("T", R.drawable.tree, R.drawable.strawbery, R.string.t_text, R.raw.t));
        lettersExtras.put("U", new Extras("U", R.drawable.ufo, R.drawable.ufo, R.string.u_text, R.raw.u));
        lettersExtras.put("V", new Extras("V", R.drawable.violin, R.drawable.violin, R.string.v_text, R.raw.v));
        lettersExtras.put("W", new Extras("W", R.drawable.whale, R.drawable.whale, R.string.w_text, R.raw.w));
        lettersExtras.put("X", new Extras("X", R.drawable.xylophone, R.drawable.xylophone, R.string.x_text, R.raw.x));
        lettersExtras.put("Y", new Extras("Y", R.drawable.yeti, R.drawable.yeti, R.string.y_text, R.raw.y));
        lettersExtras.put("Z", new Extras("Z", R.drawable.zebra, R.drawable.zebra, R.string.z_text, R.raw.z));
        lettersExtras.put("Ż", new Extras("Ż", R.drawable.frog, R.drawable.frog, R.string.z_pl_text, R.raw.z));

    }

    public static Extras getLetterExtras(String letter) {
        // The root locale keeps the key the same whatever the device language (a Turkish "i" would
        // become a dotted capital).
        return lettersExtras.get(letter.toUpperCase(Locale.ROOT));
    }

}
