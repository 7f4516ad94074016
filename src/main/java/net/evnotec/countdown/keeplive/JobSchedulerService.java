/*
 * Reports job start and stop events to a client over a Messenger. The client passes the Messenger
 * in the start intent of a plain startService call, and onStartCommand stores it. Afterward,
 * onStartJob sends what 0 and onStopJob sends what 1, each with the job id as obj. Jobs that run
 * before any Messenger arrives send nothing.
 */
package net.evnotec.countdown.keeplive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    /**
     * Null until onStartCommand receives an intent carrying the extra.
     */
    Messenger clientMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The key must match the one KeepLiveManager.startMessengerService uses. A missing
            // extra sets the field to null.
            clientMessenger = intent.getParcelableExtra("countdown.evnotec.net.tatanscountdown.MESSENGER_INTENT_KEY");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // 0: 作业开始
        sendMessageToClient(0, params.getJobId());
        // Returning false tells the system no work continues on another thread, so the job ends as
        // soon as this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // 1: 作业停止
        sendMessageToClient(1, params.getJobId());
        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }

    private void sendMessageToClient(int what, Object obj) {
        if(clientMessenger == null)return;
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        try {
            clientMessenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
