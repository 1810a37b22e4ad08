/*
 * Runs a quiz with a fixed number of steps, 10 or 5 in the demo build; each step is a fragment
 * that reports back through onFinish. The activity swaps in the next step fragment, passing the
 * updated exclude list, until the last step. It then shows a result fragment with the success
 * count, plays a train sound and, after 1.5 s, slides the train off the screen. onPause stops the
 * train, the current step and the sound, and onDestroy releases the player.
 */
package bravanix.letterslib.quiz;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bravanix.letterslib.R;
import bravanix.letterslib.TrainView;
import bravanix.letterslib.extras.VersionProvider;

public class QuizActivity extends Activity implements QuizFragment.Listener {

	private static final String TAG = QuizActivity.class.getSimpleName();
	private static final String QUIZ_FRAGMENT_TAG = "QUIZ_FRAGMENT_TAG";
	private static final String QUIZ_RESULT_FRAGMENT_TAG = "QUIZ_RESULT_FRAGMENT_TAG";
	private static final long TRAIN_ANIMATION_TIME = 6000;
	private static final long TRAIN_ANIMATION_DELAY = 1500;

	private int mSteps = 10;
	private int mSuccessfulAnswers = 0;
	private TrainView mTrainView;
	private MediaPlayer mediaPlayer;
	private Handler mHandler;
	private List<String> mExcluded = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the volume keys control the music stream, which the train sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (VersionProvider.isDemoVersion(this))
			mSteps = 5;

		setContentView(R.layout.quiz_activity);
		mTrainView = findViewById(R.id.trainView);

		// Step numbers start at 1, with nothing excluded yet.
		nextLetter(1, new ArrayList<String>());
		mHandler = new Handler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTrainView.cancelAnimation();
		// Finds the step fragment by the tag nextLetter gives it; once the result screen has
		// replaced it, this is null.
		QuizFragment quizFragment = (QuizFragment) getFragmentManager().findFragmentByTag(QUIZ_FRAGMENT_TAG);
		if (quizFragment != null) {
			quizFragment.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTrainView.useSmoke(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void nextLetter(int stepNumber, ArrayList<String> exclude) {
		QuizFragment quizFragment = QuizFragment.newInstance(stepNumber, exclude);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The first step appears without a fade; later steps cross-fade.
		if (stepNumber > 1) {
			transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		}
		transaction.replace(R.id.fragmentContainer, quizFragment, QUIZ_FRAGMENT_TAG);
		transaction.commit();
	}

	private void showFinishScreen() {
		QuizResultFragment quizResultFragment = QuizResultFragment.newInstance(mSuccessfulAnswers, mSteps);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		transaction.replace(R.id.fragmentContainer, quizResultFragment, QUIZ_RESULT_FRAGMENT_TAG);
		transaction.commit();
	}

	@Override
	public void onFinish(boolean success, int stepNumber, ArrayList<String> exclude) {
		if (success)
			mSuccessfulAnswers++;
		// With 10 steps, a report for step 9 loads step 10, and the report for step 10 shows the
		// results.
		if (stepNumber < mSteps) {
			nextLetter(stepNumber + 1, exclude);
		} else {
			showFinishScreen();
			mediaPlayer = MediaPlayer.create(this, R.raw.train);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.start();

			final View rootView = findViewById(R.id.rootLayout);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Starts the train's own movement and slides its parent left by the root
					// layout's full width over 6 s, carrying it off the screen.
					mTrainView.startMoveAnimation();
					((View) mTrainView.getParent()).animate().translationX(-1 * rootView.getWidth()).setDuration(TRAIN_ANIMATION_TIME)
							.start();

				}
			}, TRAIN_ANIMATION_DELAY);
		}
	}

}
