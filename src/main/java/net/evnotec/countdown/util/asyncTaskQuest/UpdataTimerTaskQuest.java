/*
 * Saves an edited MtimerTask under the given task id through TimerTaskClient on a worker thread.
 * Afterwards it tells the UpdataRecy listener, on the UI thread, which list position changed.
 */
package net.evnotec.countdown.util.asyncTaskQuest;

import android.os.AsyncTask;

import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.util.TimerTaskClient;
import net.evnotec.countdown.util.planhelp.MtimerTask;

public class UpdataTimerTaskQuest extends AsyncTask {
    private int position;
    private MtimerTask timerTask;
    /**
     * This is boxed from the long constructor argument, so it is never null here.
     */
    private Long taskId;
    private TimerTaskClient timerTaskClient;
    private PlanListFragment.UpdataRecy updateListener;

    public UpdataTimerTaskQuest(MtimerTask timerTask, long taskId, TimerTaskClient timerTaskClient, PlanListFragment.UpdataRecy updateListener, int position) {
        this.timerTask = timerTask;
        this.taskId = taskId;
        this.timerTaskClient = timerTaskClient;
        this.updateListener = updateListener;
        this.position = position;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // This runs only after updateTask has returned, and updateListener must be non-null.
        updateListener.onItemChanged(position);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        timerTaskClient.updateTask(timerTask,taskId);
        return null;
    }
}
