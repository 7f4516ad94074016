// Stand-in for LitePal's UpdateOrDeleteExecutor, which no registry serves: what updateAsync()/
// deleteAsync() return. listen(callback) runs the work on a new background thread and reports the
// affected row count on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;

/**
 * Wraps the update or delete as a Callable given to the constructor; a null result reports 0 rows,
 * the same as a thrown exception.
 */
public class UpdateOrDeleteExecutor {
    private final Callable<Integer> work;

    public UpdateOrDeleteExecutor(Callable<Integer> work) {
        this.work = work;
    }

    /** Starts the work. A null callback still runs the work, with no report. A failure reports 0. */
    public void listen(final UpdateOrDeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rows;
                try {
                    Integer n = work.call();
                    rows = n == null ? 0 : n;
                } catch (Exception e) {
                    rows = 0;
                }
                final int rowsAffected = rows;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(rowsAffected);
                        }
                    });
                }
            }
        }, "litepal-update-delete").start();
    }
}
