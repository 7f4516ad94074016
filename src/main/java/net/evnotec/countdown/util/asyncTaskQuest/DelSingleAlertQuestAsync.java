/*
 * Deletes one alert through TimerTaskClient on AsyncTask's worker thread. Once the delete has
 * returned, it asks the optional callback on the UI thread to refresh its list.
 */
package net.evnotec.countdown.util.asyncTaskQuest;

import android.os.AsyncTask;

import net.evnotec.countdown.util.TimerTaskClient;
import net.evnotec.countdown.util.interfaceUtils.BeginListRefreshCallBack;

public class DelSingleAlertQuestAsync extends AsyncTask {
    private TimerTaskClient timerTaskClient;
    private long alertId;
    private BeginListRefreshCallBack refreshCallBack;

    public DelSingleAlertQuestAsync(long alertId, TimerTaskClient timerTaskClient, BeginListRefreshCallBack refreshCallBack) {
        this.alertId = alertId;
        this.timerTaskClient = timerTaskClient;
        this.refreshCallBack = refreshCallBack;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The callback may be null, in which case the delete still runs but no refresh follows.
        if (refreshCallBack != null) {
            refreshCallBack.refreshList();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        timerTaskClient.deleteAlert(alertId);
        return null;
    }
}
