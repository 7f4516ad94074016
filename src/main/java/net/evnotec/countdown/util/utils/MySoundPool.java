/*
 * Keeps a single SoundPool for the app's short clips and decides, per reminder mode, whether an
 * ending is marked by vibration, a tone, speech or a mix of them. playSound finds a clip by its
 * res/raw name on first use and starts loading it. Loading finishes later, so a request made in
 * the meantime is parked in pendingIndex and played from onClipLoaded. All pool state is changed
 * under the instance lock, and delayed speech is posted to the main looper so it follows the tone.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import net.evnotec.countdown.util.MyApplication;

/**
 * 提示音和语音播报
 *
 * Sounds are the res/raw clips, played through one SoundPool at CountDownSetting.informVolume
 * (0-1). Spoken words go through TimeHelper. The pool is built on first use and again after
 * release, so a reference kept by an adapter or a service stays usable.
 */
public class MySoundPool {
    private static final String TAG = "MySoundPool";

    /**
     * playSound's index is the position in this table: 0-24 are the time clips from 9:00 to 21:00
     * in half-hour steps (the order of the time assistant's items), 25 is the warning tone.
     */
    private static final String[] CLIP_NAMES = {
            "_9", "_9_30", "_10", "_10_30", "_11", "_11_30", "_12", "_12_30", "_13", "_13_30",
            "_14", "_14_30", "_15", "_15_30", "_16", "_16_30", "_17", "_17_30", "_18", "_18_30",
            "_19", "_19_30", "_20", "_20_30", "_21", "time_to_remind"};
    private static final int WARNING_TONE = 25;//提示音
    /**
     * The spoken words wait this long after a tone, so the two do not overlap.
     */
    private static final long SPEAK_DELAY = 1000;

    private static MySoundPool instance;

    private SoundPool soundPool;
    private int[] soundIds = new int[CLIP_NAMES.length];//SoundPool的id，0为没有这个声音
    private boolean[] loaded = new boolean[CLIP_NAMES.length];
    private int pendingIndex = -1;//加载完成后再播放的声音
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MySoundPool() {
        buildPool();
    }

    /**
     * Creates the instance lazily; the second check inside the lock stops two threads that both
     * saw null from building two pools.
     */
    public static MySoundPool getInstance() {
        if (instance == null) {
            synchronized (MySoundPool.class) {
                if (instance == null) {
                    instance = new MySoundPool();
                }
            }
        }
        return instance;
    }

    /**
     * 创建SoundPool；声音在第一次播放时才加载，加载是异步的
     */
    private synchronized void buildPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // At most two clips sound at the same time.
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                onClipLoaded(pool, sampleId, status);
            }
        });
        // Ids from a released pool mean nothing in the new one, so every clip is marked unloaded
        // and will be looked up and loaded again.
        for (int i = 0; i < CLIP_NAMES.length; i++) {
            loaded[i] = false;
            soundIds[i] = 0;
        }
    }

    private synchronized void onClipLoaded(SoundPool pool, int sampleId, int status) {
        // Ignores callbacks from a pool that has already been released and replaced.
        if (pool != soundPool) return;
        for (int i = 0; i < soundIds.length; i++) {
            if (soundIds[i] == sampleId) {
                // Status 0 means the load succeeded.
                loaded[i] = status == 0;
                // A sound asked for before its clip was ready plays now.
                if (i == pendingIndex) {
                    pendingIndex = -1;
                    if (loaded[i]) play(i);
                }
            }
        }
    }

    /**
     * 释放声音资源，之后再播放时重新加载
     */
    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // The waiting request is dropped, so a clip still loading when the pool is released never
        // plays.
        pendingIndex = -1;
    }

    /**
     * 播放一个声音
     *
     * @param index CLIP_NAMES中的位置
     * @return false when there is no such clip
     */
    public synchronized boolean playSound(int index) {
        if (index < 0 || index >= CLIP_NAMES.length) return false;
        if (soundPool == null) buildPool();
        // An id of 0 means the clip has not been loaded into the current pool yet.
        if (soundIds[index] == 0) {
            Context context = MyApplication.getContext();
            // A clip missing from res/raw has no id and is not played.
            int resId = context.getResources().getIdentifier(CLIP_NAMES[index], "raw", context.getPackageName());
            if (resId == 0) return false;
            soundIds[index] = soundPool.load(context, resId, 1);
        }
        if (loaded[index]) {
            play(index);
        } else {
            // Only one request can wait. Asking for a second unloaded clip before the first
            // finishes loading replaces the first, which then loads but stays silent. The method
            // returns true even though nothing has played yet.
            pendingIndex = index;
        }
        return true;
    }

    private void play(int index) {
        float volume = getVolume();
        // Plays at the same volume on both channels, with priority 1, no loop and normal rate.
        soundPool.play(soundIds[index], volume, volume, 1, 0, 1.0f);
    }

    /**
     * 播放提示音；没有提示音文件时用系统的提示音
     */
    public void playWarningTone() {
        if (playSound(WARNING_TONE)) return;
        try {
            // ToneGenerator takes a volume from 0 to 100, so a setting of 0.6 becomes 60.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, (int) (getVolume() * 100));
            tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
        } catch (RuntimeException e) {
            Log.w(TAG, "playWarningTone: " + e.getMessage());
        }
    }

    /**
     * 播报倒计时开始
     *
     * @param label 倒计时的名字，如“一小时倒计时”
     */
    public void announceStart(String label) {
        speak(label + "已开始");
    }

    /**
     * 列表中的倒计时结束：按提示模式(CountDownSetting.remindModel)震动、播放提示音和播报。
     * 0 仅震动，1 仅提示音，2 播报和提示音，3 震动和提示音，4 震动、提示音和播报，5 仅播报
     *
     * @param name  倒计时的名字
     * @param times 播报的次数
     */
    public void announceEnd(String name, int times) {
        int mode = CountDownSetting.remindModel;
        if (mode == 0 || mode == 3 || mode == 4) {
            Vibrator vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(1000);
        }
        // Modes 1 to 4 include the tone; mode 5 only speaks and mode 0 only vibrates.
        boolean withTone = mode >= 1 && mode <= 4;
        if (withTone) {
            playWarningTone();
        }
        if (mode == 2 || mode == 4 || mode == 5) {
            StringBuilder text = new StringBuilder();
            // At least one announcement is made even when times is 0 or negative; with name A and
            // times 2 the text is A已结束，A已结束.
            for (int i = 0; i < Math.max(times, 1); i++) {
                if (i > 0) text.append("，");
                text.append(name).append("已结束");
            }
            // Speech waits SPEAK_DELAY only when a tone was played; otherwise it is posted with no
            // delay.
            speakLater(text.toString(), withTone ? SPEAK_DELAY : 0);
        }
    }

    /**
     * 快捷倒计时结束：总是播放提示音并播报，因为它没有页面可看
     *
     * @param label 倒计时的名字
     */
    public void announceFinished(String label) {
        playWarningTone();
        speakLater(label + "已结束", SPEAK_DELAY);
    }

    private void speakLater(final String text, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speak(text);
            }
        }, delay);
    }

    private void speak(String text) {
        TimeHelper.getInstance(MyApplication.getContext()).speak(text);
    }

    /**
     * 通知音量，0-1
     */
    static float getVolume() {
        // Clamped so an out-of-range setting never reaches SoundPool, ToneGenerator or
        // TextToSpeech: 1.5 gives 1 and -0.2 gives 0.
        float volume = CountDownSetting.informVolume;
        if (volume < 0f) return 0f;
        if (volume > 1f) return 1f;
        return volume;
    }
}
