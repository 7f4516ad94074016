/*
 * Drives the record settings page through HomeActivity: records saved straight to the Statistics
 * table are backed up to a JSON file, cleared and restored, and each step is checked in the table,
 * the file, the toasts and the statistics lists. Each action clicks a button, then confirm()
 * accepts the dialog whose title it expects. Background work is awaited through toasts or table
 * counts with waitFor. openStatistics and openRecordSettings idle past the page's delays before
 * anything is read, so every step starts from a known screen. The remark test checks that two
 * LSettingItem switches read and write ints under their own preference keys.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.LocalPreservationManager;
import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordSettingsTest extends AppTest {

    @Test
    public void backupClearAndRestoreTheRecords() throws Exception {
        saveRecord("跑步", 2024, 3, 5, "08:00", 30, 2);
        saveRecord("跑步", 2024, 3, 7, "08:00", 45, 3);
        saveRecord("读书", 2024, 4, 1, "08:00", 60, 10);
        HomeActivity a = startHome().get();
        openStatistics(a);
        // Three records on three different days give three rows in the by-day list.
        assertEquals(3, ((ListView) a.findViewById(R.id.list_tag1)).getAdapter().getCount());

        openRecordSettings(a);
        a.findViewById(R.id.local_backup_button).performClick();
        confirm("本地数据备份");
        assertTrue(ShadowToast.showedToast("数据备份中，请勿进行其他任何操作"));
        waitFor(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
        String file = new String(Files.readAllBytes(Paths.get(backupPath())), StandardCharsets.UTF_8);
        // describe() prints income as a double, so a stored 2 reads back as 2.0; the file must
        // hold all three records in saved order.
        assertEquals(Arrays.asList("跑步 2024-3-5 30 2.0", "跑步 2024-3-7 45 3.0", "读书 2024-4-1 60 10.0"),
                describe(JSON.parseArray(file, Statistics.class)));

        a.findViewById(R.id.clear_staticRecord_button).performClick();
        confirm("清空统计数据");
        // The clear is already done within confirm's short idle, so no wait is needed before
        // counting.
        assertEquals(0, DataSupport.findAll(Statistics.class).size());
        // The page is left through another tab and opened again, so its lists are rebuilt from the
        // emptied table.
        a.findViewById(R.id.btn_home_page_statistics).performClick();
        a.findViewById(R.id.tab2).performClick();
        idle(100);
        openStatistics(a);
        assertEquals(0, ((ListView) a.findViewById(R.id.list_tag1)).getAdapter().getCount());

        // A fourth record is saved before restoring. Afterwards the table holds exactly the three
        // backed-up records and not this one, so restore replaces the table rather than adding to
        // it.
        saveRecord("散步", 2024, 5, 1, "08:00", 15, 0);
        a.findViewById(R.id.btn_home_page_setting).performClick();
        openRecordSettings(a);
        a.findViewById(R.id.recovery_local_drive_button).performClick();
        confirm("本地数据恢复");
        // This toast shows at once on confirm, but the restore itself finishes later, hence the
        // wait on the record count.
        assertEquals("数据恢复中，请勿进行其他任何操作", ShadowToast.getTextOfLatestToast());
        waitFor(() -> DataSupport.findAll(Statistics.class).size() == 3);
        idle(100);
        assertEquals(Arrays.asList("跑步 2024-3-5 30 2.0", "跑步 2024-3-7 45 3.0", "读书 2024-4-1 60 10.0"),
                describe(DataSupport.findAll(Statistics.class)));
        openStatistics(a);
        ListView days = a.findViewById(R.id.list_tag1);
        assertEquals(3, days.getAdapter().getCount());
        // The three restored records fall in two months, so the by-month list has two rows.
        assertEquals(2, ((ListView) a.findViewById(R.id.list_tag3)).getAdapter().getCount());
    }

    @Test
    public void backupWithNoRecordsSaysTheBackupFileWasNotFound() throws Exception {
        HomeActivity a = startHome().get();
        openRecordSettings(a);
        a.findViewById(R.id.local_backup_button).performClick();
        confirm("本地数据备份");
        // With an empty table the backup ends on this toast rather than on the success one.
        waitFor(() -> "本地备份文件未能找到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("本地备份文件未能找到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNoBackupFileKeepsTheRecords() throws Exception {
        saveRecord("跑步", 2024, 3, 5, "08:00", 30, 2);
        HomeActivity a = startHome().get();
        // With the file gone, the restore has nothing to read.
        Files.deleteIfExists(Paths.get(backupPath()));
        openRecordSettings(a);
        a.findViewById(R.id.recovery_local_drive_button).performClick();
        confirm("本地数据恢复");
        // Waiting on an emptied table gives the restore its chance to run; the single saved record
        // must still be there afterwards.
        waitFor(() -> DataSupport.findAll(Statistics.class).isEmpty());
        assertEquals(1, DataSupport.findAll(Statistics.class).size());
    }

    @Test
    public void remarkSwitchesShowAndKeepTheirStateUnderTheirKeys() {
        // Stored before the activity starts, so the page reads it when it opens.
        SharedPreferencesUtils.putInt("automatic_opening_remark_end", 1);
        HomeActivity a = startHome().get();
        openRecordSettings(a);
        LSettingItem end = a.findViewById(R.id.ls_automatic_opening_remark_end);
        LSettingItem stop = a.findViewById(R.id.ls_automatic_opening_remark_stop);
        assertTrue(switchOf(end).isChecked());
        assertFalse(switchOf(stop).isChecked());

        // Each tap on a root layout flips its switch: stop goes from off to on, and end from on to
        // off.
        stop.getmRootLayout().performClick();
        end.getmRootLayout().performClick();
        assertTrue(switchOf(stop).isChecked());
        assertFalse(switchOf(end).isChecked());
        // The default of -1 tells a missing key apart from a stored 0; the switches store 1 for on
        // and 0 for off.
        assertEquals(1, SharedPreferencesUtils.getInt("automatic_opening_remark_stop", -1));
        assertEquals(0, SharedPreferencesUtils.getInt("automatic_opening_remark_end", -1));
    }

    // ---------------------------------------------------------------- helpers


    /** The statistics button, then the page's delayed refresh and the frame drawn after it. */
    private static void openStatistics(HomeActivity a) {
        a.findViewById(R.id.btn_home_page_statistics).performClick();
        idle(3100);
    }

    /** Settings in the bottom bar, then its second row, 记录设置. */
    private static void openRecordSettings(HomeActivity a) {
        a.findViewById(R.id.btn_home_page_setting).performClick();
        idle(100);
        ListView menu = a.findViewById(R.id.lv_Seeting_fragment);
        ((LSettingItem) menu.getChildAt(1).findViewById(R.id.ls_item)).getmRootLayout().performClick();
        // The longer idle lets the page finish opening; the assertion below fails early if it did
        // not.
        idle(1100);
        assertTrue(a.findViewById(R.id.local_backup_button).isShown());
    }

    private static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes sure the positive button pressed belongs to the expected
        // dialog, not to an older one.
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static CompoundButton switchOf(LSettingItem item) {
        return item.findViewById(R.id.rightswitch);
    }

    /**
     * Builds one line per record as name, unpadded year-month-day, runtime and income, keeping
     * list order so whole lists can be compared.
     */
    private static List<String> describe(List<Statistics> records) {
        List<String> out = new ArrayList<>();
        for (Statistics s : records) {
            out.add(s.getPlanNeme() + " " + s.getYear() + "-" + s.getMonth() + "-" + s.getDay() + " " + s.getRuntime() + " " + s.getIncome());
        }
        return out;
    }

    /** Where LocalPreservationManager keeps the backup (under the external storage folder). */
    private static String backupPath() throws Exception {
        // The path sits in a private static field, so it is read by reflection; f.get(null) works
        // because the field is static.
        Field f = LocalPreservationManager.class.getDeclaredField("statisticsFilePath");
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
