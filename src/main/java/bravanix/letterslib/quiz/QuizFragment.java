/*
 * Runs one step of a letter quiz: it picks a random unused letter, shows either its picture or its
 * glyph, and fills four QuizOptionView slots with one correct answer and three same-case
 * distractors. Taps come back through onFailClick and onSuccessClick. A wrong tap plays a mistake
 * sound and marks the step failed, while the right tap plays the letter's sound and schedules
 * finish after 1.5 seconds, which a click on the touch interceptor can cut short. finish reports
 * to the hosting activity with success only if no wrong tap happened, plus the step number and the
 * grown excluded list so later steps avoid repeats.
 */
package bravanix.letterslib.quiz;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import bravanix.letterslib.R;
import bravanix.letterslib.base.Letter;
import bravanix.letterslib.base.LetterExtras;
import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.base.LetterView;

public class QuizFragment extends Fragment implements QuizOptionView.Listener {

    /**
     * Chosen per step: IMAGE_TO_LETTER shows the picture and asks for the glyph, LETTER_TO_IMAGE
     * shows the glyph and asks for the picture.
     */
    public enum Mode {
        IMAGE_TO_LETTER, LETTER_TO_IMAGE
    }

    /**
     * The excluded list travels through the arguments and is the list setupLetter appends to, so
     * the caller gets it back, grown, in onFinish.
     */
    public static QuizFragment newInstance(int stepNumber, ArrayList<String> excluded) {
        Bundle bundle = new Bundle();
        bundle.putInt("QUIZ_COUNT", stepNumber);
        bundle.putStringArrayList("EXCLUDED", excluded);
        QuizFragment quizFragment = new QuizFragment();
        quizFragment.setArguments(bundle);

        return quizFragment;
    }

    /**
     * Must be implemented by the hosting activity, because finish casts getActivity() to it.
     */
    public interface Listener {
        void onFinish(boolean success, int stepNumber, ArrayList<String> excluded);
    }

    private ImageView mImage;
    private TextView mImageText;
    private LetterView mLetterView;
    /**
     * Four slots, indexed 0 to 3 to match the random correct index drawn in setPossibleAnswers.
     */
    private QuizOptionView[] mOptionViews = new QuizOptionView[4];
    private String mCurrentLetter;
    private Mode mCurrentMode;
    private ArrayList<String> mExcluded;
    private int mStepNumber;
    /**
     * Set only after the correct answer; until then the touch interceptor ignores clicks.
     */
    private boolean mAnswerSelected = false;
    /**
     * Never reset within a step, so a wrong tap followed by the right one still reports failure.
     */
    private boolean mFailed = false;
    private View mTouchInterceptor;
    private Handler mHandler;

