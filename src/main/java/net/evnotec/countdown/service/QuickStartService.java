/*
 * Controls a single quick countdown from volume-key intents. An extra "volumePlus" equal to
 * KEYCODE_VOLUME_UP, which is also the default when the extra is missing, cycles through start,
 * pause and resume according to the countdown's state. KEYCODE_VOLUME_DOWN destroys the countdown,
 * announces the stop and, when the automaticOpeningRemarkStop preference is 1, saves a statistics
 * record. The fields keep the countdown, its label, its duration and the start and stop times
 * across start requests. Duration and label come from the quickStartOne preference, and the remind
 * mode comes from quickStartMode.
 */
package net.evnotec.countdown.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.TimeUtils;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.utils.StatisticsItem;
import net.evnotec.countdown.util.utils.TimeHelper;

public class QuickStartService extends Service {
    /**
     * Null until the first start. After a stop it is destroyed but not set to null, so its
     * getState result picks the next up-key branch.
     */
    MyCountdown countdown;
    Context appContext;

    CustomPlanManager planManager;

    //快速倒计时的起止时间
    String startTime = "";
    String stopTime = "";

    /**
     * Set to the full length by applyDurationSetting and to 0 by onFinish.
     */
    long elapsedTime = 0;
    /**
     * Starts as the full length in milliseconds and is overwritten on each tick with the time
     * remaining. For example, a one-hour run reads 3,600,000 and then about 3,590,000 after ten
     * ticks.
     */
    long countdownDuration = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = MyApplication.getContext();
        this.planManager = new CustomPlanManager(appContext);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent == null) return super.onStartCommand(intent, flags, startId);

        // Any key code other than the two handled here does nothing.
        int key = intent.getIntExtra("volumePlus", KeyEvent.KEYCODE_VOLUME_UP);
        if(key == KeyEvent.KEYCODE_VOLUME_UP) { //开始、暂停、恢复
            // Stored here, although applyDurationSetting reads the same preference again on its
            // own.
            selectedDuration = SharedPreferencesUtils.getIntPreference(appContext, CountDownSetting.quickStartOne,0);

            // 0: 未开始, 1: 运行中, 2: 已暂停
            switch(countdown == null ? 0 : countdown.getState()){
                case 0:
                    startTime = TimeUtils.getFormattedNow();
                    // Runs before the announcement so the spoken label matches the chosen
                    // duration.
                    applyDurationSetting();
                    MySoundPool.getInstance().announceStart(countdownLabel);
                    startCountdown();
                    break;
                case 1:
                    pauseCountdown();
                    break;
                case 2:
                    resumeCountdown();
                    try{
                        TimeHelper.getInstance(getApplicationContext()).speak(countdownLabel + "已恢复");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        } else if(key == KeyEvent.KEYCODE_VOLUME_DOWN) { //结束
            stopTime = TimeUtils.getFormattedNow();

            // stopTime is recorded even when no countdown exists. In that case startTime may still
            // be empty when statistics are saved.
            if(countdown != null) countdown.destroy();

            try{
                TimeHelper.getInstance(getApplicationContext()).speak(countdownLabel + "已停止");
            }catch(Exception e){
                e.printStackTrace();
            }

            boolean automaticStop = SharedPreferencesUtils.getIntPreference(appContext, CountDownSetting.automaticOpeningRemarkStop,0) == 1;

            // Saving is off by default, because the preference defaults to 0.
            if(automaticStop) {
                saveStatistics();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    void resumeCountdown(){
        if(countdown.getState() != 2 || countdown == null) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resumes only on API 21 and up; below that, the call does nothing.
            countdown.resume();
        }
    }

    int selectedDuration = 0;
    int remindMode = 0;
    /**
     * The initial label matches the default one-hour branch of applyDurationSetting.
     */
    String countdownLabel = "一小时倒计时";

    void applyDurationSetting() {
        // Returns early while a countdown is running or paused, so its duration and label stay
        // unchanged.
        if (countdown != null && countdown.getState() != 0) return;

        remindMode = SharedPreferencesUtils.getIntPreference(appContext, CountDownSetting.quickStartMode, 0);

        // 0 gives 7,200,000 ms, 1 gives 5,400,000, 3 gives 45 min, 4 gives 30, 5 gives 15 and 6
        // gives 10. 2 and any other value fall to the default, for example 2 gives 60*60*1000 =
        // 3,600,000 ms.
        switch (SharedPreferencesUtils.getIntPreference(appContext, CountDownSetting.quickStartOne,0)) {
            case 0:
                countdownDuration = 2 * 60 * 60 * 1000;
                elapsedTime = 2 * 60 * 60 * 1000;
                countdownLabel = "二小时倒计时";
                break;
            case 1:
                countdownDuration = 90 * 60 * 1000;
                elapsedTime = 90 * 60 * 1000;
                countdownLabel = "九十分钟倒计时";
                break;
            case 3:
                countdownDuration = 45 * 60 * 1000;
                elapsedTime = 45 * 60 * 1000;
                countdownLabel = "四十五分钟倒计时";
                break;
            case 4:
                countdownDuration = 30 * 60 * 1000;
                elapsedTime = 30 * 60 * 1000;
                countdownLabel = "三十分钟倒计时";
                break;
            case 5:
                countdownDuration = 15 * 60 * 1000;
                elapsedTime = 15 * 60 * 1000;
                countdownLabel = "十五分钟倒计时";
                break;
            case 6:
                countdownDuration = 10 * 60 * 1000;
                elapsedTime = 10 * 60 * 1000;
                countdownLabel = "十分钟倒计时";
                break;
            default: //1h
                countdownDuration = 60 * 60 * 1000;
                elapsedTime = 60 * 60 * 1000;
                countdownLabel = "一小时倒计时";
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startCountdown() {
        // Destroys any previous countdown first, so two never tick at once.
        if(countdown != null) countdown.destroy();

        // Ticks every 1000 ms, starting from the length set by applyDurationSetting.
        countdown = new MyCountdown(countdownDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownDuration = millisUntilFinished;
            }
            @Override
            public void onFinish() {
                MySoundPool.getInstance().announceFinished(countdownLabel);
                elapsedTime = 0;
            }

            @Override
            public int getRemindMode() {
                return remindMode;
            }

            @Override
            public long getStepMillis() {
                // 1,800,000 ms, which is 30 minutes.
                return 1800000;
            }

            @Override
            public void refreshDisplay() { }
        }.start();
    }

    public void pauseCountdown() {
        // Does nothing when no countdown exists; otherwise it pauses and announces the pause.
        if(countdown == null) return;

        countdown.pause();
        try{
            TimeHelper.getInstance(getApplicationContext()).speak(countdownLabel + "已暂停");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    void saveStatistics() {
        // The year, month and day are read when the record is saved. The minutes are computed from
        // stopTime and startTime. The income comes from a float preference with a default of 0.0.
        StatisticsItem item = new StatisticsItem(countdownLabel, startTime, stopTime, "",
                TimeUtils.getYear(), TimeUtils.getMonth(), TimeUtils.getDay(),
                TimeUtils.getMinutesBetween(stopTime, startTime),
                net.evnotec.countdown.util.widget.SharedPreferencesUtils.getFloatPreference("quick_start_income_key", 0.0F), 0);

        this.planManager.addStatistics(item);
    }
}
