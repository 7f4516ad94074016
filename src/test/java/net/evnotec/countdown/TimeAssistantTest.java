/*
 * Drives the home screen under Robolectric to check the time assistant's half-hour time signals.
 * Switching times on in the settings page arms AlarmManager alarms, firing one plays the matching
 * res/raw clip, and starting TimeHelpService books the alarm again. Before each test, a
 * MediaPlayer media-info provider is installed that records, in order, the name of every clip
 * handed to a player. PlayerShadow supplies the playback-parameter calls that Robolectric lacks.
 * timeSignals() reads the armed alarms back keyed by their CLOCK extra, and assertNextAt() checks
 * each alarm's wall-clock time in GMT+8 and that it falls within the next day.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.widget.ListView;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.service.TimeHelpService;
import net.evnotec.countdown.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** The time assistant page, its half-hour alarms and the time signal they fire. */
@Config(qualifiers = "w360dp-h900dp", shadows = TimeAssistantTest.PlayerShadow.class)
public class TimeAssistantTest extends AppTest {
    /**
     * Upper bound for assertNextAt: an alarm must fall no more than one day (86,400,000 ms) after
     * now.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Filled by the media-info provider each time a player is given a data source. JUnit makes a
     * new test instance per test, so it starts empty in each.
     */
    private final List<String> played = new ArrayList<>();

