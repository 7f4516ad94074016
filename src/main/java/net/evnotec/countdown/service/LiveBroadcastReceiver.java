/*
 * Handles screen-on and screen-off broadcasts for a HomeActivity. Screen off starts the keep-alive
 * steps: an optional lock-screen activity, LiveActivity, a JobScheduler job and the AlarmService
 * chain. Screen on clears the alarm flag, speaks the first remaining countdown text if there is
 * one, and cancels the jobs.
 */
package net.evnotec.countdown.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.activity.LiveActivity;
import net.evnotec.countdown.activity.ScreenLockActivity;
import net.evnotec.countdown.keeplive.KeepLiveManager;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.TimeHelper;

/**
 * 监听系统亮屏和锁屏操作
 */

public class LiveBroadcastReceiver extends BroadcastReceiver {

    private HomeActivity activity;
    /**
     * Read once in the constructor, so the activity's manager must already exist when this
     * receiver is built.
     */
    private KeepLiveManager keepLiveManager;

    public LiveBroadcastReceiver(HomeActivity activity) {
        super();
        this.activity = activity;
        keepLiveManager =this.activity.getKeepLiveManager();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // Only stops the next re-arm. One alarm that is already set may still fire once.
                AlarmService.alarmEnabled = false;
                if(!CountDownPool.getInstance().isEmpty())
                    TimeHelper.getInstance(context).speak(CountDownPool.getInstance().getFirstRemainingText());
                // Cancels every job this app scheduled.
                keepLiveManager.cancelKeepLiveJobs();
                break;
            case Intent.ACTION_SCREEN_OFF:
                // The lock screen opens only when the pool has a remaining text and the
                // "open_screen" preference is 1. With the default of 0, it stays off.
                if(CountDownPool.getInstance().getFirstRemainingText()!=null && SharedPreferencesUtils.getIntPreference(context, "open_screen", 0) == 1) {
                    Intent lockScreenIntent=new Intent(context, ScreenLockActivity.class);
                    lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lockScreenIntent);
                }
                // LiveActivity starts on every screen off, whatever the preference says.
                Intent liveIntent =new Intent(context, LiveActivity.class);
                liveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(liveIntent);
                keepLiveManager.scheduleKeepLiveJob();

                Intent alarmIntent =new Intent(context, AlarmService.class);
                // The flag is set before startService so the first onStartCommand sees it as true.
                // AlarmService also requires PlanListFragment.currentPosition above 0.
                AlarmService.alarmEnabled = true;
                context.startService(alarmIntent);
                break;
            default:
                break;
        }
    }
}
