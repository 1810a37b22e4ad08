/*
 * Plays a horizontal sprite strip frame by frame, running from the first frame to the last and
 * back again. The bitmap is cut into equal-width frames of strip width divided by frame count, and
 * the view always measures to one frame. Each onDraw advances at most one frame once more than
 * 1000/fps milliseconds have passed. It then copies that frame's slice to the view's top-left
 * corner.
 */
package bravanix.letterslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

public class SpriteView extends View {
    static final String TAG = "SpriteView";
    private Bitmap mBitmap;
    private int mFrames; // number of frames in animation
    private int mCurrentFrame; // the current frame
    private int mWidth; // the width of the frame
    private int mHeight; // the height of the frame
    private int mFps; // frame per second rate
    private long mLastFrameTime;
    private long now;
    private boolean mGoUp;

    private Rect dstRect, srcRect;

    public SpriteView(Context context, int drawableId, int numberOfFrames, int fps) {
        super(context);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        mFrames = numberOfFrames;
        mHeight = mBitmap.getHeight();
        // Integer division: a 500 px strip of 4 frames gives 125 px frames, and any leftover
        // columns are never drawn.
        mWidth = mBitmap.getWidth() / mFrames;
        mCurrentFrame = 0;
        mLastFrameTime = 0;
        now = 0;
        mFps = fps;
        mGoUp = true;
        dstRect = new Rect(0, 0, mWidth, mHeight);
        srcRect = new Rect(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's spec and always reports one frame's size.
        setMeasuredDimension(mWidth, mHeight);
    }

    private void update() {
        // The first call only records the time, so frame 0 stays up for at least one more draw.
        if (mLastFrameTime == 0) {
            mLastFrameTime = SystemClock.uptimeMillis();
            return;
        }

        now = SystemClock.uptimeMillis();
        // fps must be positive. At 10 fps the interval is 100 ms, and the frame changes only once
        // more than 100 ms have passed.
        if (now - mLastFrameTime > 1000 / mFps) {
            // The direction flips at each end: with 3 frames the sequence is 0, 1, 2, 1, 0, 1 and
            // so on.
            if (mCurrentFrame == mFrames - 1) {
                mGoUp = false;
            } else if (mCurrentFrame == 0) {
                mGoUp = true;
            }
            if (mGoUp) {
                mCurrentFrame++;
            } else {
                mCurrentFrame--;
            }
            mLastFrameTime = now;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        update();

        // Frame n covers x from n*width to (n+1)*width in the strip; the destination rectangle
        // never moves.
        srcRect.set(mCurrentFrame * mWidth, 0, (mCurrentFrame + 1) * mWidth, mHeight);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
    }
}
