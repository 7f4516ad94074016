/*
 * Runs as a foreground service and plays reminders. Each start whose intent carries a non-empty
 * "remark" waits one second, then calls playAlert. For remindModel 2, 4 or any value outside 0 to
 * 4, it also speaks the remark through TimeHelper. onCreate builds the foreground notification,
 * with a channel on API 26 and up. CountDownSetting.remindModel is read when the delayed task
 * runs, not when the start request arrives.
 */
package net.evnotec.countdown.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.utils.TimeHelper;
import net.evnotec.countdown.util.utils.ToastUtils;

/**
 * Foreground service. It plays the alert chosen by CountDownSetting.remindModel and, in some
 * modes, speaks the remark from the start intent.
 */
public class DeskService extends Service {
    /**
     * Shared singleton, fetched again in playAlert if it is null.
     */
    private MySoundPool soundPool;
    private Vibrator vibrator;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.soundPool=MySoundPool.getInstance();
        vibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // From API 26 a notification needs a channel. Creating channel "1" again on every onCreate
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentText("晨星倒计时正在运行");
            builder.setContentTitle("晨星倒计时");
            builder.setChannelId("1");
            startForeground(1, builder.build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Uses the same notification id 1 as the channel branch.
            startForeground(1, new Notification.Builder(MyApplication.getContext())
                    .setAutoCancel(false)
                    .setContentTitle("正在运行")
                    .setSmallIcon(R.drawable.lefticon)
                    .setWhen(System.currentTimeMillis())
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a killed sticky service. That case only
        // shows a toast.
        if (intent == null) {
            ToastUtils.showToast("出现未知错误0x0041", Toast.LENGTH_LONG);
            return super.onStartCommand(intent, flags, startId);
        }

        final String remark=intent.getStringExtra("remark");
        // A null or empty remark skips everything, so no alert plays either.
        if(!TextUtils.isEmpty(remark)){
            // onStartCommand runs on the main thread, so the delayed task also runs there.
            Handler handler=new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playAlert();

                        // Modes 0, 1 and 3 end after the alert. Modes 2 and 4 go on to speech. An
                        // unlisted mode such as 5 plays nothing in playAlert but still speaks.
                        if (CountDownSetting.remindModel == 0 || CountDownSetting.remindModel == 1 || CountDownSetting.remindModel == 3) {
                            return;
                        }

                        TimeHelper.getInstance(getApplicationContext()).speak(remark);
                    } catch (Exception e) {
                        // An exception from playAlert skips the speech as well, because both share
                        // this try.
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Mode 0 vibrates for 1000 ms, modes 1 and 2 play the tone, and modes 3 and 4 do both. Within
     * each pair, the only difference is whether the remark is spoken afterward.
     */
    void playAlert() {
        // Fetches the singleton again if the field is null before the switch uses it.
        if (this.soundPool == null) this.soundPool = MySoundPool.getInstance();
        switch (CountDownSetting.remindModel) {
            case 0:
                vibrator.vibrate(1000);
                break;
            case 1:
                soundPool.playWarningTone();
                break;
            case 2:
                soundPool.playWarningTone();
                break;
            case 3:
                vibrator.vibrate(1000);
                soundPool.playWarningTone();
                break;
            case 4:
                vibrator.vibrate(1000);
                soundPool.playWarningTone();
                break;
        }
    }
}
