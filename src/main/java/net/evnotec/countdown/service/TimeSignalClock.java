/*
 * Plays the spoken time signal when the alarm broadcast arrives, then hands the same time string
 * to TimeHelpService so the next alarm gets set. onReceive reads the "CLOCK" hour string and
 * builds raw resource names from it. It queues an optional warning tone and then the time clip in
 * a MediaManager and starts playback. A static flag blocks further announcements for ten seconds.
 * SignalPlayer is a step runner that walks the clock's step field through a fixed three-sound
 * sequence.
 */
package net.evnotec.countdown.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.baidu.mobstat.StatService;

import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.utils.MediaManager;
import net.evnotec.countdown.util.utils.MySoundPool;

/**
 * 整点时间提醒广播接收器
 */
public class TimeSignalClock extends BroadcastReceiver {

    /**
     * Static because the system creates a new receiver for each broadcast; the flag lives as long
     * as the process.
     */
    private static boolean playing = false; //防止10秒内重复播报

    int step;

    private final long timeoutMillis = 180000L;//3分钟

    @Override public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("android.intent.action.TIME_SIGNAL_CLOCK")) {
            // A second broadcast within the ten seconds is dropped without playing or re-arming
            // the alarm.
            if (playing) return;
            StatService.start(context);//集成统计SDK
            playing = true;
            String timeStr = intent.getStringExtra("CLOCK");
            double time = Double.parseDouble(timeStr);
            // For "8.5", time*60 is 510, so hour is 8 and minute is 30.
            int hour = (int) (time * 60 / 60);
            int minute = (int) (time * 60 % 60);
            MediaManager mediaManager = new MediaManager();
            mediaManager.initPlayer(context);
            if (SharedPreferencesUtils.getIntPreference(context,"add_warning_tone",0)==1) {
                mediaManager.enqueue(getRawResourceUri(context, "time_to_remind"));
            }

            try {
                // Only whether minute is zero matters here: any other minute selects the
                // "_<hour>_30" clip, so "8.25" also plays "_8_30".
                if (minute != 0) {
                    mediaManager.enqueue(getRawResourceUri(context, "_" + hour + "_30"));//整点一字不差的播报
                } else {
                    mediaManager.enqueue(getRawResourceUri(context, "_" + hour));//整点一字不差的播报
                }
                mediaManager.playNext(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Started even when playback threw, so the alarm for this time is still set again.
            Intent serIntent = new Intent(context, TimeHelpService.class);
            serIntent.putExtra("CLOCK", timeStr);
            context.startService(serIntent);
            // The handler is bound to the main thread, where onReceive runs, and clears the flag
            // after 10000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    playing = false;
                }
            }, 10000);
            //十秒钟后解除
        } else if (intent.getAction().equals("android.intent.action.KEEP_WAKE_UP")) {
            //保持唤醒的广播不做处理
        }
    }

    /**
     * getIdentifier returns 0 when no raw resource has that name.
     */
    public int getRawResourceId(String resName) {
        return MyApplication.getContext()
            .getResources()
            .getIdentifier(resName, "raw", MyApplication.getContext().getPackageName());
    }

    public Uri getRawResourceUri(Context context, String resName) {
        return Uri.parse(
            "android.resource://" + context.getPackageName() + "/" + getRawResourceId(resName));
    }

    static class SignalPlayer implements Runnable {
        ScheduledThreadPoolExecutor executor;
        TimeSignalClock clock;
        int soundId;
        int withTone;
        MySoundPool soundPool;

        @Override public void run() {
            // Each run advances step by one. Step 0 plays sound 25 and step 1 plays soundId. Step
            // 2 plays sound 24 when withTone is nonzero and then falls into default, which resets
            // step and shuts the executor down. The trailing increment then leaves step at 1.
            switch (clock.step) {
                case 0:
                    soundPool.playSound(25);
                    break;
                case 1:
                    soundPool.playSound(soundId);
                    break;
                case 2:
                    if (withTone != 0) soundPool.playSound(24);
                default:
                    clock.step = 0;
                    executor.shutdownNow();
                    break;
            }
            ++clock.step;
        }
    }
}
