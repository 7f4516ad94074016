/*
 * Exercises the yzm.Ringwhl2cjrh activities and services under Robolectric: Ring's countdown
 * buttons, the AlarmAlert and SetTime pages, playService and MyAlarmBroadCast. Every MediaPlayer
 * the code creates is caught by a create listener into players. The sound assets are registered,
 * so assertPlaying can compare the newest player's state and data source against an asset. Spoken
 * text is read through lastSpoken or the last TextToSpeech shadow. Ring's text is polled with
 * waitFor because its Timer thread posts the updates. The Ring controller is kept in a field so
 * closeRing can stop its Timer after each test.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yzm.Ringwhl2cjrh.AlarmAlert;
import yzm.Ringwhl2cjrh.MyAlarmBroadCast;
import yzm.Ringwhl2cjrh.R;
import yzm.Ringwhl2cjrh.Ring;
import yzm.Ringwhl2cjrh.SetTime;
import yzm.Ringwhl2cjrh.playService;

/**
 * The yzm.Ringwhl2cjrh screens and services. Ring times its countdown with System.currentTimeMillis
 * on a java.util.Timer thread: instrumenting the package puts that clock on Robolectric's, so idle(ms)
 * moves the countdown on and the next real tick (within a second) shows it.
 */
@Config(instrumentedPackages = "yzm.Ringwhl2cjrh")
public class RingTest extends AppTest {

