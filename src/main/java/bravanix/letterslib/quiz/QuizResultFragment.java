/*
 * Shows the end-of-quiz score as "successful / total", a medal and a message, and closes the
 * hosting activity on a tap on the view. Both counts come from the arguments set in newInstance.
 */
package bravanix.letterslib.quiz;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bravanix.letterslib.R;

public class QuizResultFragment extends Fragment {

    public static QuizResultFragment newInstance(int successfulAnswers, int quizCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("SUCCESS", successfulAnswers);
        bundle.putInt("QUIZ_COUNT", quizCount);

        QuizResultFragment quizResultFragment = new QuizResultFragment();
        quizResultFragment.setArguments(bundle);

        return quizResultFragment;
    }

    private ImageView mPrizeImage;

    private int successfulAnswers;
    private int quizCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        successfulAnswers = getArguments().getInt("SUCCESS");
        quizCount = getArguments().getInt("QUIZ_COUNT");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quiz_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPrizeImage = view.findViewById(R.id.image);

        // Integer percent, truncated, with quizCount as the divisor, so it must be nonzero. Below
        // 50 gives bronze, 50 to 79 silver, 80 and up gold. Example: 2 of 3 gives 200 / 3 = 66, so
        // silver; 4 of 10 gives 40, bronze.
        int percent = successfulAnswers * 100 / quizCount;
        int image = R.drawable.bronze;
        if (percent >= 50) {
            image = R.drawable.silver;
        }

        if (percent >= 80) {
            image = R.drawable.gold;
        }

         mPrizeImage.setImageResource(image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView quizScore = view.findViewById(R.id.quizScore);
        quizScore.setText(successfulAnswers + " / " + quizCount);

        TextView quizResult = view.findViewById(R.id.quizResultText);
        // The message uses only the 50 threshold: congratulations from silver up, try again for
        // bronze.
        int congratulationsMessage = R.string.try_again;

        if (percent >= 50) {
            congratulationsMessage = R.string.congratulations;
        }

        quizResult.setText(congratulationsMessage);
    }
}
