/*
 * Walks the settings menu of HomeActivity and checks that each page's rows store their choices in
 * the app's SharedPreferences and in CountDownSetting's static fields. It also checks that those
 * values take effect elsewhere: DeskService's alert volume, quick start, a long press on a plan,
 * and the lock-screen page. openSetting opens the menu and taps a row by its position, back sends
 * a full key press, and fragments are found by their tags. A restart is simulated by destroying
 * the controller, resetting statics and starting HomeActivity again, so only stored preferences
 * can carry a value over.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.activity.LiveActivity;
import net.evnotec.countdown.activity.ScreenLockActivity;
import net.evnotec.countdown.service.DeskService;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.widget.LSettingItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;


/** The settings menu and its pages (other than the time assistant, see TimeAssistantTest). */
@Config(qualifiers = "w360dp-h900dp")
public class SettingsTest extends AppTest {

    @Test
    public void menuRowsOpenTheirPagesAndBackReturnsToTheMenu() {
        HomeActivity a = startHome().get();
        // Labels and fragment tags line up by menu row index.
        String[] labels = {"报时助手", "记录设置", "新计划设置", "播放控制", "通知设置", "关于我们"};
        String[] tags = {"timeassistantfragment", "settinglistfragment", "newplansettingfragment",
                "playbackcontrolsettingfragment", "notificationsettingfragment", "aboutus"};
        for (int row = 0; row < 6; row++) {
            LSettingItem item = openSetting(a, row);
            assertEquals(labels[row], ((TextView) item.findViewById(R.id.tv_lefttext)).getText().toString());
            assertTrue(tags[row], fragment(a, tags[row]).isVisible());
            // Opening a page hides the menu fragment; back shows it again and hides the page.
            assertFalse(fragment(a, "setfragment").isVisible());
            back(a);
            assertTrue(fragment(a, "setfragment").isVisible());
            assertFalse(tags[row], fragment(a, tags[row]).isVisible());
        }
    }

    @Test
    public void notificationModeAndVolumeAreStoredUsedAndBackAfterARestart() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        HomeActivity a = home.get();
        openSetting(a, 4);
        LSettingItem mode = a.findViewById(R.id.mode_notification);
        LSettingItem volume = a.findViewById(R.id.mode_volume_notification);
        // These are the defaults before any choice is made.
        assertEquals("开启播报和提示音", right(mode));
        assertEquals("100%", right(volume));
        tap(mode);
        // Item 1 of the mode dialog is the tone-only mode, stored as 1; item 0 of the volume
        // dialog is 25%, stored as 0.25f.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(volume);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        assertEquals("仅开启提示音", right(mode));
        assertEquals("25%", right(volume));
        assertEquals(1, prefs().getInt(CountDownSetting.remindModelKey, -1));
        assertEquals(0.25f, prefs().getFloat(CountDownSetting.informTheVolume, -1f), 0f);
        // This row writes straight to a static, which is checked without going through the
        // preferences.
        tap(a.findViewById(R.id.time_remind));
        assertEquals(1, CountDownSetting.timeRemind);

        // A new process starts from the defaults; HomeActivity loads the stored values again.
        home.pause().stop().destroy();
        // The statics get values other than the stored ones, so the page can show tone-only and
        // 25% only by reloading the preferences.
        CountDownSetting.remindModel = 2;
        CountDownSetting.informVolume = 1.0f;
        a = startHome().get();
        openSetting(a, 4);
        assertEquals("仅开启提示音", right(a.findViewById(R.id.mode_notification)));
        assertEquals("25%", right(a.findViewById(R.id.mode_volume_notification)));

