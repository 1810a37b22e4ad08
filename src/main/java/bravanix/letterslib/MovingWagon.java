/*
 * Serves as the base for train and wagon views that carry a row of wheel images and turn them
 * together. A single WheelsAnimator is shared through a static field and created on the first
 * construction from the application context. Each wagon subscribes to it while attached to a
 * window and applies each reported rotation to all of its wheels. Starting, cancelling or querying
 * motion on any wagon therefore acts on the shared animator, and so on every attached wagon.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public abstract class MovingWagon extends ViewGroup implements WheelsAnimator.WheelListener {

    /**
     * Shared by all instances and built from the application context rather than the view's own
     * context.
     */
    static WheelsAnimator sWheelsAnimator;

    protected ArrayList<WheelView> mWheels;

    public MovingWagon(Context context, int wheels) {
        super(context);
        init(context, wheels);
    }

    public MovingWagon(Context context, AttributeSet attrs, int wheels) {
        super(context, attrs);
        init(context, wheels);
    }

    public MovingWagon(Context context, AttributeSet attrs, int defStyleAttr, int wheels) {
        super(context, attrs, defStyleAttr);
        init(context, wheels);
    }

    private void init(Context context, int wheelCount) {
        if (sWheelsAnimator == null) {
            sWheelsAnimator = new WheelsAnimator(context.getApplicationContext());
        }

        mWheels = new ArrayList<WheelView>();

        // Wheels are added as children in index order; this class is abstract, so positioning them
        // is left to the subclass's onLayout.
        for (int i = 0; i < wheelCount; i++) {
            WheelView wheelView = new WheelView(context);
            wheelView.setImageResource(R.drawable.train_wheel);
            wheelView.setAdjustViewBounds(true);
            addView(wheelView);

            mWheels.add(wheelView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening only while attached means detached wagons get no rotation updates.
        sWheelsAnimator.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sWheelsAnimator.removeListener(this);
    }

    public void startMoveAnimation() {
        sWheelsAnimator.startAnimation();
    }

    public void cancelAnimation() {
        sWheelsAnimator.cancelAnimation();
    }

    public boolean isMoving() {
        return sWheelsAnimator.isAnimating();
    }

    @Override
    public void onWheelRotated(float rotation) {
        for (WheelView wheelView : mWheels) {
            wheelView.setRotation(rotation);
        }
    }

    public static class WheelView extends ImageView {

        private Rect mSrcRect;
        private Rect mDstRect;

        public WheelView(Context context) {
            super(context);
        }
    }
}
