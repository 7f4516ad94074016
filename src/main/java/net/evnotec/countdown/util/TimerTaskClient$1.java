package net.evnotec.countdown.util;

import java.util.List;

import net.evnotec.countdown.util.planhelp.Alert;
import net.evnotec.countdown.util.planhelp.MtimerTask;

import org.litepal.crud.callback.SaveCallback;

class TimerTaskClient$1 implements SaveCallback {
    MtimerTask task;
    List alerts;

    /**
     * Runs after the task save, whatever success is. It stamps each alert with the task's id and
     * saves it.
     */
    @Override public void onFinish(boolean success) {
        long taskId = task.get_Id();
        for (int i = 0; i < alerts.size(); i++) {
            ((Alert) alerts.get(i)).setAlertNO(taskId);
            ((Alert) alerts.get(i)).save();
        }
    }
}
