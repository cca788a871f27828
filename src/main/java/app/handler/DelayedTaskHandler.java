/*
 * Runs Runnables after a delay on a given Looper, keyed by an int id that is also the Message what
 * value. A task runs only if its id is still in the map when its message arrives, so a cancel or
 * reschedule takes effect even for a message already queued.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DelayedTaskHandler extends Handler {
    private ConcurrentMap<Integer, Runnable> tasks = new ConcurrentHashMap();

    public DelayedTaskHandler(Looper looper) {
        super(looper);
    }

    public void schedule(int taskId, long interval, Runnable runnable) {
        // Cancelling first leaves at most one pending message and Runnable per id, so a new
        // schedule replaces the old one.
        cancel(taskId);
        this.tasks.put(taskId, runnable);
        sendEmptyMessageDelayed(taskId, interval);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.tasks.containsKey(msg.what)) {
            Runnable runnable = this.tasks.remove(msg.what);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Returns true only when a Runnable was still pending for this id and has now been dropped.
     */
    public boolean cancel(int taskId) {
        if (this.tasks.remove(taskId) == null) {
            return false;
        }
        removeMessages(taskId);
        return true;
    }
}
