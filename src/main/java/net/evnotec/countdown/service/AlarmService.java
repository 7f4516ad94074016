/*
 * Keeps an alarm chain going. Each start, while alarmEnabled is true and
 * PlanListFragment.currentPosition is above 0, it sets an alarm 12 seconds ahead whose
 * PendingIntent starts this same service again. The chain stops at the first start where either
 * condition fails. The alarm API used depends on the Android version.
 */
package net.evnotec.countdown.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.util.MyApplication;

public class AlarmService extends Service {

    /**
     * Incremented for every alarm so each PendingIntent is distinct. It restarts at 0 whenever the
     * service object is recreated.
     */
    int requestCode = 0;

    /**
     * Static flag shared with LiveBroadcastReceiver, which sets it true on screen off and false on
     * screen on.
     */
    public static boolean alarmEnabled = false;

    AlarmManager alarmManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start. Clearing the flag does not cancel an alarm already set, but that
        // alarm's start finds the flag false and does not re-arm.
        if(alarmEnabled && PlanListFragment.currentPosition>0) {
            Intent restartIntent = new Intent(this, AlarmService.class);
            if (alarmManager == null) alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(MyApplication.getContext(), requestCode++, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Wall-clock time, so a start at 10:00:00.000 sets the alarm for 10:00:12.000.
            long alarmTime = System.currentTimeMillis() + 12000;

            // API 24 and up use setAlarmClock with no show intent. API 23 uses setExact with
            // RTC_WAKEUP. Older versions use set, which the system may deliver late from API 19
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarmTime, null);
                alarmManager.setAlarmClock(info, pendingIntent);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            else alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
