/*
 * Shows a MainView as the whole screen and turns its first three wagons into buttons: the first
 * two open SetActivity for set 0 and set 1, and the third opens QuizActivity. The view's
 * animations follow the activity's lifecycle, resumed along with the train's move on each onResume
 * and paused on onPause.
 */
package bravanix.letterslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bravanix.letterslib.quiz.QuizActivity;

/**
 * The launcher: the main screen, whose wagons open the letters, the drawings and the quiz.
 */
public class MainActivity extends Activity {

    private MainView mMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainView = new MainView(this);
        setContentView(mMainView);

        // These calls must come after mMainView is created, since openOnClick reads its wagons.
        openOnClick(0, new Intent(this, SetActivity.class).putExtra(SetActivity.EXTRA_SET_INDEX, 0));
        openOnClick(1, new Intent(this, SetActivity.class).putExtra(SetActivity.EXTRA_SET_INDEX, 1));
        openOnClick(2, new Intent(this, QuizActivity.class));
    }

    private void openOnClick(int wagon, final Intent intent) {
        mMainView.mWagons[wagon].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainView.onResume();
        mMainView.mTrainView.startMoveAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMainView.onPause();
    }
}
