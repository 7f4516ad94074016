/*
 * Robolectric tests of quick start, the lock-screen page and the background pieces. Quick start is
 * driven by a QUICK_START broadcast carrying a volume key code. The background pieces covered are
 * the one-pixel page, the alarm service, the job service and its wake lock, the boot handling, the
 * foreground desk service and the start-up permission flow. Each test sets preferences, starts
 * HomeActivity or a service, sends broadcasts and advances the main looper's clock with idle. It
 * then checks countdown states, texts, toasts, spoken text and started intents. Robolectric only
 * records activity and service starts, so tests collect those intents with starts() and of() and
 * build the targets themselves.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Vibrator;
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
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MyCountdown;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Quick start, the lock-screen page and the background parts. */
public class BackgroundTest extends AppTest {

    /**
     * Every permission the start-up request is expected to cover; granting all of them first
     * leaves HomeActivity nothing to ask for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_TASKS, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
    /**
     * Robolectric's application, which all broadcasts, preferences and system services in these
     * tests go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void volumeKeysStartPauseResumeAndCloseTheChosenPlan() {
        savePlan("跑步", 30, 5, 0);
        savePlan("读书", 20, 5, 0);
        pref("begin_quick_start", 1);
        // quickStartWhich picks row 1 (读书), so the keys must act on that row and leave row 0 idle.
        pref(CountDownSetting.quickStartWhich, 1);
        HomeActivity home = startHome().get();
        MyCountdown countdown = home.getCountdown(1);

        // States in these asserts: 0 is idle with the button showing 开始, 1 is running with 取消, and
        // 2 is paused. Each VOLUME_UP steps 0 to 1 to 2 to 1.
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

        // Closing takes two VOLUME_DOWN presses: the first only asks for confirmation by speech
        // and leaves the countdown at 1, and the second stops it.
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, countdown.getState());
        assertEquals("请长按再次确认关闭倒计时", lastSpoken());
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, countdown.getState());
        assertEquals("开始", startButton(home, 1).getText().toString());
    }

    @Test
    public void volumeKeysWorkTheRowBoundToTheChosenPlanInALongList() {
        // Saves 20 plans with 10 to 29 minutes, so row i should show 0小时(10+i)分钟.
        for (int i = 0; i < 20; i++) savePlan("计划" + i, 10 + i, 5, 0);
        pref("begin_quick_start", 1);
        pref(CountDownSetting.quickStartWhich, 19);
        HomeActivity home = startHome().get();
        // Before the list is scrolled, the key finds no countdown for plan 19 and only shows the
        // 倒计时不存在 toast.
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("倒计时不存在", ShadowToast.getTextOfLatestToast());

        RecyclerView list = home.findViewById(R.id.recy_planlist);
        // Once row 19 has been scrolled into view, the same key starts plan 19's countdown.
        list.scrollToPosition(19);
        idle(100);
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        MyCountdown countdown = home.getCountdown(19);
        assertEquals("计划19", countdown.getTimerTask().getTimerTaskName());
        assertEquals(1, countdown.getState());
        assertEquals("取消", ((Button) list.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.btn_start)).getText().toString());

        // Scrolls back up in 40 steps of 100 px with 250 ms of clock each. At every step, each
        // bound row above 19 must show its own plan's time while row views are reused.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, -100);
            idle(250);
            for (int i = 0; i < 19; i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null) assertEquals("0小时" + (10 + i) + "分钟", ((TextView) row.itemView.findViewById(R.id.tv_plantime)).getText().toString());
            }
        }
    }

    @Test
    public void quickStartInTheAppNeedsTheSwitchAndAPlan() {
        // Without begin_quick_start the key is ignored, and not even a toast appears.
        startHome();
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(ShadowToast.getTextOfLatestToast());
        pref("begin_quick_start", 1);
        // With the switch on but no saved plan, a toast says the list is empty.
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("当前计列表中无倒计时选项，请添加后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingIsAskedAgainAfterFiveSecondsAndAFinishedQuickStartClearsItsFlags() {
        savePlan("短跑", 1, 5, 0);
        pref("begin_quick_start", 1);
        HomeActivity home = startHome().get();
        MyCountdown countdown = home.getCountdown(0);
        // VOLUME_DOWN with nothing running speaks nothing.
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNull(lastSpoken());

        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        // The confirmation from the first VOLUME_DOWN lapses after 5000 ms, so the next
        // VOLUME_DOWN asks again instead of closing, and the state stays 1.
        idle(5000);
        quickKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, countdown.getState());
        assertTrue(HomeActivity.volumeKeyHandled);
        // The one-minute plan ends on its own after 60000 ms, which clears both volumeKeyHandled
        // and lastQuickAction.
        idle(60000);
        assertEquals(0, countdown.getState());
        assertFalse(HomeActivity.volumeKeyHandled);
        assertEquals(0, HomeActivity.lastQuickAction);

        // A key-started countdown that is cancelled from the detail page's button must also clear
        // volumeKeyHandled, not only one stopped by the keys.
        quickKey(KeyEvent.KEYCODE_VOLUME_UP);
        home.pageSwitching.onCountdownSelected(countdown);
        idle(100);
        home.findViewById(R.id.detailed_cancel_button).performClick();
        assertEquals(0, countdown.getState());
        assertFalse(HomeActivity.volumeKeyHandled);
    }

    @Test
    public void volumeKeysDriveTheQuickCountdownService() {
        pref("begin_quick_start", 1);
        // The asserts below show this quickStartOne value giving a 30-minute countdown;
        // automaticOpeningRemarkStop is on, so the run gets recorded.
        pref(CountDownSetting.quickStartOne, 4);
        pref(CountDownSetting.automaticOpeningRemarkStop, 1);
        QuickStartService service = Robolectric.setupService(QuickStartService.class);

        // quickKeyToService returns true only when the key caused a service start, which the
        // service has then handled.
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

        // The first VOLUME_DOWN starts no service and only speaks the confirmation request.
        assertFalse(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("请长按再次确认关闭倒计时", lastSpoken());
        assertTrue(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("三十分钟倒计时已停止", lastSpoken());
        // After the stop the pool is empty and one Statistics row carries the quick countdown's
        // name.
        assertNull(CountDownPool.getInstance().getFirst());
        List<Statistics> records = DataSupport.findAll(Statistics.class);
        assertEquals(1, records.size());
        assertEquals("三十分钟倒计时", records.get(0).getPlanNeme());
    }

    @Test
    public void aQuickRunIsRecordedWithTheMinutesFromStartToStop() throws Exception {
        pref("begin_quick_start", 1);
        pref(CountDownSetting.automaticOpeningRemarkStop, 1);
        QuickStartService service = Robolectric.setupService(QuickStartService.class);
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP);
        // startTime is rewound to 120000 ms before now, in the same yyyy-MM-dd HH:mm:ss text form,
        // so stopping records a runtime of 2 minutes without waiting.
        Field start = QuickStartService.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.set(service, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 120000)));
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, DataSupport.findAll(Statistics.class).get(0).getRuntime());
    }

    @Test
    public void theQuickCountdownNeedsTheSwitchDefaultsToTwoHoursAndIsRecordedOnlyWhenAsked() {
        QuickStartService service = Robolectric.setupService(QuickStartService.class);
        // Without begin_quick_start no service start is sent, so the helper returns false.
        assertFalse(quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP));
        pref("begin_quick_start", 1);
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP);
        // With no quickStartOne stored, the length is 120 minutes.
        assertEquals(120, CountDownPool.getInstance().getFirst().getTaskTime());
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNull(CountDownPool.getInstance().getFirst());
        // Without automaticOpeningRemarkStop the stopped run leaves no Statistics row.
        assertTrue(DataSupport.findAll(Statistics.class).isEmpty());

        pref(CountDownSetting.quickStartOne, 6);
        quickKeyToService(service, KeyEvent.KEYCODE_VOLUME_UP);
        // This quickStartOne value gives ten minutes; 601000 ms is those 600 s plus one more,
        // letting the countdown end by itself and announce it.
        idle(601000);
        assertNull(CountDownPool.getInstance().getFirst());
        assertEquals("十分钟倒计时已结束", lastSpoken());
    }

    @Test
    public void screenOffOpensTheLockScreenPageOnTheFirstRunningCountdown() {
        savePlan("跑步", 1, 5, 0);
        savePlan("读书", 3, 5, 0);
        pref("open_screen", 1);
        HomeActivity home = startHome().get();
        // Both countdowns run, and the lock page must take the first, 跑步 with 1 minute.
        startButton(home, 0).performClick();
        startButton(home, 1).performClick();

        screen(Intent.ACTION_SCREEN_OFF);
        // The screen-off receiver only requests the page's start; the test builds the activity
        // from that recorded intent.
        Intent start = of(starts(), ScreenLockActivity.class);
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, start).setup().get();
        TextView time = page.findViewById(R.id.time_screen_lock_text_view);
        Button add = page.findViewById(R.id.btn_add_time_screen_lock);
        Button reduce = page.findViewById(R.id.btn_reduce_time_screen_lock);
        Button begin = page.findViewById(R.id.btn_begin_time_screen_lock);
        idle(2000);
        assertEquals("00:00:57", time.getText().toString());
        assertEquals("增加5分钟", add.getText().toString());
        assertFalse(reduce.isEnabled());

        // reduce only becomes enabled once add has raised the time by the 5-minute step, and
        // taking those 5 minutes back returns to 00:00:57.
        add.performClick();
        assertEquals("00:05:57", time.getText().toString());
        assertTrue(reduce.isEnabled());
        reduce.performClick();
        assertEquals("00:00:57", time.getText().toString());
        // The begin button toggles pause and resume, and 5000 ms of clock while paused leave the
        // time unchanged.
        begin.performClick();
        assertEquals("继续", begin.getText().toString());
        idle(5000);
        assertEquals("00:00:57", time.getText().toString());
        begin.performClick();
        assertEquals("暂停", begin.getText().toString());
        idle(2000);
        assertEquals("00:00:55", time.getText().toString());

        // Another 56000 ms ends the first countdown while the page stays open. A second later it
        // shows 00:01:53, the time left on the 3-minute plan.
        idle(56000);
        assertEquals(0, home.getCountdown(0).getState());
        assertFalse(page.isFinishing());
        idle(1000);
        assertEquals("00:01:53", time.getText().toString());
        // Cancel stops the countdown the page shows, and with none left running the page finishes.
        page.findViewById(R.id.btn_cancel_screen_lock).performClick();
        idle(100);
        assertEquals(0, home.getCountdown(1).getState());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theLockScreenPageNeedsARunningCountdownAndClosesOnBackOrWithTheLast() {
        savePlan("跑步", 1, 5, 0);
        pref("open_screen", 1);
        HomeActivity home = startHome().get();
        screen(Intent.ACTION_SCREEN_OFF);
        // With nothing running, screen off starts no lock page.
        assertNull(of(starts(), ScreenLockActivity.class));

        startButton(home, 0).performClick();
        screen(Intent.ACTION_SCREEN_OFF);
        Intent start = of(starts(), ScreenLockActivity.class);
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, start).setup().get();
        // Back only closes the page; the countdown keeps running.
        page.findViewById(R.id.btn_back_screen_lock).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, home.getCountdown(0).getState());

        page = Robolectric.buildActivity(ScreenLockActivity.class, start).setup().get();
        // A page left open finishes when its countdown ends.
        idle(60000);
        assertEquals(0, home.getCountdown(0).getState());
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(ScreenLockActivity.class, start).setup().get();
        // Built with no countdown running, the page finishes at once, and its buttons must still
        // take clicks without throwing.
        assertTrue(page.isFinishing());
        page.findViewById(R.id.btn_begin_time_screen_lock).performClick();
        page.findViewById(R.id.btn_cancel_screen_lock).performClick();

        startButton(home, 0).performClick();
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class, start).setup();
        idle(1000);
        lock.get().findViewById(R.id.btn_begin_time_screen_lock).performClick();
        String paused = ((TextView) lock.get().findViewById(R.id.time_screen_lock_text_view)).getText().toString();
        // Destroying a paused page and building a new one must show 继续 and the same paused time,
        // so the pause outlives the activity.
        lock.pause().stop().destroy();
        lock = Robolectric.buildActivity(ScreenLockActivity.class, start).setup();
        Button begin = lock.get().findViewById(R.id.btn_begin_time_screen_lock);
        assertEquals("继续", begin.getText().toString());
        assertEquals(paused, ((TextView) lock.get().findViewById(R.id.time_screen_lock_text_view)).getText().toString());
        begin.performClick();
        // The countdown ends while the page is paused, and on resume the page sees this and
        // finishes.
        lock.pause();
        idle(60000);
        lock.resume();
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void screenOffKeepsTheAppAliveUntilScreenOn() throws Exception {
        savePlan("跑步", 30, 5, 0);
        HomeActivity home = startHome().get();
        // Takes the JobSchedulerService start made during startup, since starts() drains the queue
        // and later calls would not see it.
        Intent messenger = of(starts(), JobSchedulerService.class);
        startButton(home, 0).performClick();
        idle(1000);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // The PowerManager shadow reports the screen as off, matching the broadcast that follows.
        shadowOf(power).setIsInteractive(false);
        screen(Intent.ACTION_SCREEN_OFF);
        List<Intent> starts = starts();
        Intent live = of(starts, LiveActivity.class);
        Intent alarm = of(starts, AlarmService.class);
        // Screen off starts the one-pixel LiveActivity and AlarmService here, but no lock page,
        // because open_screen is not set.
        assertNull(of(starts, ScreenLockActivity.class));
        LiveActivity pixel = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        assertEquals(1, pixel.getWindow().getAttributes().width);
        assertFalse(pixel.isFinishing());
        assertEquals(1, jobs.getAllPendingJobs().size());
        AlarmService service = Robolectric.buildService(AlarmService.class, alarm).create().get();
        service.onStartCommand(alarm, 0, 1);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm service arms itself about 12000 ms ahead, within 1000 ms, with an intent that
        // starts the same service again.
        assertEquals(System.currentTimeMillis() + 12000, next.triggerAtTime, 1000);
        Intent again = shadowOf(next.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), again.getComponent().getClassName());
        service.onStartCommand(again, 0, 2);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class, messenger).create().get();
        jobService.onStartCommand(messenger, 0, 1);
        // JobParameters is built with null and zero arguments only to give onStartJob an object;
        // none of its values are checked.
        jobService.onStartJob(new JobParameters(null, null, 0, null, null, null, 0, false, false, false, null, null, null));
        idle(10);
        // The job takes a wake lock that is held just after it starts and released within a
        // second.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        idle(1000);
        assertFalse(lock.isHeld());

        // Screen on closes the pixel page, speaks the time left and cancels the pending job, and
        // the next alarm run arms nothing.
        shadowOf(power).setIsInteractive(true);
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(pixel.isFinishing());
        assertEquals("剩余30分钟", lastSpoken());
        assertEquals(0, jobs.getAllPendingJobs().size());
        service.onStartCommand(again, 0, 3);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void withNoCountdownRunningNoAlarmIsArmedAndThePixelPageClosesIfTheScreenIsOn() {
        startHome();
        screen(Intent.ACTION_SCREEN_OFF);
        List<Intent> starts = starts();
        Intent alarm = of(starts, AlarmService.class);
        // With nothing running, the alarm service arms no alarm, and the pixel page finishes at
        // once because the screen is reported on.
        Robolectric.buildService(AlarmService.class, alarm).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        LiveActivity pixel = Robolectric.buildActivity(LiveActivity.class, of(starts, LiveActivity.class)).setup().get();
        assertTrue(pixel.isFinishing());

        // Screen on speaks nothing when no countdown runs.
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(lastSpoken());
    }

    @Test
    public void bootStartsTheAppOnceThenGoesHome() {
        // Boot opens HomeActivity exactly once. About 2000 ms later a CATEGORY_HOME start follows,
        // and a second boot broadcast, here the locked-boot form, starts nothing.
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
        // HomeActivity's startup starts DeskService with an intent that carries no remark.
        Intent plain = of(starts(), DeskService.class);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        DeskService service = Robolectric.buildService(DeskService.class, plain).create().get();
        // Creating the service alone puts it in the foreground with notification id 1 and this
        // text.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("晨星倒计时正在运行", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // A start without a remark raises no vibration, tone or speech.
        service.onStartCommand(plain, 0, 1);
        idle(2000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(tonePlayed());
        assertNull(lastSpoken());

        // With a remark the alert is delayed: nothing has happened at 500 ms, and by 1100 ms there
        // is vibration, the tone and the spoken remark.
        service.onStartCommand(new Intent(app, DeskService.class).putExtra("remark", "该喝水了"), 0, 2);
        idle(500);
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(600);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(tonePlayed());
        assertEquals("该喝水了", lastSpoken());
    }

    @Test
    public void deskServiceAlertFollowsTheRemindModeAndANullStartOnlyWarns() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        DeskService service = Robolectric.setupService(DeskService.class);
        Intent remark = new Intent(app, DeskService.class).putExtra("remark", "该喝水了");
        // remindModel is set on the static directly, skipping preferences. The asserts show that 0
        // only vibrates and 1 only plays the tone.
        CountDownSetting.remindModel = 0;
        service.onStartCommand(remark, 0, 1);
        idle(1000);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertFalse(tonePlayed());
        assertNull(lastSpoken());

        idle(1000);
        CountDownSetting.remindModel = 1;
        service.onStartCommand(remark, 0, 2);
        idle(1000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(tonePlayed());
        assertNull(lastSpoken());

        // A null intent only shows this error toast.
        service.onStartCommand(null, 0, 3);
        assertEquals("出现未知错误0x0041", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppAsksForItsPermissionsAtStartAndHearsTheAnswer() {
        // RecordingHome lets the test see which lists reach the permission callbacks; 1 is the
        // request code the app uses.
        RecordingHome home = Robolectric.buildActivity(RecordingHome.class).setup().get();
        idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WAKE_LOCK));

        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // The result is delivered by hand, with WAKE_LOCK also granted in the shadow to match the
        // result passed in.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Manifest.permission.WAKE_LOCK), home.granted);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), home.denied);
    }

    @Test
    public void permissionsAlreadyHeldAreNotAskedForAndARationaleComesFirstWhenAdvised() {
        // With every permission held, no request goes out, and the granted callback still receives
        // the held ones.
        shadowOf(app).grantPermissions(PERMISSIONS);
        RecordingHome home = Robolectric.buildActivity(RecordingHome.class).setup().get();
        idle(100);
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertTrue(home.granted.contains(Manifest.permission.DISABLE_KEYGUARD));

        // With one permission missing and a rationale advised, a dialog comes first. Only its
        // positive button sends the request with code 1.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        home = Robolectric.buildActivity(RecordingHome.class).setup().get();
        idle(100);
        assertNull(shadowOf(home).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("为保证倒计时能在后台正常运行，接下来需要对app权限惊醒申请", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    /** HomeActivity noting what reaches its permission callbacks. */
    public static class RecordingHome extends HomeActivity {
        /**
         * Each stays null until its callback runs.
         */
        List<String> granted, denied;

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            // The list is recorded before calling super, so the app's own handling still runs.
            granted = perms;
            super.onPermissionsGranted(requestCode, perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied = perms;
            super.onPermissionsDenied(requestCode, perms);
        }
    }

