/*
 * Deletes one timer task by id on a worker thread. Then, on the UI thread, it hands both the id
 * and the list index given at construction to DelTimerTaskCallBack.
 */
package net.evnotec.countdown.util.asyncTaskQuest;

import android.os.AsyncTask;

import net.evnotec.countdown.util.TimerTaskClient;
import net.evnotec.countdown.util.interfaceUtils.DelTimerTaskCallBack;

public class DelSingleTimer extends AsyncTask {

    private TimerTaskClient timerTaskClient;
    private DelTimerTaskCallBack callBack;
    private long timerId;
    private int index;


    public DelSingleTimer(long timerId, DelTimerTaskCallBack callBack, TimerTaskClient timerTaskClient, int index) {
        this.callBack = callBack;
        this.timerId = timerId;
        this.timerTaskClient = timerTaskClient;
        this.index = index;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The index comes back exactly as it was passed in, and callBack must be non-null here.
        callBack.onDeleted(timerId, index);

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        timerTaskClient.deleteTask(timerId);
        return null;
    }
}
