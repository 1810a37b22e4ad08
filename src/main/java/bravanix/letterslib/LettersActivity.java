/*
 * Runs one letter lesson. onCreate reads the set and letter indices from the launching intent and
 * builds the Letter, which it hands to the drawing view, the animation view and the wagon. It then
 * either shows an illustrated intro card with sound or goes straight to the level. startLevel
 * chooses between a demo animation, when fewer than three stars were saved before, and direct
 * drawing; the animation view's finish or cancel callback then switches to drawing. The drawing
 * view reports lost points and completion back here, where stars count down, the best score is
 * saved, and a delayed popup and train departure follow. Every delayed step goes through the
 * single mHandler, which onDestroy clears.
 */
package bravanix.letterslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterExtras;
import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.base.LetterView;
import bravanix.letterslib.extras.SuccessAnimator;
import bravanix.letterslib.extras.VersionProvider;
import bravanix.letterslib.util.ScoreUtils;

public class LettersActivity extends Activity implements LetterDrawingView.LetterDrawingListener,
        LetterAnimationView.LetterAnimationListener {

    /**
     * Intent extra keys read in onCreate and written by finishLevel when it launches the next
     * letter; both default to 0 when absent.
     */
    public static final String EXTRA_SET_INDEX = "SET_INDEX";
    public static final String EXTRA_LETTER_INDEX = "LETTER_INDEX";
    private static final String TAG = LettersActivity.class.getSimpleName();
    /**
     * Stars an attempt starts with, and the threshold in startLevel: a letter already saved with
     * this many stars skips the demo animation.
     */
    private static final int STARS_TO_GET = 3;
    /**
     * onPointLost ignores further losses within two seconds of the last counted one, so a single
     * slip cannot drain several stars.
     */
    private static final long LOST_POINT_MIN_INTERVAL = DateUtils.SECOND_IN_MILLIS * 2;
    private static final int START_ANIMATION_DELAY = 500;
    private LetterDrawingView mLetterDrawingView;
    private LetterAnimationView mLetterAnimationView;
    private LetterWagonView mLevelWagon;
    private Runnable mAnimationRunnable;
    private TrainView mTrainView;
    private ViewGroup mStarsContainer;
    /**
     * Stars for the current attempt; onPointLost lowers it but never below 0, and restart sets it
     * back to STARS_TO_GET.
     */
    private int mPointsCount = STARS_TO_GET;
    private int mSetIndex;
    private int mLetterIndex;

    private Handler mHandler;
    private static final long TRAIN_ANIMATION_TIME = DateUtils.SECOND_IN_MILLIS * 6;
    private static final long SOUND_DELAY = 500;

    /**
     * Player for the current sound; onPointLost and onDrawingFinished release it before creating
     * their own clip, so those paths keep one player at a time.
     */
    MediaPlayer mediaPlayer;

    private SuccessAnimator mStarsAnimator;
    private static final long SHOW_POPUP_DELAY = 1500;
    private ViewGroup mImageContainer;
    private String mLetterName;
    /**
     * Time in ms of the last counted point loss; starting at 0 lets the first loss count.
     */
    private long mLastLostPointTime = 0;
    private FinishPopupController mFinishPopup;
    /**
     * Set once by startLevel, so the intro timer and a tap on the intro card cannot both start the
     * level.
     */
    private boolean levelStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.letters_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mLetterDrawingView = findViewById(R.id.letterDrawingView);
        mLetterDrawingView.setLetterDrawingListener(this);
        mLetterAnimationView = findViewById(R.id.letterAnimationView);
        mLetterAnimationView.setLetterAnimationListener(this);
        mTrainView = findViewById(R.id.trainView);
        mLevelWagon = findViewById(R.id.letterWagon);
        // Shared start step for the demo: it is posted with a delay or run directly, and removed
        // from the handler before reposting so it cannot start twice.
        mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                mLetterAnimationView.show(false);
                mLetterAnimationView.startLetterAnimation();
            }
        };
        mStarsContainer = findViewById(R.id.starsContainer);

        mSetIndex = getIntent().getIntExtra(EXTRA_SET_INDEX, 0);
        mLetterIndex = getIntent().getIntExtra(EXTRA_LETTER_INDEX, 0);
        // The indices go straight into the set list and its letters array with no range check, so
        // the caller must pass values that exist.
        LetterFactory.LetterSet set = LetterFactory.getLetterSets().get(mSetIndex);

        mLetterName = set.letters[mLetterIndex];

        mHandler = new Handler();

        Letter letter = LetterFactory.createLetter(this, mLetterName);
        mLetterDrawingView.setLetter(letter);
        // Drawing starts hidden; startLevel or the animation callbacks reveal it.
        mLetterDrawingView.hide(false);
        mLetterAnimationView.setLetter(letter);
        mLevelWagon.setLetter(letter);

        // Drawing sets get a stroke size of 0.05 on all three views that render the letter.
        if (set.isDrawings) {
            mLetterDrawingView.setStrokeSize(0.05f);
            mLetterAnimationView.setStrokeSize(0.05f);
            ((LetterView) findViewById(R.id.optimizedLetterView)).setStrokeSize(0.05f);
        }

        mStarsAnimator = new SuccessAnimator(findViewById(R.id.successViewsContainer));

        findViewById(R.id.animate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLetterDrawingView.hide(true);
                // Drops any pending start so the animation is not started twice, and a pending
                // switch to drawing from the last run.
                mHandler.removeCallbacks(mAnimationRunnable);
                mHandler.removeCallbacks(mShowDrawingRunnable);
                // A press while the demo runs restarts it at once through the runnable; otherwise
                // any leftover state is cancelled and the start is delayed by 200 ms.
                if (mLetterAnimationView.isAnimating()) {
                    Log.d(TAG, "Animate pressed during animation!");
                    mAnimationRunnable.run();
                } else {
                    mLetterAnimationView.cancelAnimation();

                    Log.d(TAG, "Animation scheduled in 200 ms");
                    mHandler.postDelayed(mAnimationRunnable, 200);
                }
            }
        });

        setupImage();
        setupSound();

        mFinishPopup = new FinishPopupController(this, findViewById(R.id.finish_popup_parent));
    }

    @Override
    protected void onPause() {
        super.onPause();

        mLetterAnimationView.onPause();
        mLetterDrawingView.onPause();
        mTrainView.cancelAnimation();

        // Only stops playback; the player is kept until onDestroy releases it or a new clip
        // replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Letters without extras have no intro sound. The clip starts SOUND_DELAY (500 ms) after
     * creation, and the runnable rechecks mediaPlayer in case it was cleared in the meantime.
     */
    private void setupSound() {
        LetterExtras.Extras extras = LetterExtras.getLetterExtras(mLetterName);
        if (extras != null) {
            mediaPlayer = MediaPlayer.create(this, extras.getSoundId());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }, SOUND_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops every pending runnable (sound, level start, demo start, popup), so none of them
        // touches views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        cancelAnimations();
    }

    /**
     * With extras, shows the picture and caption card and starts the level after 3 s or on a tap,
     * with a 300 ms demo delay. Without extras, shows the stars at once and starts with the
     * level_transition_duration delay.
     */
    private void setupImage() {
        mImageContainer = findViewById(R.id.imageContainer);
        LetterExtras.Extras extras = LetterExtras.getLetterExtras(mLetterName);
        if (extras != null) {

            mLetterAnimationView.hide(false);
            mLetterDrawingView.hide(false);

            TextView text = mImageContainer.findViewById(R.id.imageText);

            String textString = getText(extras.getTextId()).toString();
            // When the letter name is all lowercase, the caption is lowercased as well.
            if (mLetterName.equals(mLetterName.toLowerCase(Locale.getDefault()))) {
                textString = textString.toLowerCase(Locale.getDefault());
            }

            // the character after '*' is highlighted
            int index = textString.indexOf("*");
            // index is taken before the '*' is removed, so it points at the character that
            // followed it. For example, "*Apple" gives index 0, and the colour and bold spans
            // cover the "A".
            if (index >= 0) {
                String replaced = textString.replace("*", "");

                Spannable s = new SpannableString(replaced);
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#0621ac")), index, index + 1, 0);
                s.setSpan(new StyleSpan(Typeface.BOLD), index, index + 1, 0);
                text.setText(s);
            } else {
                text.setText(textString);
            }

            ImageView image = mImageContainer.findViewById(R.id.image);
            image.setImageResource(extras.getDrawableId());

            final Runnable startLevelRunnable = new Runnable() {
                @Override
                public void run() {
                    startLevel(300);
                }
            };
            // Automatic start after 3 s if the card is not tapped; the tap handler removes this
            // runnable before starting early.
            mHandler.postDelayed(startLevelRunnable, 3000);

            mImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!levelStarted) {
                        mHandler.removeCallbacks(startLevelRunnable);
                        startLevel(300);
                    }
                }
            });

        } else {
            mStarsContainer.setAlpha(1);
            startLevel(getResources().getInteger(R.integer.level_transition_duration));
        }
    }

    /**
     * delayMs is the wait before the demo animation, and 0 runs it at once. When three stars are
     * already saved, the demo is skipped and the drawing view is shown; its show call receives
     * true only when delayMs is 0.
     */
    private void startLevel(int delayMs) {
        if (!levelStarted) {
            levelStarted = true;

            // The best score saved for this letter decides whether the demo is needed.
            int stars = ScoreUtils.getStarsForLetter(this, mLetterName);

            mImageContainer.animate().alpha(0).setDuration(250).start();
            mStarsContainer.animate().alpha(1).setDuration(250).start();

            if (stars < STARS_TO_GET) {
                // show animation
                if (delayMs > 0) {
                    mHandler.postDelayed(mAnimationRunnable, delayMs);
                } else {
                    mAnimationRunnable.run();
                }
            } else {
                // draw letter
                mLetterAnimationView.hide(false);
                mLetterDrawingView.show(delayMs == 0);
            }
        }
    }

    /**
     * Called by the drawing view with the point where drawing ended, which seeds the stars
     * animation. Only a higher score is saved, so replays cannot lower the best. A static letter
     * view replaces both live views. After SHOW_POPUP_DELAY (1.5 s) the popup appears, and the
     * train, the wagon and the train's parent slide left by the root width over 6 s.
     */
    @Override
    public void onDrawingFinished(int x, int y) {
        int currentScore = ScoreUtils.getStarsForLetter(this, mLetterDrawingView.getLetter().getLetter());
        if (mPointsCount > currentScore) {
            ScoreUtils.setStarsForLetter(this, mLetterDrawingView.getLetter().getLetter(), mPointsCount);
        }

        mLetterDrawingView.setVisibility(View.GONE);
        mLetterAnimationView.setVisibility(View.GONE);
        LetterView letterView = findViewById(R.id.optimizedLetterView);
        letterView.setVisibility(View.VISIBLE);
        letterView.setLetter(mLetterDrawingView.getLetter());

        mStarsAnimator.starsAnimation(x, y);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFinishPopup.addPopup(mPointsCount, mStarsContainer);

                mTrainView.startMoveAnimation();
                mLevelWagon.startMoveAnimation();

                mTrainView.useSmoke(true);

                View rootView = findViewById(R.id.rootLayout);
                ((View) mTrainView.getParent())
                        .animate()
                        .translationX(-1 * rootView.getWidth())
                        .setDuration(TRAIN_ANIMATION_TIME)
                        .start();
            }
        }, SHOW_POPUP_DELAY);

        // Replaces any current clip with the train sound, releasing the old player first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.train);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.start();
    }

    /**
     * In the demo version, progress stops at set.demoAvailable. For example, with demoAvailable 3,
     * index 1 opens index 2, but at index 2 (2 + 1 >= 3) nothing opens. Otherwise the next letter
     * of the same set opens if there is one, and this activity finishes either way.
     */
    public void finishLevel() {
        boolean canProceed = true;

        LetterFactory.LetterSet set = LetterFactory.getLetterSets().get(mSetIndex);
        if (VersionProvider.isDemoVersion(this)) {
            if (mLetterIndex + 1 >= set.demoAvailable) {
                canProceed = false;
            }
        }

        if (mLetterIndex + 1 < set.letters.length && canProceed) {
            Intent intent = new Intent(LettersActivity.this, LettersActivity.class);
            intent.putExtra(EXTRA_SET_INDEX, mSetIndex);
            intent.putExtra(EXTRA_LETTER_INDEX, mLetterIndex + 1);
            startActivity(intent);

            String nextLetter = LetterFactory.getLetterSets().get(mSetIndex).letters[mLetterIndex + 1];
            Log.d(TAG, "current letter: " + mLetterName + ", next letter: " + nextLetter);

            // The same letter in another case, such as upper then lower, fades in; a different
            // letter slides in.
            if (nextLetter.toUpperCase().equals(mLetterName.toUpperCase())) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                overridePendingTransition(R.animator.activity_slide_in, R.animator.activity_slide_out);
            }
        }
        finish();
    }

    /**
     * Resets the stars to full and redraws their images, puts the live views back in place of the
     * static one, resets the drawing, and stops the train and the sound. The demo animation is not
     * replayed here.
     */
    public void restart() {
        mPointsCount = STARS_TO_GET;
        for (int i = 0; i < mStarsContainer.getChildCount(); i++) {
            ((ImageView) mStarsContainer.getChildAt(i)).setImageResource(i < mPointsCount ? R.drawable.star_ok : R.drawable.star_fail);
        }
        mLetterDrawingView.setVisibility(View.VISIBLE);
        mLetterAnimationView.setVisibility(View.VISIBLE);
        findViewById(R.id.optimizedLetterView).setVisibility(View.GONE);

        mLetterDrawingView.restart();

        cancelAnimations();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Cancelling the slide alone would leave the train's parent partway across, so its translation
     * is also put back to 0.
     */
    private void cancelAnimations() {
        ((View) mTrainView.getParent()).animate().cancel();
        ((View) mTrainView.getParent()).setTranslationX(0);
        mTrainView.cancelAnimation();
        mLevelWagon.cancelAnimation();
    }

    @Override
    public void onPointLost() {
        long timeNow = System.currentTimeMillis();

        // A loss counts only while stars remain and when more than 2 s have passed since the last
        // counted loss. For example, losses at 10 s, 11 s and 12.5 s cost two stars, because the
        // 11 s one is only 1 s after the first.
        if (mPointsCount > 0 && timeNow - mLastLostPointTime > LOST_POINT_MIN_INTERVAL) {
            mLastLostPointTime = timeNow;
            mPointsCount--;
            // Children below the new count show as earned and the rest as failed: with 2 left,
            // children 0 and 1 are ok and child 2 fails.
            for (int i = 0; i < mStarsContainer.getChildCount(); i++) {
                ((ImageView) mStarsContainer.getChildAt(i)).setImageResource(i < mPointsCount ? R.drawable.star_ok : R.drawable.star_fail);
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.mistake);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();

            Log.i(TAG, "POINT LOST!, points: " + mPointsCount);
        }
    }

    public void onRestartClick() {
        mFinishPopup.removePopup();
        restart();
    }

    public void onNextClick() {
        finishLevel();
    }

    @Override
    public void onLetterAnimationFinished() {
        Log.d(TAG, "letter animation finished");
        // Switches to drawing half a second after the demo ends; the animate button removes this
        // pending step if pressed first.
        mHandler.postDelayed(mShowDrawingRunnable, START_ANIMATION_DELAY);
    }

    private final Runnable mShowDrawingRunnable = new Runnable() {
        @Override
        public void run() {
            mLetterAnimationView.hide(true);
            mLetterDrawingView.show(true);
        }
    };

    /**
     * A cancelled demo switches to drawing at once, without the half-second delay.
     */
    @Override
    public void onLetterAnimationCanceled() {
        mLetterAnimationView.hide(true);
        mLetterDrawingView.show(true);
    }
}
