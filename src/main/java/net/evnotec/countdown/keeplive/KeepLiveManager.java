/*
 * Arranges short keep-alive wakeups. scheduleKeepLiveJob queues a one-shot job for
 * JobSchedulerService. startMessengerService gives that service a Messenger backed by
 * IncomingMessageHandler. When the service reports a job start (what 0), the handler acquires a
 * partial wake lock and posts what 2 for one second later, which releases it. cancelKeepLiveJobs
 * removes every job this app has scheduled. The wakeLock field is the only state shared between
 * acquiring and releasing.
 */
package net.evnotec.countdown.keeplive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;

import java.lang.ref.WeakReference;

public class KeepLiveManager {

    /**
     * Per instance, so a new manager starts again at 0. Scheduling an id the system already holds
     * replaces that job.
     */
    private int jobIdCounter = 0;

    private PowerManager.WakeLock wakeLock = null;

    private ComponentName jobComponent = null;

    private IncomingMessageHandler messageHandler = null;
    private Context context;

    public KeepLiveManager(Context context) {
        // The no-arg Handler binds to the calling thread's looper, so the constructor must run on
        // a thread that has one, such as the main thread.
        messageHandler = new IncomingMessageHandler(this);
        jobComponent = new ComponentName(context,JobSchedulerService.class);
        this.context = context;
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the manager alive.
     * Once the manager has been collected, messages are dropped.
     */
    private static class IncomingMessageHandler extends Handler {
        private WeakReference<KeepLiveManager> managerRef;
        public IncomingMessageHandler(KeepLiveManager manager) {
            super();
            managerRef = new WeakReference<KeepLiveManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            KeepLiveManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // The base Handler.handleMessage does nothing, so this call has no effect on the
            // switch below.
            super.handleMessage(msg);
            if ( manager == null ) {
                return;
            }
            // A stop report (what 1) and any other code fall through to the default case and are
            // ignored.
            switch (msg.what) {
                // 作业开始：获取CPU锁，1秒后释放
                case 0: {
                    manager.acquireWakeLock();
                    // The handler posts this release message to itself; it is not sent by the
                    // service.
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                }
                case 2: {
                    manager.releaseWakeLock();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 打开CPU锁，保证CPU保持工作状态
     */
    private void acquireWakeLock() {
        // A lock is created only when none is stored. If a second start arrives within the second,
        // nothing new is acquired, the first pending release ends the shared lock and the later
        // release finds the field null.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may stay off. The tag is
            // the class's canonical name.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放CPU锁，让CPU可以执行休眠操作
     */
    private void releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is not held, which throws. Clearing the
        // field lets the next acquire create a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 启动提供消息服务的服务，也就是触发客户端接收激活作业的消息
     */
    public void startMessengerService() {
        // Starts JobSchedulerService as a started service only to deliver the Messenger. This must
        // happen before a job runs, or that job's start event is lost.
        Intent service = new Intent(context, JobSchedulerService.class);
        service.putExtra("countdown.evnotec.net.tatanscountdown.MESSENGER_INTENT_KEY", new Messenger(messageHandler));
        context.startService(service);
    }

    /**
     * 调用系统方法，创建JobScheduler作业，实现规律性保活
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void scheduleKeepLiveJob() {
        // Post-increment, so the first job gets id 0 and the next gets id 1.
        JobInfo.Builder builder = new JobInfo.Builder(jobIdCounter++, jobComponent);
        builder.setRequiresCharging(false); // 是否在充电下执行
        builder.setRequiresDeviceIdle(false); // 是否在空闲下执行
        // Together with the deadline below, the job runs between 2 and 3 seconds after scheduling,
        // and only once.
        builder.setMinimumLatency(2000); // 最早执行时间
        builder.setOverrideDeadline(3000); // 最迟执行时间

        // A persisted job requires the RECEIVE_BOOT_COMPLETED permission; without it, schedule
        // throws.
        builder.setPersisted(true); //设备重启后作业仍然保留

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.schedule(builder.build());
    }

    /**
     * 取消服务中设置的所有作业
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void cancelKeepLiveJobs() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels all jobs scheduled by this app, not only those made by this manager.
        jobScheduler.cancelAll();
    }
}