    /**
     * The application that every activity, service and broadcast in these tests is started from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the listener set in registerSounds, so the last entry is the
     * newest player; each test instance gets a new list, so players from earlier tests are not
     * counted.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<Ring> ring;

    /** Asset sounds are told apart by their place in the package; the three are made playable. */
    @Before
    public void registerSounds() throws Exception {
        // Each asset opened from the package gets a key built from its start offset, so two
        // DataSources for the same asset compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String name : new String[] {"diffsound.WAV", "diffalarm.wav", "diffalarm1.wav"}) {
            // Robolectric's media shadow rejects a data source with no registered MediaInfo; these
            // three are the sounds the code plays.
            ShadowMediaPlayer.addMediaInfo(asset(name), new ShadowMediaPlayer.MediaInfo());
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Ring's Timer would go on posting to later tests. */
    @After
    public void closeRing() {
        // ring stays null when a test never built Ring.
        if (ring != null) ring.close();
    }

    @Test
    public void ringCountsDownRestartsGoesHomeAndCancels() throws Exception {
        ring = Robolectric.buildActivity(Ring.class, new Intent(app, Ring.class)).setup();
        TextView count = ring.get().findViewById(R.id.TimeCount);

        // The 30-minute button starts the toast, the display, the spoken minutes and a first sound
        // all at once.
        ring.get().findViewById(R.id.mButton2).performClick();
        assertEquals("30分钟后闹铃开启", ShadowToast.getTextOfLatestToast());
        assertShows(count, "还有30分0秒");
        assertEquals("30分", lastSpoken());
        assertPlaying("diffalarm.wav");
        // 1800 s less 61.234 s leaves 1738.766 s, which shows as 28分59秒, so a part second still
        // counts as a whole one; by now the sound has moved on to diffalarm1.wav.
        idle(61_234);
        assertShows(count, "还有28分59秒");
        assertPlaying("diffalarm1.wav");

        // The 60-minute button starts a fresh count over the running one.
        ring.get().findViewById(R.id.mButton4).performClick();
        assertEquals("60分钟后闹铃开启", ShadowToast.getTextOfLatestToast());
        assertShows(count, "还有60分0秒");
        assertEquals("60分", lastSpoken());

        // A launcher must resolve for the home intent. The back key is then consumed and sends the
        // user home instead of finishing Ring.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        assertTrue(ring.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(ring.get().isFinishing());
        // The countdown keeps going while Ring is stopped: 3 s later it reads 59分57秒.
        ring.pause().stop();
        idle(3_000);
        assertShows(count, "还有59分57秒");

        ring.restart().resume();
        ring.get().findViewById(R.id.mButton7).performClick();
        assertEquals("倒计时已关闭", count.getText().toString());
        assertEquals("倒计时已关闭", lastSpoken());
        // After cancelling, the clock moves on and a real second passes, so any Timer tick would
        // have posted by then. Running the main looper then shows the text unchanged, which proves
        // the Timer stopped.
        idle(3_000);
        Thread.sleep(1_200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("倒计时已关闭", count.getText().toString());
    }

    @Test
    public void ringAnnouncesTheLastMinuteSecondsAndStopsAtZero() throws Exception {
        ring = Robolectric.buildActivity(Ring.class, new Intent(app, Ring.class)).setup();
        TextView count = ring.get().findViewById(R.id.TimeCount);

        // 15 minutes is no announced minute: the button's own words and the tick sound.
        ring.get().findViewById(R.id.mButton1).performClick();
        assertShows(count, "还有15分0秒");
        assertEquals("服务已启动", lastSpoken());
        assertPlaying("diffalarm1.wav");
        // 840 s is 14 minutes, leaving one minute; that minute is spoken in seconds and played
        // with the other sound.
        idle(840_000);
        assertShows(count, "还有1分0秒");
        assertEquals("60秒", lastSpoken());
        assertPlaying("diffalarm.wav");
        // 55 more seconds leave 5, and the bare number is spoken.
        idle(55_000);
        assertShows(count, "还有0分5秒");
        assertEquals("5", lastSpoken());
        // At zero the alarm sound starts.
        idle(5_000);
        assertShows(count, "还有0分0秒");
        assertPlaying("diffsound.WAV");
        // As in the cancel test, the clock move, the real second and the looper run show that the
        // display stays at zero.
        idle(3_000);
        Thread.sleep(1_200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还有0分0秒", count.getText().toString());
    }

    @Test
    public void ringCancelsWithNothingRunningAndClosesWithAnIdlePlayer() {
        ring = Robolectric.buildActivity(Ring.class, new Intent(app, Ring.class)).setup();
        TextView count = ring.get().findViewById(R.id.TimeCount);
        // Before any button is pressed, the view shows its not-started text.
        assertEquals("倒计时未开始", count.getText().toString());

        ring.get().findViewById(R.id.mButton7).performClick();
        assertEquals("倒计时已关闭", count.getText().toString());
        assertEquals("倒计时已关闭", lastSpoken());
        // Closing with nothing ever started must still destroy the activity.
        ring.close();
        assertTrue(ring.get().isDestroyed());
    }

    @Test
    public void alarmAlertPlaysItsSoundUntilTheViewIsTapped() throws Exception {
        Activity alert = Robolectric.buildActivity(AlarmAlert.class, new Intent(app, AlarmAlert.class)).setup().get();
        TextView view = alert.findViewById(R.id.mView);
        assertEquals("时间到，点击此处或按音量键关闭", view.getText().toString());
        // The alert's own player starts when the activity is created.
        assertPlaying("diffsound.WAV");

        view.performClick();
        // players.get(0) is the alert's player, the only one created in this test.
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alarmAlertClosesOnEitherVolumeKey() {
        // Each key gets a fresh AlarmAlert because the first press finishes the activity; each one
        // is closed before the next is built.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            ActivityController<AlarmAlert> alert =
                    Robolectric.buildActivity(AlarmAlert.class, new Intent(app, AlarmAlert.class)).setup();
            assertTrue(alert.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(alert.get().isFinishing());
            alert.close();
        }
    }

    @Test
    public void setTimePlayServiceAndTheBroadcastReceiver() throws Exception {
        Activity setTime = Robolectric.buildActivity(SetTime.class, new Intent(app, SetTime.class)).setup().get();
        assertEquals("时间到，点击此处或按音量键关闭",
                ((TextView) setTime.findViewById(R.id.mView)).getText().toString());

        app.startService(new Intent(app, playService.class));
        // startService only records the intent, so the controller is built from that intent and
        // the service sees the same one.
        ServiceController<playService> service =
                Robolectric.buildService(playService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertPlaying("diffalarm.wav");
        assertEquals("120分钟", lastSpoken());
        // Two seconds of clock let the registered media, which has the default length, play to
        // completion.
        idle(2_000);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        // A second start command plays again and speaks again, so the spoken list holds the text
        // twice.
        service.startCommand(0, 2);
        assertPlaying("diffalarm.wav");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList("120分钟", "120分钟"), shadowOf(tts).getSpokenTextList());

        // Clearing the log leaves only the receiver's own entries to count.
        ShadowLog.clear();
        app.sendBroadcast(new Intent(app, MyAlarmBroadCast.class));
        app.sendBroadcast(new Intent(app, MyAlarmBroadCast.class)
                .putExtra("TTS_TEXT", "起床").putExtra("TTS_CANNOTSTOP", true));
        // Idling runs both deliveries; the receiver logs once under its tag for each one, with or
        // without extras.
        idle(0);
        assertEquals(2, ShadowLog.getLogsForTag("通知").size());
    }

    /** The engine drops what it is asked to say before it has started, so the first text waits for it. */
    @Test
    public void playServiceSpeaksOnceTheNewEngineHasStarted() {
        Robolectric.buildService(playService.class).create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken while the engine is still starting.
        assertNull(tts.getLastSpokenText());
        // Reporting SUCCESS by hand is what lets the waiting text through.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("120分钟", tts.getLastSpokenText());
    }

    private static DataSource asset(String name) throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name);
        // The DataSource is built from the asset's descriptor and offset, so it goes through the
        // same transform as the one the code under test builds.
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /** The newest player is playing the asset. */
    private void assertPlaying(String name) throws Exception {
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The comparison uses the offset key made in registerSounds, not the file name.
        assertEquals(asset(name), player.getDataSource());
    }

    /** Waits for Ring's Timer thread to post the text. */
    private static void assertShows(TextView view, String text) throws Exception {
        waitFor(() -> view.getText().toString().equals(text));
        // The assert after the wait gives a clear failure message if waitFor returned without the
        // text.
        assertEquals(text, view.getText().toString());
    }
}
