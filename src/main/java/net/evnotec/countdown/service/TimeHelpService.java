/*
 * Re-arms the daily time-signal alarm after an announcement has played. The start intent carries
 * "CLOCK", an hour of day as a decimal string. onStartCommand turns it into the next matching
 * wall-clock time in GMT+8. Ten seconds later it registers an alarm that broadcasts
 * android.intent.action.TIME_SIGNAL_CLOCK with the same string. TimeSignalClock starts this
 * service after each announcement, so the two keep one alarm per configured time going day after
 * day.
 */
package net.evnotec.countdown.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.TimeZone;

import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.utils.MySoundPool;

//额外的服务，延迟10秒后为整点报时广播接收器重新设置闹钟
public class TimeHelpService extends Service {
    AlarmManager alarmManager;
    MySoundPool soundPool;
    AssetManager assets;

    @Override public void onCreate() {
        super.onCreate();
        alarmManager =
            (AlarmManager) MyApplication.getContext().getSystemService(ALARM_SERVICE);
        soundPool = MySoundPool.getInstance();
        assets = getAssets();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        final Calendar cal = Calendar.getInstance();
        // The intent is null when the system restarts the service without redelivering one, and
        // then nothing is scheduled.
        if (intent != null) {
            String timeStr = intent.getStringExtra("CLOCK");
            // The string must parse as a number or this throws. Example: "8.5" gives totalMinute
            // 510, so the hour set below is 8 and the minute 30.
            float totalMinute = Float.parseFloat(timeStr) * 60;
            long now = System.currentTimeMillis();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The zone is set after the current instant, so the fields set next are read as GMT+8
            // wall-clock time, not device time.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            //设置开始时间
            cal.set(Calendar.HOUR_OF_DAY, (int) (totalMinute / 60));
            cal.set(Calendar.MINUTE, (int) (totalMinute % 60));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // If today's slot has passed, the alarm moves to tomorrow; at 9:00 a slot of 8:30
            // fires the next day.
            if (now > cal.getTimeInMillis()) {
                cal.add(Calendar.DATE, 1);
            }
            final Intent myIntent = new Intent("android.intent.action.TIME_SIGNAL_CLOCK");
            myIntent.putExtra("CLOCK", timeStr);
            // totalMinute is the request code, so each time of day gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT only refreshes the extra of the matching one.
            final PendingIntent pendingIntent =
                PendingIntent.getBroadcast(MyApplication.getContext(), (int) totalMinute,
                    myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    // API 24 and up use an alarm-clock alarm, API 23 a 1000 ms window from the
                    // target, and older versions an exact RTC_WAKEUP alarm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AlarmManager.AlarmClockInfo alarmInfo =
                            new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), null);
                        alarmManager.setAlarmClock(alarmInfo, pendingIntent);//以闹钟方式设置触发时间，到点发送整点报时广播
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                                1000, pendingIntent);
                        } else {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                                pendingIntent);
                        }
                    }
                }
            }, 10000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
