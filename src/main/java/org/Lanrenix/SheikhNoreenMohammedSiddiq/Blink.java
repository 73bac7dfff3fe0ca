/*
 * Repeats a callback on the main looper: start() queues a tick one interval ahead that reposts
 * itself, and stop() clears the running flag and removes any queued tick.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every interval, from start() until stop(); used to blink a
 * label.
 */
public class Blink {
    private final long mIntervalMillis;
    private final Runnable mOnBlink;
    /**
     * Because the handler is tied to the main looper, onBlink runs on the main thread whichever
     * thread calls start().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                mOnBlink.run();
                // Each tick queues the next one, so with a 500 ms interval and start() at time 0,
                // runs fall at 500, 1000 and 1500 ms.
                mHandler.postDelayed(this, mIntervalMillis);
            }
        }
    };

    public Blink(long intervalMillis, Runnable onBlink) {
        mIntervalMillis = intervalMillis;
        mOnBlink = onBlink;
    }

    /**
     * The first run comes one interval after the call; a second start() while running restarts
     * the interval.
     */
    public void start() {
        // Removing any queued tick first keeps two tick chains from running at once.
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mHandler.postDelayed(mTick, mIntervalMillis);
    }

    /**
     * No run happens after this returns, until the next start().
     */
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