    /** Each clip lasts 1 s; the names of the res/raw clips that MediaPlayer is given are kept in order. */
    @Before
    public void recordPlayedClips() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<DataSource, String> names = new HashMap<>();
        for (Field f : R.raw.class.getFields()) {
            names.put(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + f.getInt(null))), f.getName());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A source other than this exact numeric-id URI of a raw resource is recorded as null.
            // MediaInfo(1000, 0) gives every clip a 1000 ms duration and no preparation delay, so
            // clips finish and chain within the idle times below.
            played.add(names.get(source));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** MediaPlayer's native playback parameters, which Robolectric leaves out. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        /**
         * Kept per player. It starts as a default PlaybackParams and is replaced by each set, so a
         * get returns the last object set.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    public void switchedOnHalfHoursRingTheirClipAndAreBookedAgain() {
        HomeActivity a = startHome().get();
        openTimeAssistant(a);
        tap(a.findViewById(R.id.activation_time_help));
        tap(a.findViewById(R.id._9_5OfTheClock));
        tap(a.findViewById(R.id._14OfTheClock));
        Map<String, ScheduledAlarm> alarms = timeSignals();
        // The TreeMap sorts keys as text, so "14" comes before "9.5".
        assertEquals("[14, 9.5]", alarms.keySet().toString());
        // An 8-character time checks only to the second. The 12-character form used further down
        // also checks milliseconds.
        assertNextAt("14:00:00", alarms.get("14").triggerAtTime);
        assertNextAt("09:30:00", alarms.get("9.5").triggerAtTime);

        shadowOf(alarmManager()).fireAlarm(alarms.get("9.5"));
        idle(100);
        assertEquals("[_9_30]", played.toString());
        // Robolectric only records startService intents, so the recorded TimeHelpService intent is
        // fetched and the service is created and started by hand (flags 0, start id 1).
        Robolectric.buildService(TimeHelpService.class, startedHelpService()).create().startCommand(0, 1);
        idle(10000);
        alarms = timeSignals();
        assertEquals("[14, 9.5]", alarms.keySet().toString());
        // After the service runs, 9.5 is armed again exactly on the half hour, with the
        // milliseconds at zero.
        assertNextAt("09:30:00.000", alarms.get("9.5").triggerAtTime);
    }

    @Test
    public void theFirstSwitchCancelsAndRearmsAndTheSecondFlipsEveryTime() {
        HomeActivity a = startHome().get();
        openTimeAssistant(a);
        tap(a.findViewById(R.id.activation_time_help));
        tap(a.findViewById(R.id._12_5OfTheClock));
        tap(a.findViewById(R.id._17OfTheClock));
        // Switching the signal off cancels every alarm but keeps the chosen times, and switching
        // it on again re-arms exactly those.
        tap(a.findViewById(R.id.activation_time_help));
        assertEquals(0, timeSignals().size());
        assertTrue(on(a.findViewById(R.id._12_5OfTheClock)));
        tap(a.findViewById(R.id.activation_time_help));
        assertEquals("[12.5, 17]", timeSignals().keySet().toString());

        // The work switch turns on every half hour from 9 to 21 inclusive: (21 - 9) × 2 + 1 = 25
        // alarms.
        tap(a.findViewById(R.id.time_help_work));
        assertEquals(25, timeSignals().size());
        assertTrue(on(a.findViewById(R.id._9OfTheClock)) && on(a.findViewById(R.id._21OfTheClock)));
        // A second tap clears every time, including 12.5, which was chosen before the first tap.
        tap(a.findViewById(R.id.time_help_work));
        assertEquals(0, timeSignals().size());
        assertFalse(on(a.findViewById(R.id._12_5OfTheClock)));
    }

    @Test
    public void atStartInitArmsTheSwitchedOnTimesOnlyWhenTheSignalIsOn() {
        SharedPreferences prefs = SharedPreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
        // Times are stored as int flags keyed by their hour text. 12 is stored as 0 and must not
        // be armed.
        prefs.edit().putInt("10.5", 1).putInt("13", 1).putInt("12", 0).apply();
        // With no activation_time_help flag stored, a full start and stop of the home screen arms
        // nothing.
        startHome().pause().stop().destroy();
        assertEquals(0, timeSignals().size());

        // With the flag at 1, start-up arms exactly the times whose flag is 1.
        prefs.edit().putInt("activation_time_help", 1).apply();
        startHome();
        Map<String, ScheduledAlarm> alarms = timeSignals();
        assertEquals("[10.5, 13]", alarms.keySet().toString());
        assertNextAt("10:30:00", alarms.get("10.5").triggerAtTime);
    }

    @Test
    public void theWarningToneComesFirstAndASecondSignalWithin10sIsDropped() throws Exception {
        HomeActivity a = startHome().get();
        openTimeAssistant(a);
        tap(a.findViewById(R.id.activation_time_help));
        // With the warning tone on, each signal plays time_to_remind before the hour's clip.
        tap(a.findViewById(R.id.ls_add_warning_tone));
        tap(a.findViewById(R.id._20_5OfTheClock));
        tap(a.findViewById(R.id._21OfTheClock));
        Map<String, ScheduledAlarm> alarms = timeSignals();
        shadowOf(alarmManager()).fireAlarm(alarms.get("20.5"));
        // Because clips last 1000 ms, the tone ends and the _20_30 clip starts within this idle.
        idle(1000);
        assertEquals("[time_to_remind, _20_30]", played.toString());

        // Sent directly 1000 ms after the first signal. Still no new clip 3000 ms after that
        // signal, so it was dropped.
        alarms.get("21").operation.send();
        idle(2000);
        assertEquals(2, played.size());
        idle(8000);
        // Sent 11000 ms after the first signal and 10000 ms after the dropped one, and this time
        // both clips play.
        alarms.get("21").operation.send();
        idle(1000);
        assertEquals("[time_to_remind, _20_30, time_to_remind, _21]", played.toString());
    }

    /** The alarm is at this wall-clock time of GMT+8, its next occurrence. */
    private static void assertNextAt(String time, long millis) {
        // "09:30:00" (8 characters) selects a seconds pattern. "09:30:00.000" adds milliseconds,
        // so that form also requires a zero millisecond part.
        SimpleDateFormat format = new SimpleDateFormat(time.length() > 8 ? "HH:mm:ss.SSS" : "HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(time, format.format(new Date(millis)));
        long now = System.currentTimeMillis();
        // Next occurrence: no more than 1000 ms in the past and at most one day ahead.
        assertTrue(millis > now - 1000 && millis <= now + DAY);
    }

    private static Intent startedHelpService() {
        // Returns the first started intent aimed at TimeHelpService, or null when none was
        // started.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), TimeHelpService.class).equals(intent.getComponent())) return intent;
        }
        return null;
    }

    private static void openTimeAssistant(HomeActivity a) {
        a.findViewById(R.id.btn_home_page_setting).performClick();
        idle(100);
        ListView menu = a.findViewById(R.id.lv_Seeting_fragment);
        // Row 0 of the settings list is the entry that opens the time assistant page.
        tap(menu.getChildAt(0).findViewById(R.id.ls_item));
    }



    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The armed time-signal alarms by their CLOCK (hours). */
    private static Map<String, ScheduledAlarm> timeSignals() {
        // Only alarms whose saved intent has the TIME_SIGNAL_CLOCK action count. The TreeMap
        // orders them by CLOCK text, and a CLOCK seen twice keeps the later alarm.
        Map<String, ScheduledAlarm> alarms = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("android.intent.action.TIME_SIGNAL_CLOCK".equals(intent.getAction())) {
                alarms.put(intent.getStringExtra("CLOCK"), alarm);
            }
        }
        return alarms;
    }
}
