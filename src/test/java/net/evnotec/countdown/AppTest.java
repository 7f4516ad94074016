/*
 * Base class for the app's Robolectric tests. Before each test it points AsyncTasks at a direct
 * executor. It then uses reflection to reset static fields across the app to fixed start values,
 * nulling singletons so they are rebuilt on first use. Subclasses use the static helpers to start
 * HomeActivity, save plans and records through the app's own classes, and advance the main
 * looper's clock. They also use them to read back views, the sound pool and text-to-speech output.
 */
package net.evnotec.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.StatisticsClient;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.widget.LSettingItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests. Robolectric keeps one class loader for all tests, so the app's static
 * state is put back to its start values before each test; AsyncTasks run at once on the caller.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStaticState() throws Exception {
        // Set before any activity is built, so tasks started during setup also run inline.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        set("net.evnotec.countdown.util.SharedPreferencesUtils", "preferences", null);
        set("net.evnotec.countdown.util.utils.MySoundPool", "instance", null);
        set("net.evnotec.countdown.util.utils.TimeHelper", "instance", null);
        set("net.evnotec.countdown.util.utils.ToastUtils", "toast", null);
        set("yzm.Ringwhl2cjrh.TtsHelper", "tts", null);
        // setAccessible allows a constructor that is not public to be called. CountDownPool gets a
        // fresh instance instead of null, unlike the singletons above.
        java.lang.reflect.Constructor<?> pool = Class.forName("net.evnotec.countdown.util.utils.CountDownPool").getDeclaredConstructor();
        pool.setAccessible(true);
        set("net.evnotec.countdown.util.utils.CountDownPool", "instance", pool.newInstance());
        set("net.evnotec.countdown.util.QuickStartBroadcastReceiver", "confirmPending", false);
        set("net.evnotec.countdown.util.CustomPlanManager", "enabled", true);
        set("net.evnotec.countdown.activity.HomeActivity", "lastQuickAction", 0);
        set("net.evnotec.countdown.activity.HomeActivity", "volumeKeyHandled", false);
        set("net.evnotec.countdown.activity.HomeActivity", "closeConfirmPending", false);
        set("net.evnotec.countdown.fragment.PlanListFragment", "currentPosition", 0);
        set("net.evnotec.countdown.keeplive.BootCompletedReceiver", "bootLaunched", false);
        set("net.evnotec.countdown.service.TimeSignalClock", "playing", false);
        set("net.evnotec.countdown.service.AlarmService", "alarmEnabled", false);
        // The CountDownSetting statics get explicit values rather than null; each test starts from
        // these unless it changes them.
        String setting = "net.evnotec.countdown.util.utils.CountDownSetting";
        set(setting, "timeRemind", 0);
        set(setting, "remindModel", 2);
        set(setting, "screenAlwaysOnValue", 0);
        set(setting, "closePlayTimerEndValue", 0);
        set(setting, "openPlayScheduleValue", 0);
        set(setting, "informVolume", 1.0f);
    }

    /**
     * Works only for static fields, since a null target in Field.set means the static case. A
     * wrong class or field name throws and fails setup. A value of the wrong type, or null on a
     * primitive field, throws IllegalArgumentException.
     */
    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static ActivityController<HomeActivity> startHome() {
        // setup() runs create, start, postCreate and resume and makes the window visible;
        // idle(100) then runs work posted during startup.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(100);
        return controller;
    }

    /** Runs the main looper's work for the given time, advancing the clock. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for background work (the database's Async forms) and the callbacks it posts. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 10 ms, about 2 s of real time. It returns quietly when time
        // runs out and leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Draining the main looper each round lets results that a background thread posted
            // back reach the UI, which done may be checking.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void savePlan(String name, long minutes, int step, int remindMode) {
        // Only the name, minutes, step and remind mode vary; the other arguments are the same
        // fixed zeros and empty string for every test plan.
        new MtimerTask(name, minutes, step, 0, "", 0, 0, 0, 0L, 0, 0, 0, 0, remindMode).save();
    }

    protected static void saveRecord(String plan, int y, int m, int d, String hhmm, long minutes, double income) {
        // Builds a four-digit year, two-digit month and day, the given hh:mm and seconds fixed at
        // 00, and uses it as both the begin and end value.
        String begin = String.format("%04d-%02d-%02d %s:00", y, m, d, hhmm);
        new StatisticsClient().saveStatistic(plan, begin, begin, "", y, m, d, minutes, income, 1);
    }

    protected static void tap(LSettingItem item) {
        // Clicks the item's root layout, the same path a user's tap takes, then runs 100 ms of
        // posted work.
        item.getmRootLayout().performClick();
        idle(100);
    }

    protected static boolean on(LSettingItem item) {
        // Reads the checked state from the item's rightswitch view rather than from any field of
        // LSettingItem.
        return ((CompoundButton) item.findViewById(R.id.rightswitch)).isChecked();
    }

    /** The non-empty texts under a view, each followed by "|". */
    protected static String texts(View v) {
        // Walks depth-first in child order, and an empty TextView adds nothing: a row holding 跑步,
        // an empty label and 30 gives 跑步|30|.
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The pool that MySoundPool plays through. */
    protected static ShadowSoundPool soundPool() {
        // Reads MySoundPool's private soundPool field by name, so renaming that field breaks this
        // helper at run time.
        return shadowOf((SoundPool) ReflectionHelpers.getField(MySoundPool.getInstance(), "soundPool"));
    }

    /** Lets the text-to-speech engine finish starting, then gives what it was last asked to say. */
    protected static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns null when the app never created a TextToSpeech.
        if (tts == null) return null;
        ShadowTextToSpeech shadow = shadowOf(tts);
        // Runs the app's init listener with SUCCESS, as a finished engine start would, before
        // reading the last text. This is skipped once something has been spoken, so later calls do
        // not run init again.
        if (shadow.getOnInitListener() != null && shadow.getLastSpokenText() == null) {
            shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return shadow.getLastSpokenText();
    }
}
