/*
 * Deletes and updates MtimerTask rows and deletes Alert rows through LitePal. Each returns true
 * only when at least one row was affected. The two task methods return false without touching the
 * database when LitePal returns no database; deleteAlert has no such check. SaveAlertsCallback
 * links a list of alerts to a saved task.
 */
package net.evnotec.countdown.util;

import android.content.ContentValues;

import java.util.List;

import net.evnotec.countdown.util.planhelp.Alert;
import net.evnotec.countdown.util.planhelp.MtimerTask;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.SaveCallback;

public class TimerTaskClient {
    private String tag = "TAG";

    public boolean isDatabaseReady() {
        return (LitePal.getDatabase() != null);
    }

    public boolean deleteTask(long timerId) {
        if (!isDatabaseReady()) {
            return false;
        }
        return DataSupport.delete(MtimerTask.class, timerId) > 0;
    }

    public boolean updateTask(MtimerTask task, long timerTaskId) {
        if (!isDatabaseReady()) {
            return false;
        }
        // DataSupport.update uses these keys as column names, so renaming a field of MtimerTask
        // means changing its key here. Columns not listed keep their stored values.
        ContentValues values = new ContentValues();
        values.put("timerTaskName", task.getTimerTaskName());
        values.put("timerTaskTime", task.getTimerTaskTime());
        values.put("addorReducemin", task.getAddorReducemin());
        values.put("locationId", task.getLocationId());
        values.put("timerTaskRemark", task.getRemark());
        values.put("timerTaskBeginVolume", task.getTimerTaskBeginVolume());
        values.put("timerTaskEndVolume", task.getTimerTaskEndVolume());
        values.put("timerTaskVolume", task.getTimerTaskVolume());
        values.put("timerTaskNo", task.getTimerTaskNo());
        values.put("timerTaskCountDownWay", task.getTimerTaskCountDownWay());
        values.put("timerTaskRecordDisplayStatistics",
            task.getTimerTaskRecordDisplayStatistics());
        values.put("timerTaskDefaultNum", task.getTimerTaskDefaultNum());
        values.put("timerTaskMakeTimeSpeak", task.getTimerTaskMakeTimeSpeak());
        values.put("remindMode", task.getRemindMode());
        // Updates the row whose id is timerTaskId; the task argument's own id is not used.
        return DataSupport.update(MtimerTask.class, values, timerTaskId) > 0;
    }

    public boolean deleteAlert(long alertId) {
        return DataSupport.delete(Alert.class, alertId) > 0;
    }

    static class SaveAlertsCallback implements SaveCallback {
        MtimerTask task;
        List<Alert> alerts;

        /**
         * Reads the task id once, so the task must already have its id when this runs. It then
         * sets that id as each alert's alertNO and saves each alert in its own call.
         */
        @Override public void onFinish(boolean success) {
            long taskId = task.get_Id();
            for (int i = 0; i < alerts.size(); i++) {
                alerts.get(i).setAlertNO(taskId);
                alerts.get(i).save();
            }
        }
    }
}