        // DeskService's alert in mode 1 is the tone alone, played by MySoundPool at 25%.
        Intent start = new Intent(a, DeskService.class).putExtra("remark", "喝水");
        // The service is started directly with a remark extra and given a second to raise its
        // alert.
        Robolectric.buildService(DeskService.class, start).create().startCommand(0, 1);
        idle(1000);
        ShadowSoundPool pool = soundPool();
        pool.notifyResourceLoaded(R.raw.time_to_remind, true);
        // The tone plays at 0.25, the stored volume, and in mode 1 nothing is spoken.
        assertEquals(0.25f, pool.getResourcePlaybacks(R.raw.time_to_remind).get(0).leftVolume, 0f);
        assertNull(lastSpoken());
    }

    @Test
    public void quickStartRowListsThePlansAndStoresTheChoice() {
        savePlan("早读", 30, 5, 2);
        savePlan("跑步", 30, 5, 2);
        HomeActivity a = startHome().get();
        openSetting(a, 2);
        LSettingItem quick = a.findViewById(R.id.lsQuickStartOne);
        // With no choice stored, the row shows the first plan.
        assertEquals("早读", right(quick));
        tap(quick);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the plans in saved order, so item 1 is the second plan, and its index
        // is what gets stored.
        assertEquals("跑步", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        idle(100);
        assertEquals("跑步", right(quick));
        assertEquals(1, prefs().getInt(CountDownSetting.quickStartWhich, -1));
    }

    @Test
    public void quickStartRowRefusesWithoutPlansAndWhileAQuickCountdownRuns() {
        ActivityController<HomeActivity> home = startHome();
        openSetting(home.get(), 2);
        LSettingItem quick = home.get().findViewById(R.id.lsQuickStartOne);
        // With no plans the row shows a message instead of a name, and tapping it only shows a
        // toast.
        assertEquals("列表中不存在倒计时请添加后重试", right(quick));
        tap(quick);
        assertEquals("当前计时列表无倒计时，请添加后再试", ShadowToast.getTextOfLatestToast());
        home.pause().stop().destroy();

        savePlan("早读", 30, 5, 2);
        HomeActivity a = startHome().get();
        openSetting(a, 2);
        tap(a.findViewById(R.id.ls_begin_quick_start));
        // With begin_quick_start on, a QUICK_START broadcast carrying the volume-up key code
        // starts the first countdown, whose state becomes 1.
        assertEquals(1, prefs().getInt("begin_quick_start", 0));
        a.sendBroadcast(new Intent("android.intent.action.QUICK_START")
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.KEYCODE_VOLUME_UP));
        idle(1000);
        assertEquals(1, a.getCountdown(0).getState());
        // Resetting the dialog record lets the null below prove that the tap opened no dialog.
        ShadowAlertDialog.reset();
        tap(a.findViewById(R.id.lsQuickStartOne));
        assertEquals("快捷倒计时运行中，无法修改", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void longClickSwitchLetsALongPressOpenThePlansDetailPage() {
        savePlan("早读", 30, 5, 2);
        HomeActivity a = startHome().get();
        openSetting(a, 2);
        tap(a.findViewById(R.id.ls_long_click));
        // The switch stores 1 under LONG_CLICK_KEY; a long press on the first plan row then opens
        // the detail fragment.
        assertEquals(1, prefs().getInt(CountDownSetting.LONG_CLICK_KEY, 0));
        back(a);
        a.findViewById(R.id.btn_home_page_planlist).performClick();
        idle(100);
        planRow(a).findViewById(R.id.recy_item).performLongClick();
        idle(100);
        assertTrue(fragment(a, "detailedftagment").isVisible());
    }

    @Test
    public void playbackSwitchesAreKeptAndSeenByTheLockScreenParts() {
        savePlan("早读", 30, 5, 2);
        ActivityController<HomeActivity> home = startHome();
        openSetting(home.get(), 3);
        // All three switches on this page are turned on in one pass; each is stored as 1, and two
        // are mirrored in CountDownSetting statics.
        for (int id : new int[]{R.id.ls_open_play_schedule, R.id.ls_screen_always_on, R.id.ls_screen_open_screen}) {
            tap(home.get().findViewById(id));
        }
        assertEquals(1, prefs().getInt("open_play_schedule", 0));
        assertEquals(1, prefs().getInt("screen_always_on", 0));
        assertEquals(1, prefs().getInt("open_screen", 0));
        assertEquals(1, CountDownSetting.openPlayScheduleValue);
        assertEquals(1, CountDownSetting.screenAlwaysOnValue);
        home.pause().stop().destroy();

        HomeActivity a = startHome().get();
        openSetting(a, 3);
        // After the restart, the switches are read back from the preferences.
        assertTrue(on(a.findViewById(R.id.ls_open_play_schedule)));
        assertTrue(on(a.findViewById(R.id.ls_screen_always_on)));
        assertTrue(on(a.findViewById(R.id.ls_screen_open_screen)));
        // open_screen: with a countdown running, screen-off opens the lock-screen page.
        back(a);
        Intent lock = screenOffWithAPlanRunning(a);
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // screen_always_on: the lock-screen page keeps the screen on.
        assertTrue(keepsScreenOn(lock));
    }

    @Test
    public void withThePlaybackSwitchesOffTheLockScreenPageStaysOutAndLetsTheScreenSleep() {
        savePlan("早读", 30, 5, 2);
        HomeActivity a = startHome().get();
        // With the switches left at their defaults, screen-off starts LiveActivity and nothing
        // after it, so null comes back.
        assertNull(screenOffWithAPlanRunning(a));
        // A lock page built with screen_always_on off has no keep-screen-on flag.
        assertFalse(keepsScreenOn(new Intent(a, ScreenLockActivity.class)));
    }

    @Test
    public void aboutShowsTheManifestsVersionName() {
        HomeActivity a = startHome().get();
        openSetting(a, 5);
        assertEquals("版本:1.0", ((TextView) a.findViewById(R.id.tv_ApkCode)).getText().toString());
    }

    private static LSettingItem openSetting(HomeActivity a, int row) {
        // Always starts from the menu by tapping the settings tab first; row is the menu position,
        // counting from 0.
        a.findViewById(R.id.btn_home_page_setting).performClick();
        idle(100);
        ListView menu = a.findViewById(R.id.lv_Seeting_fragment);
        LSettingItem item = menu.getChildAt(row).findViewById(R.id.ls_item);
        item.getmRootLayout().performClick();
        idle(100);
        return item;
    }

    private static void back(HomeActivity a) {
        // A whole press, down then up, followed by an idle so the fragment change is done before
        // the next assertion.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static Fragment fragment(HomeActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }


    private static String right(LSettingItem item) {
        return ((TextView) item.findViewById(R.id.tv_righttext)).getText().toString();
    }


    private static SharedPreferences prefs() {
        // This is the same preferences store that the stored keys above are read from.
        return SharedPreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }


    /** Starts the first plan, turns the screen off; gives the activity started before LiveActivity. */
    private static Intent screenOffWithAPlanRunning(HomeActivity a) {
        a.findViewById(R.id.btn_home_page_planlist).performClick();
        idle(100);
        planRow(a).findViewById(R.id.btn_start).performClick();
        idle(1000);
        // Activities started earlier are dropped, so the queue holds only what the screen-off
        // broadcast starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        // The first activity started must be LiveActivity; the second is returned, and it is null
        // when none followed.
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean keepsScreenOn(Intent lockPage) {
        // Only create runs, which is enough to read the window flags the page sets up.
        ScreenLockActivity page = Robolectric.buildActivity(ScreenLockActivity.class, lockPage).create().get();
        return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static View planRow(HomeActivity a) {
        // Child 0 is the first plan row on screen.
        return ((RecyclerView) a.findViewById(R.id.recy_planlist)).getChildAt(0);
    }

    /** The SoundPool that MySoundPool plays through. */
}
