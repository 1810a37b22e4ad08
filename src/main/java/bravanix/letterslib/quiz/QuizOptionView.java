/*
 * Shows one quiz answer, either as a LetterView glyph or as the letter's picture, and reports the
 * first tap on it to a Listener as success or failure according to the flag given with the
 * content. setLetterText and setLetterImage reset the tap state, so a slot can take a new
 * question; further taps are ignored until then. The listener must be set before the first tap,
 * since onClick calls it without a null check.
 */
package bravanix.letterslib.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bravanix.letterslib.R;
import bravanix.letterslib.base.LetterExtras;
import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.base.LetterView;

public class QuizOptionView extends FrameLayout implements View.OnClickListener {

    public interface Listener {
        void onFailClick(QuizOptionView option);

        void onSuccessClick(QuizOptionView option);
    }

    private Listener listener;
    private boolean isValidAnswer;
    private LetterView mLetterView;
    private ImageView mImage;
    private ImageView mOkFailImage;
    private boolean mAlreadyClicked = false;

    public QuizOptionView(Context context) {
        super(context);
        init(context);
    }

    public QuizOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuizOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.quiz_option, this);

        mLetterView = findViewById(R.id.optionLetter);
        mImage = findViewById(R.id.optionImage);
        mOkFailImage = findViewById(R.id.okFailImage);

        // Clicks are taken on the inflated root child, not on this FrameLayout itself.
        findViewById(R.id.rootView).setOnClickListener(this);
    }

    public void setOptionListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Shows the ok or fail mark, then notifies the listener; after the first tap, later ones
        // do nothing.
        if (!mAlreadyClicked) {
            if (isValidAnswer) {
                mOkFailImage.setImageResource(R.drawable.ok);
                listener.onSuccessClick(this);
            } else {
                mOkFailImage.setImageResource(R.drawable.fail);
                listener.onFailClick(this);
            }
            mAlreadyClicked = true;
        }
    }

    /**
     * Clears the mark with resource 0 and re-arms the click for the new content.
     */
    private void reset(boolean isValidAnswer) {
        this.isValidAnswer = isValidAnswer;
        mOkFailImage.setImageResource(0);
        mAlreadyClicked = false;
    }

    /**
     * Picture form: the glyph view is hidden and the letter's drawable shown.
     */
    public void setLetterImage(String name, boolean isValidAnswer) {
        reset(isValidAnswer);
        mImage.setImageResource(LetterExtras.getLetterExtras(name).getDrawableId());
        mLetterView.setVisibility(GONE);
        mImage.setVisibility(VISIBLE);
    }

    /**
     * Glyph form: a Letter is built for the name and the picture view hidden.
     */
    public void setLetterText(String name, boolean isValidAnswer) {
        reset(isValidAnswer);
        mLetterView.setLetter(LetterFactory.createLetter(getContext(), name));
        mLetterView.setVisibility(VISIBLE);
        mImage.setVisibility(GONE);
    }
}
