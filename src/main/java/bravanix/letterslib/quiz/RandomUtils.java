/*
 * Draws random letters for the quiz from the first letter set of LetterFactory, limited in the
 * demo version to the set's first demoAvailable entries. getRandomLetter picks a question letter
 * not in the excluded list; getRandomLetterSameSize picks a distractor of the same case. Both pick
 * uniformly with a fresh Random and need at least one candidate left, since nextInt(0) throws
 * IllegalArgumentException.
 */
package bravanix.letterslib.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.extras.VersionProvider;

public class RandomUtils {

    static String getRandomLetter(final List<String> excluded, Context context) {
        final LetterFactory.LetterSet letterSet = LetterFactory.getLetterSets().get(0);

        ArrayList<String> available = new ArrayList<>(Arrays.asList(letterSet.letters));

        if (VersionProvider.isDemoVersion(context)) {
            // The demo keeps only the leading demoAvailable letters; with 10, only indices 0 to 9
            // can be drawn.
            available = new ArrayList<>(available.subList(0, letterSet.demoAvailable));
        }

        available.removeAll(excluded);

        Random random = new Random();
        int index = random.nextInt(available.size());
        return available.get(index);
    }

    static String getRandomLetterSameSize(String letter, final List<String> excluded, Context context) {
        // Case is a single A to Z match; anything else counts as lowercase, and then only a to z
        // candidates are kept.
        boolean uppercase = letter.matches("[A-Z]");

        final List<String> available = new ArrayList<>();

        boolean isDemo = VersionProvider.isDemoVersion(context);
        int counter = 0;

        final List<LetterFactory.LetterSet> letterSets = LetterFactory.getLetterSets();
        final LetterFactory.LetterSet letterSet = letterSets.get(0);

            String[] letters = letterSet.letters;

            for (String l : letters) {
                if (!l.equals(letter)) {
                    if (uppercase && l.matches("[A-Z]") || !uppercase && l.matches("[a-z]")) {
                        available.add(l);
                    }
                }
                // counter counts every scanned entry, skipped ones included, so the demo limit
                // cuts by position in the set, as the subList in getRandomLetter does.
                counter++;
                if (isDemo && counter >= letterSet.demoAvailable) {
                    break;
                }
            }

            // As called from setPossibleAnswers, excluded holds distractors already placed for
            // this question, so none repeats.
            available.removeAll(excluded);

        Random random = new Random();
        int index = random.nextInt(available.size());
        return available.get(index);
    }
}
