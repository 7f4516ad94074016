// Stand-in for LitePal's SaveExecutor, which no registry serves: what saveAsync()/saveAllAsync()
// return. listen(callback) runs the save on a new background thread and reports on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

/**
 * Wraps the save as a Callable given to the constructor; a thrown exception, a null result or a
 * false result all report false to onFinish.
 */
public class SaveExecutor {
    private final Callable<Boolean> work;

    public SaveExecutor(Callable<Boolean> work) {
        this.work = work;
    }

    /** Starts the work. A null callback still runs the work, with no report. */
    public void listen(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = Boolean.TRUE.equals(work.call());
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(success);
                        }
                    });
                }
            }
        }, "litepal-save").start();
    }
}