    /**
     * At most one player is held at a time; each new sound releases the previous one first.
     */
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // The same list object is kept, so letters added in setupLetter are the ones passed back
        // through onFinish.
        mExcluded = getArguments().getStringArrayList("EXCLUDED");
        mStepNumber = getArguments().getInt("QUIZ_COUNT");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_fragment, container, false);

        mImage = view.findViewById(R.id.image);
        mImageText = view.findViewById(R.id.imageText);
        mLetterView = view.findViewById(R.id.optimizedLetterView);

        mTouchInterceptor = view.findViewById(R.id.touchInterceptor);
        // Hidden until a correct answer; after that a click on it ends the step without waiting.
        mTouchInterceptor.setOnClickListener(mTouchInterceptorListener);
        mTouchInterceptor.setVisibility(View.INVISIBLE);

        mOptionViews[0] = view.findViewById(R.id.quiz1Option);
        mOptionViews[1] = view.findViewById(R.id.quiz2Option);
        mOptionViews[2] = view.findViewById(R.id.quiz3Option);
        mOptionViews[3] = view.findViewById(R.id.quiz4Option);

        for (QuizOptionView optionView : mOptionViews) {
            optionView.setOptionListener(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupLetter(mExcluded);
    }

    /**
     * Picks the letter and mode, builds the prompt text, shows the picture or glyph, records the
     * letter as used in both cases, then fills the options. It first clears mAnswerSelected and
     * hides the interceptor so a new question starts unanswered.
     */
    private void setupLetter(ArrayList<String> excluded) {
        mAnswerSelected = false;
        mTouchInterceptor.setVisibility(View.INVISIBLE);

        mCurrentLetter = RandomUtils.getRandomLetter(excluded, getActivity());
        // nextInt(2) returns 0 or 1, so each mode has even odds.
        mCurrentMode = new Random().nextInt(2) > 0 ? Mode.IMAGE_TO_LETTER : Mode.LETTER_TO_IMAGE;

        LetterExtras.Extras extras = LetterExtras.getLetterExtras(mCurrentLetter);
        String imageText = getResources().getText(extras.getTextId()).toString();
        // A letter counts as lowercase when lowercasing leaves it unchanged; the prompt word is
        // then lowercased to match it.
        boolean lowerCase = mCurrentLetter.equals(mCurrentLetter.toLowerCase(Locale.getDefault()));
        if (lowerCase) {
            imageText = imageText.toLowerCase(Locale.getDefault());
        }

        // The letter after '*' is highlighted, or hidden when it has to be guessed
        int starIndex = imageText.indexOf("*");
        // starIndex, taken before editing, stays right in both branches: removing the star moves
        // the marked letter to starIndex, and replaceFirst swaps the star plus the next character
        // for one underscore at starIndex. Example: "*Apple" gives starIndex 0; letter mode shows
        // "Apple" with A styled, image mode shows "_pple" with the underscore styled.
        if (mCurrentMode == Mode.LETTER_TO_IMAGE) {
            imageText = imageText.replace("*", "");
        } else {
            imageText = imageText.replaceFirst("\\*.?", "_");
        }

        Spannable spannable = new SpannableString(imageText);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0621ac"));
        spannable.setSpan(span, starIndex, starIndex + 1, 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), starIndex, starIndex + 1, 0);

        mImageText.setText(spannable);
        // Image mode shows only the picture and clears the glyph; letter mode shows only the glyph
        // and clears the picture with resource 0.
        if (mCurrentMode == Mode.IMAGE_TO_LETTER) {
            mImage.setImageResource(extras.getDrawableId());
            mLetterView.setLetter(null);
        } else {
            Letter letter = LetterFactory.createLetter(getActivity(), mCurrentLetter);
            mLetterView.setLetter(letter);
            mImage.setImageResource(0);
        }

        // Both cases are excluded, so asking "A" also keeps "a" from being asked later.
        mExcluded.add(mCurrentLetter);
        mExcluded.add(lowerCase ? mCurrentLetter.toUpperCase() : mCurrentLetter.toLowerCase());

        setPossibleAnswers(mCurrentLetter);
    }

    /**
     * The correct letter goes to a random slot; each other slot gets a same-case distractor, and
     * adding each one to current keeps distractors distinct. For correctAnswer 2, slots 0, 1 and 3
     * get distractors. Distractors are not checked against mExcluded, so letters asked earlier may
     * appear as wrong options.
     */
    private void setPossibleAnswers(String currentLetter) {
        int correctAnswer = new Random().nextInt(4);
        ArrayList<String> current = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String letter;
            if (i == correctAnswer) {
                letter = currentLetter;
            } else {
                letter = RandomUtils.getRandomLetterSameSize(currentLetter, current, getActivity());
                current.add(letter);
            }

            // The options take the opposite form of the prompt: glyphs when a picture is shown,
            // pictures when a glyph is shown.
            if (mCurrentMode == Mode.IMAGE_TO_LETTER) {
                mOptionViews[i].setLetterText(letter, i == correctAnswer);
            } else {
                mOptionViews[i].setLetterImage(letter, i == correctAnswer);
            }
        }
    }

    @Override
    public void onPause() {
        // Drops the pending auto-finish so no callback reaches the activity while paused; after
        // that only an interceptor click ends the step.
        mHandler.removeCallbacks(finishLevelRunnable);
        super.onPause();
    }

    /**
     * Cancels the pending finish and stops the sound without releasing the player; release happens
     * in onDestroy.
     */
    public void stop() {
        mHandler.removeCallbacks(finishLevelRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Success is the inverse of mFailed, so it is true only if the right option was the first one
     * tapped in this step.
     */
    private void finish() {
        ((Listener) getActivity()).onFinish(!mFailed, mStepNumber, mExcluded);
    }

    @Override
    public void onFailClick(QuizOptionView option) {
        // Each wrong tap releases the last player and starts a new one.
        releasePlayer();
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.mistake);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.start();

        // The step stays open after a wrong tap; the remaining options can still be tapped.
        mFailed = true;
    }

    @Override
    public void onSuccessClick(QuizOptionView option) {
        LetterExtras.Extras extras = LetterExtras.getLetterExtras(mCurrentLetter);

        // In image mode the hidden letter is revealed by rebuilding the prompt with the star
        // removed and the letter styled, the same text letter mode showed from the start.
        if (mCurrentMode == Mode.IMAGE_TO_LETTER) {
            String imageText = getResources().getText(extras.getTextId()).toString();

            boolean lowerCase = mCurrentLetter.equals(mCurrentLetter.toLowerCase(Locale.getDefault()));
            if (lowerCase) {
                imageText = imageText.toLowerCase(Locale.getDefault());
            }
            int starIndex = imageText.indexOf("*");
            imageText = imageText.replace("*", "");

            Spannable spannable = new SpannableString(imageText);

            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0621ac"));
            spannable.setSpan(span, starIndex, starIndex + 1, 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), starIndex, starIndex + 1, 0);

            mImageText.setText(spannable);
        }

        releasePlayer();
        mediaPlayer = MediaPlayer.create(getActivity(), extras.getSoundId());
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.start();

        // Auto-finish after 1500 ms; an interceptor click, onPause or stop cancels it.
        mHandler.postDelayed(finishLevelRunnable, 1500);

        mTouchInterceptor.setVisibility(View.VISIBLE);
        mAnswerSelected = true;
    }

    private Runnable finishLevelRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private View.OnClickListener mTouchInterceptorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling the runnable before calling finish keeps finish from running twice for
            // one answer.
            if (mAnswerSelected) {
                mHandler.removeCallbacks(finishLevelRunnable);
                finish();
            }
        }
    };

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Custom animations run on a hardware layer that is dropped on end or cancel; getView is
        // checked because the view may be gone by then. A zero nextAnim falls back to the default.
        if (nextAnim > 0) {
            final Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            return animator;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }
}
