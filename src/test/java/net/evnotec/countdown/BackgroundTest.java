package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.Vibrator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.activity.LiveActivity;
import net.evnotec.countdown.activity.ScreenLockActivity;
import net.evnotec.countdown.keeplive.JobSchedulerService;
import net.evnotec.countdown.service.AlarmService;
import net.evnotec.countdown.service.DeskService;
import net.evnotec.countdown.service.QuickStartService;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.MySoundPool;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Quick start, the lock-screen page and the background parts. */
public class BackgroundTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void volumeKeysStartPauseResumeAndCloseTheChosenPlan() {
        plan("跑步", 30);
        plan("读书", 20);
        pref("begin_quick_start", 1);
        pref(CountDownSetting.quickStartWhich, 1);
        HomeActivity home = startHome().get();
        MyCountdown countdown = home.getCountdown(1);

        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, countdown.getState());
        assertEquals("取消", startButton(home, 1).getText().toString());
        assertEquals(0, home.getCountdown(0).getState());
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, countdown.getState());
        assertEquals("倒计时已暂停", lastSpoken());
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, countdown.getState());
        assertEquals("倒计时恢复", lastSpoken());

        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, countdown.getState());
        assertEquals("请长按再次确认关闭倒计时", lastSpoken());
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, countdown.getState());
        assertEquals("开始", startButton(home, 1).getText().toString());
    }

    @Test
    public void quickStartInTheAppNeedsTheSwitchAPlanAndAConfirmationWithinFiveSeconds() {
        HomeActivity home = startHome().get();
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(ShadowToast.getTextOfLatestToast());
        pref("begin_quick_start", 1);
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("当前计列表中无倒计时选项，请添加后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeKeysDriveTheQuickCountdownService() {
        pref("begin_quick_start", 1);
        pref(CountDownSetting.quickStartOne, 4);
        pref(CountDownSetting.automaticOpeningRemarkStop, 1);
        QuickStartService service = Robolectric.setupService(QuickStartService.class);

        assertTrue(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP));
        MyCountdown countdown = CountDownPool.getInstance().getFirst();
        assertEquals(30, countdown.getTaskTime());
        assertEquals(1, countdown.getState());
        assertEquals("三十分钟倒计时已开始", lastSpoken());
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, countdown.getState());
        assertEquals("三十分钟倒计时已暂停", lastSpoken());
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, countdown.getState());
        assertEquals("三十分钟倒计时已恢复", lastSpoken());

        assertFalse(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("请长按再次确认关闭倒计时", lastSpoken());
        assertTrue(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("三十分钟倒计时已停止", lastSpoken());
        assertNull(CountDownPool.getInstance().getFirst());
        List<Statistics> records = DataSupport.findAll(Statistics.class);
        assertEquals(1, records.size());
        assertEquals("三十分钟倒计时", records.get(0).getPlanNeme());
    }

    @Test
    public void screenOffOpensTheLockScreenPageOnTheFirstRunningCountdown() {
        plan("跑步", 1);
        plan("读书", 3);
        pref("open_screen", 1);
        HomeActivity home = startHome().get();
        startButton(home, 0).performClick();
        startButton(home, 1).performClick();

        screen(Intent.ACTION_SCREEN_OFF);
        Intent start = started(ScreenLockActivity.class);
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, start).setup().get();
        TextView time = page.findViewById(R.id.time_screen_lock_text_view);
        Button add = page.findViewById(R.id.btn_add_time_screen_lock);
        Button reduce = page.findViewById(R.id.btn_reduce_time_screen_lock);
        Button begin = page.findViewById(R.id.btn_begin_time_screen_lock);
        idle(2000);
        assertEquals("00:00:57", time.getText().toString());
        assertEquals("增加5分钟", add.getText().toString());
        assertFalse(reduce.isEnabled());

        add.performClick();
        assertEquals("00:05:57", time.getText().toString());
        assertTrue(reduce.isEnabled());
        reduce.performClick();
        assertEquals("00:00:57", time.getText().toString());
        begin.performClick();
        assertEquals("继续", begin.getText().toString());
        idle(5000);
        assertEquals("00:00:57", time.getText().toString());
        begin.performClick();
        assertEquals("暂停", begin.getText().toString());
        idle(2000);
        assertEquals("00:00:55", time.getText().toString());

        idle(56000);
        assertEquals(0, home.getCountdown(0).getState());
        assertFalse(page.isFinishing());
        idle(1000);
        assertEquals("00:01:53", time.getText().toString());
        page.findViewById(R.id.btn_cancel_screen_lock).performClick();
        idle(100);
        assertEquals(0, home.getCountdown(1).getState());
        assertTrue(page.isFinishing());
    }

    @Test
    public void screenOffKeepsTheAppAliveUntilScreenOn() throws Exception {
        plan("跑步", 30);
        HomeActivity home = startHome().get();
        Intent messenger = started(JobSchedulerService.class);
        startButton(home, 0).performClick();
        idle(1000);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        shadowOf(power).setIsInteractive(false);
        screen(Intent.ACTION_SCREEN_OFF);
        Intent live = started(LiveActivity.class);
        Intent alarm = started(AlarmService.class);
        assertNull(started(ScreenLockActivity.class));
        LiveActivity pixel = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        assertEquals(1, pixel.getWindow().getAttributes().width);
        assertFalse(pixel.isFinishing());
        assertEquals(1, jobs.getAllPendingJobs().size());
        AlarmService service = Robolectric.buildService(AlarmService.class, alarm).create().get();
        service.onStartCommand(alarm, 0, 1);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 12000, next.triggerAtTime, 1000);
        Intent again = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), again.getComponent().getClassName());
        service.onStartCommand(again, 0, 2);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class, messenger).create().get();
        jobService.onStartCommand(messenger, 0, 1);
        jobService.onStartJob(new JobParameters(null, null, 0, null, null, null, 0, false, false, false, null, null, null));
        idle(10);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        idle(1000);
        assertFalse(lock.isHeld());

        shadowOf(power).setIsInteractive(true);
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(pixel.isFinishing());
        assertEquals("剩余30分钟", lastSpoken());
        assertEquals(0, jobs.getAllPendingJobs().size());
        service.onStartCommand(again, 0, 3);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void bootStartsTheAppOnceThenGoesHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(2000);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deskServiceRunsInTheForegroundAndAnnouncesARemark() {
        pref(CountDownSetting.remindModelKey, 4);
        startHome();
        Intent plain = started(DeskService.class);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        DeskService service = Robolectric.buildService(DeskService.class, plain).create().get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("晨星倒计时正在运行", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        service.onStartCommand(plain, 0, 1);
        idle(2000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(lastSpoken());

        service.onStartCommand(new Intent(app, DeskService.class).putExtra("remark", "该喝水了"), 0, 2);
        idle(500);
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(600);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(tonePlayed());
        assertEquals("该喝水了", lastSpoken());
    }

    @Test
    public void theAppAsksForItsPermissionsAtStartAndHearsTheAnswer() {
        HomeActivity home = startHome().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WAKE_LOCK));
    }

    // --- helpers

    private static void plan(String name, long minutes) {
        new MtimerTask(name, minutes, 5, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0).save();
    }

    private void pref(String key, int value) {
        SharedPreferencesUtils.getPreferences(app).edit().putInt(key, value).commit();
    }

    private void quickKey(int key) {
        app.sendBroadcast(new Intent("android.intent.action.QUICK_START").putExtra(Intent.EXTRA_KEY_EVENT, key));
        idle(100);
    }

    /** Sends the key and hands a service start that it caused to the running service. */
    private boolean quickKeyToService(QuickStartService service, int key) {
        quickKey(key);
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) return false;
        service.onStartCommand(start, 0, 1);
        idle(100);
        return true;
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle(100);
    }

    /** The last start of that activity or service among those not yet looked at, or null. */
    private Intent started(Class<?> component) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null || (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(component.getName())) found = i;
        }
        return found;
    }

    /** Lets the warning tone's clip finish loading; true when the tone was then played. */
    private static boolean tonePlayed() {
        SoundPool pool = ReflectionHelpers.getField(MySoundPool.getInstance(), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.time_to_remind, true);
        return shadowOf(pool).wasResourcePlayed(R.raw.time_to_remind);
    }

    private static Button startButton(HomeActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        return list.getChildAt(row).findViewById(R.id.btn_start);
    }
}
