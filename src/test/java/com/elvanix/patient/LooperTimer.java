/*
 * Stands in for java.util.Timer in the app's screens under test (LooperTimerRunner puts it in the
 * place of java.util.Timer there): the tasks run on the main looper, so their seconds pass with
 * Robolectric's clock (idle(ms)) instead of real time. Like Timer.schedule, a repeated task runs
 * again one period after it started; cancel() drops every task still to come.
 */
package com.elvanix.patient;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public class LooperTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public void schedule(TimerTask task, long delay) {
        schedule(task, delay, -1);
    }

    public void schedule(final TimerTask task, long delay, final long period) {
        if (cancelled) throw new IllegalStateException("Timer already cancelled.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (period > 0) handler.postDelayed(this, period);
                task.run();
            }
        }, delay);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
