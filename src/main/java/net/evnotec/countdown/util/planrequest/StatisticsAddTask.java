/*
 * Saves one StatisticsItem through StatisticsClient on a worker thread and toggles the shared
 * CustomPlanManager.enabled flag. When a Handler was given, it also posts that handler a message
 * whose what is 8. The Boolean from saveStatistics travels through onPostExecute to handleResult
 * on the UI thread.
 */
package net.evnotec.countdown.util.planrequest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.StatisticsClient;
import net.evnotec.countdown.util.utils.StatisticsItem;

public class StatisticsAddTask extends AsyncTask {
    StatisticsClient client;
    StatisticsItem item;
    Handler handler;

    public StatisticsAddTask(StatisticsClient client, StatisticsItem item, Handler handler) {
        this.client = client;
        this.item = item;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground returns the Boolean from saveStatistics.
        handleResult((Boolean)o);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return saveStatistics();
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (result) {
        } else {
        }
    }

    protected Boolean saveStatistics(Void... params) {
        client.saveStatistic(item.name, item.begintime, item.endtime, item.remark, item.year, item.month, item.day, item.runtime, item.income, item.state);
        // With a handler the flag ends up false; without one it stays true. The method returns
        // true whenever saveStatistic returns without throwing.
        CustomPlanManager.enabled = true;

        if (handler != null) {
            CustomPlanManager.enabled = false;
            Message msg = Message.obtain();
            msg.what = 8;
            handler.sendMessage(msg);
        }

        return true;
    }
}