    // --- helpers


    private void pref(String key, int value) {
        // Writes through the app's SharedPreferencesUtils, whose cached instance AppTest clears
        // before each test. commit writes before returning.
        SharedPreferencesUtils.getPreferences(app).edit().putInt(key, value).commit();
    }

    private void quickKey(int key) {
        // Sends the app's QUICK_START action with the key code as an int extra under
        // EXTRA_KEY_EVENT, not a KeyEvent object, then runs 100 ms of clock.
        app.sendBroadcast(new Intent("android.intent.action.QUICK_START").putExtra(Intent.EXTRA_KEY_EVENT, key));
        idle(100);
    }

    /** Sends the key and hands a service start that it caused to the running service. */
    private boolean quickKeyToService(QuickStartService service, int key) {
        quickKey(key);
        // Robolectric records a startService without running it, so the recorded intent is handed
        // to the already created service by hand.
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) return false;
        service.onStartCommand(start, 0, 1);
        idle(100);
        return true;
    }

    private void screen(String action) {
        // Broadcasts a bare action such as SCREEN_OFF to the app's receivers, then runs 100 ms of
        // clock.
        app.sendBroadcast(new Intent(action));
        idle(100);
    }

    /** The activities and services started since the last look, in order. */
    private List<Intent> starts() {
        List<Intent> all = new ArrayList<>();
        // Drains both recorded queues, so a later call sees only newer starts. Each activity is
        // put at the front of the list, then services are added at the end.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) all.add(0, i);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) all.add(i);
        return all;
    }

    private static Intent of(List<Intent> starts, Class<?> component) {
        Intent found = null;
        for (Intent i : starts) {
            // Intents without a component, such as the CATEGORY_HOME start, are skipped; when
            // several match, the last one in the list is returned.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(component.getName())) found = i;
        }
        return found;
    }

    /** Lets the warning tone's clip finish loading; true when the tone was then played. */
    private static boolean tonePlayed() {
        try {
            // Marks the tone's raw resource as loaded so the shadow can record a play of it.
            soundPool().notifyResourceLoaded(R.raw.time_to_remind, true);
        } catch (IllegalArgumentException e) {
            return false; // the clip is loaded on its first play: never loaded, never played
        }
        return soundPool().wasResourcePlayed(R.raw.time_to_remind);
    }

    private static Button startButton(HomeActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        // getChildAt counts the rows currently laid out, not adapter positions, so row matches the
        // plan index only while the list is at its top.
        return list.getChildAt(row).findViewById(R.id.btn_start);
    }
}
