/*
 * Runs one shared animator loaded from an animator resource and passes each frame value, as a
 * float angle, to every registered WheelListener, so many wheels can turn in step.
 */
package bravanix.letterslib;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public class WheelsAnimator implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "WheelsAnimator";
    /**
     * Copy-on-write lets listeners be added or removed, even from inside onWheelRotated, without
     * disturbing a dispatch loop that is running.
     */
    private CopyOnWriteArrayList<WheelListener> mListeners = new CopyOnWriteArrayList<WheelListener>();
    private ValueAnimator mWheelsAnimator;

    public WheelsAnimator(Context context) {
        // Initialize wheels animation
        mWheelsAnimator = (ValueAnimator)(AnimatorInflater.loadAnimator(context, R.animator.wheel_animator));
        mWheelsAnimator.addUpdateListener(this);
    }

    public void addListener(WheelListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(WheelListener listener) {
        mListeners.remove(listener);
    }

    public void startAnimation() {
        // Skipping start while already started keeps the rotation from jumping back to its first
        // value.
        if (!mWheelsAnimator.isStarted()) {
            mWheelsAnimator.start();
        }
    }

    public void cancelAnimation() {
        mWheelsAnimator.cancel();
    }

    public boolean isAnimating() {
        return mWheelsAnimator.isStarted();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        for (WheelListener listener : mListeners) {
            // The resource must produce float values; any other type makes this cast fail.
            listener.onWheelRotated((float) animation.getAnimatedValue());
        }
    }

    public interface WheelListener {
        void onWheelRotated(float angle);
    }
}
