/*
 * Checks the statistics page of HomeActivity against records saved straight into the Statistics
 * table. It covers the three tabs (records by day, plans per day, plans per month), the refresh
 * button, adding a record through the dialog, editing a record's income and time, and deleting one
 * by long press. rows() renders every adapter position into one string of its texts joined by "|",
 * so whole rows, with their totals and averages, are compared as text. openStatistics idles past
 * the page's delayed load, and later changes are awaited with idles or waitFor before the table or
 * the lists are read.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.TimeUtils;
import net.evnotec.countdown.util.planhelp.Statistics;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticsPageTest extends AppTest {

    @Test
    public void tabsShowTheRecordsByDayByDayPerPlanAndByMonthAndRefreshReloadsThem() {
        seedFourRecords();
        HomeActivity a = openStatistics();

        // Days run newest first, and each row ends with its totals. On the newest day 20+60 = 80
        // minutes is 1.33 hours, income is 1+10 = 11, uses are 2, and the averages are 40 minutes
        // and 11/2 = 5.50. This tab uses full-width commas.
        assertEquals(Arrays.asList(
                "2024年04月01日|跑步| 07:00|20分钟|收入1.0元|读书| 09:00|60分钟|收入10.0元|共计1.33小时，收入11.0元，使用2次，平均耗时40.00分钟，平均收入5.50元",
                "2024年03月07日|跑步| 07:00|45分钟|收入3.0元|共计0.75小时，收入3.0元，使用1次，平均耗时45.00分钟，平均收入3.00元",
                "2024年03月05日|跑步| 08:00|30分钟|收入2.0元|共计0.50小时，收入2.0元，使用1次，平均耗时30.00分钟，平均收入2.00元"),
                rows(a, R.id.list_tag1));

        a.findViewById(R.id.tab2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.include_statistics_tab_1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_tab_2).getVisibility());
        // Tab 2 groups each day's records by plan with a count, uses plain commas and shows no
        // averages.
        assertEquals(Arrays.asList(
                "2024年04月01日|跑步|1次|20分钟|收入1.0元|读书|1次|60分钟|收入10.0元|共计1.33小时,收入11.0元,使用2次",
                "2024年03月07日|跑步|1次|45分钟|收入3.0元|共计0.75小时,收入3.0元,使用1次",
                "2024年03月05日|跑步|1次|30分钟|收入2.0元|共计0.50小时,收入2.0元,使用1次"),
                rows(a, R.id.list_tag2));

        a.findViewById(R.id.tab3).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.include_statistics_tab_2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_tab_3).getVisibility());
        // The March row adds both runs: 30+45 = 75 minutes is 1.25 hours, with income 2+3 = 5.0.
        assertEquals(Arrays.asList(
                "2024年04月|跑步|1次|20分钟|收入1.0元|读书|1次|60分钟|收入10.0元|共计1.33小时,收入11.0元,使用2次",
                "2024年03月|跑步|2次|75分钟|收入5.0元|共计1.25小时,收入5.0元,使用2次"),
                rows(a, R.id.list_tag3));

        // A record saved after the page has loaded shows only once refresh is clicked and its
        // delayed reload has run.
        saveRecord("读书", 2024, 4, 2, "20:00", 40, 4);
        a.findViewById(R.id.redata_textview).performClick();
        idle(3000);
        assertEquals(4, rows(a, R.id.list_tag1).size());
        assertEquals("2024年04月02日|读书| 20:00|40分钟|收入4.0元|共计0.67小时，收入4.0元，使用1次，平均耗时40.00分钟，平均收入4.00元",
                rows(a, R.id.list_tag1).get(0));
        // The new reading record joins the month: 60+40 = 100 minutes over 2 uses. The month total
        // is 20+100 = 120 minutes, or 2.00 hours, with income 1+10+4 = 15.
        assertEquals("2024年04月|跑步|1次|20分钟|收入1.0元|读书|2次|100分钟|收入14.0元|共计2.00小时,收入15.0元,使用3次",
                rows(a, R.id.list_tag3).get(0));
    }

    @Test
    public void addTextSavesACustomRecordThatTheTabsShow() {
        HomeActivity a = openStatistics();
        a.findViewById(R.id.addSta).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The date box opens already filled with TimeUtils.getDateStamp().
        assertEquals(TimeUtils.getDateStamp(), box(dialog, R.id.data_edit_text_box).getText().toString());

        fill(dialog, "冥想", "20240315", "25", "3.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The long idle lets the save and the page's reload finish.
        idle(7000);

        List<Statistics> saved = DataSupport.findAll(Statistics.class);
        assertEquals(1, saved.size());
        Statistics s = saved.get(0);
        assertEquals("冥想", s.getPlanNeme());
        // The eight-character date is split into the year, month and day fields.
        assertEquals(Arrays.asList(2024, 3, 15), Arrays.asList(s.getYear(), s.getMonth(), s.getDay()));
        assertEquals(25, s.getRuntime());
        assertEquals(3.5, s.getIncome(), 0);
        assertTrue(rows(a, R.id.list_tag1).get(0).startsWith("2024年03月15日|冥想|"));
        // 25 minutes over 60 is 0.4167, shown as 0.42 hours.
        assertEquals("2024年03月|冥想|1次|25分钟|收入3.5元|共计0.42小时,收入3.5元,使用1次",
                rows(a, R.id.list_tag3).get(0));
    }

    @Test
    public void addDialogRefusesAnEmptyFieldAndADateThatIsNotEightCharacters() {
        HomeActivity a = openStatistics();
        a.findViewById(R.id.addSta).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();

        // Each field in turn is left empty while the others are valid; every time, the same toast
        // shows and the dialog stays open.
        for (int empty = 0; empty < 4; empty++) {
            String[] values = {"冥想", "20240315", "25", "3.5"};
            values[empty] = "";
            fill(dialog, values);
            // Resetting the toasts makes sure the toast read below came from this click.
            ShadowToast.reset();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("存在空字段，请检查后提交", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }

        // Seven characters fail the length check, and the date box is cleared.
        fill(dialog, "冥想", "2024315", "25", "3.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("填写的时间有误，格式应为例如20180101", ShadowToast.getTextOfLatestToast());
        assertEquals("", box(dialog, R.id.data_edit_text_box).getText().toString());
        assertTrue(dialog.isShowing());

        // Eight characters that are not all digits, with minutes of 2.5, pass the length check but
        // are refused as bad data.
        fill(dialog, "冥想", "2024/3/5", "2.5", "3.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("填写的数据有误，请检查后提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Even after the full save delay, none of the refused entries reached the table.
        idle(7000);
        assertEquals(0, DataSupport.findAll(Statistics.class).size());
    }

    @Test
    public void tappingARecordEditsItsIncomeAndTimeAndTheBackKeyLeavesTheEditView() throws Exception {
        seedFourRecords();
        HomeActivity a = openStatistics();

        // Record 1 of the newest day is the reading record, the fourth one saved and so id 4;
        // opening it hides the tab and the buttons.
        recordView(a, 1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_item_set).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.include_statistics_tab_1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_btns).getVisibility());
        EditText income = a.findViewById(R.id.emi_income_set).findViewById(R.id.et_right);
        EditText time = a.findViewById(R.id.emi_time_set).findViewById(R.id.et_right);
        assertEquals("10.0", income.getText().toString());
        assertEquals("60", time.getText().toString());

        // An empty income is refused, and the edit view stays open.
        income.setText("");
        a.findViewById(R.id.tv_save_income).performClick();
        assertEquals("填写的数据有误，请检查后提交", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_item_set).getVisibility());

        income.setText("12.5");
        time.setText("75");
        a.findViewById(R.id.tv_save_income).performClick();
        // The update to id 4 is saved in the background, so the wait is on its stored runtime.
        waitFor(() -> DataSupport.find(Statistics.class, 4).getRuntime() == 75);
        idle(100);
        Statistics stored = DataSupport.find(Statistics.class, 4);
        assertEquals(12.5, stored.getIncome(), 0);
        assertEquals(75, stored.getRuntime());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_tab_1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btns).getVisibility());
        // The totals follow the edit: 20+75 = 95 minutes is 1.58 hours, income is 1+12.5 = 13.5,
        // and the averages are 47.50 minutes and 6.75.
        assertEquals("2024年04月01日|跑步| 07:00|20分钟|收入1.0元|读书| 09:00|75分钟|收入12.5元|共计1.58小时，收入13.5元，使用2次，平均耗时47.50分钟，平均收入6.75元",
                rows(a, R.id.list_tag1).get(0));
        assertEquals("2024年04月|跑步|1次|20分钟|收入1.0元|读书|1次|75分钟|收入12.5元|共计1.58小时,收入13.5元,使用2次",
                rows(a, R.id.list_tag3).get(0));

        recordView(a, 0).performClick();
        // Back from the edit view returns to the records tab, restores the title and does not
        // finish the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.findViewById(R.id.include_statistics_item_set).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_statistics_tab_1).getVisibility());
        assertEquals("统计列表", ((TextView) a.findViewById(R.id.sta_title_text_view)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void longPressDeletesARecordAfterConfirmation() throws Exception {
        seedFourRecords();
        HomeActivity a = openStatistics();

        // Record 0 of the newest day is the running record, id 3.
        recordView(a, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该记录？", String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DataSupport.findAll(Statistics.class).size() == 3);
        idle(100);

        // Deleting it leaves the reading record alone on its day, and all three tabs drop the
        // deleted record at once.
        assertNull(DataSupport.find(Statistics.class, 3));
        assertEquals("2024年04月01日|读书| 09:00|60分钟|收入10.0元|共计1.00小时，收入10.0元，使用1次，平均耗时60.00分钟，平均收入10.00元",
                rows(a, R.id.list_tag1).get(0));
        assertEquals("2024年04月01日|读书|1次|60分钟|收入10.0元|共计1.00小时,收入10.0元,使用1次",
                rows(a, R.id.list_tag2).get(0));
        assertEquals("2024年04月|读书|1次|60分钟|收入10.0元|共计1.00小时,收入10.0元,使用1次",
                rows(a, R.id.list_tag3).get(0));

        // A refresh reloads from the table and gives the same month row.
        a.findViewById(R.id.redata_textview).performClick();
        idle(3000);
        assertEquals("2024年04月|读书|1次|60分钟|收入10.0元|共计1.00小时,收入10.0元,使用1次",
                rows(a, R.id.list_tag3).get(0));
    }

    @Test
    public void deleteDialogCancelKeepsTheRecord() throws Exception {
        seedFourRecords();
        HomeActivity a = openStatistics();

        recordView(a, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle covers the page's delay; cancel keeps all four records, with the running record
        // still first.
        idle(3000);
        assertEquals(4, DataSupport.findAll(Statistics.class).size());
        assertTrue(rows(a, R.id.list_tag1).get(0).startsWith("2024年04月01日|跑步| 07:00|20分钟|"));
    }

    @Test
    public void daysAndMonthsSortNewestFirstAcrossPaddedKeysAndRecordsByTheirStartTime() {
        // The records are saved out of order across month and year boundaries, and the later start
        // of one day is saved first.
        saveRecord("读书", 2024, 10, 1, "09:00", 10, 1);
        saveRecord("跑步", 2024, 9, 30, "21:00", 10, 1);
        saveRecord("跑步", 2024, 9, 30, "06:00", 10, 1);
        saveRecord("读书", 2024, 1, 10, "08:00", 10, 1);
        saveRecord("跑步", 2024, 1, 9, "08:00", 10, 1);
        saveRecord("跑步", 2023, 12, 31, "08:00", 10, 1);
        HomeActivity a = openStatistics();

        List<String> days = new ArrayList<>();
        for (String row : rows(a, R.id.list_tag1)) days.add(row.substring(0, 11));
        // Keys are padded to two digits, so the tenth month sorts ahead of the ninth and the
        // first, newest first.
        assertEquals(Arrays.asList("2024年10月01日", "2024年09月30日", "2024年01月10日", "2024年01月09日", "2023年12月31日"), days);
        // Within one day, records follow start time, 06:00 before 21:00, although they were saved
        // the other way round.
        assertTrue(rows(a, R.id.list_tag1).get(1).startsWith("2024年09月30日|跑步| 06:00|10分钟|收入1.0元|跑步| 21:00|"));

        List<String> months = new ArrayList<>();
        for (String row : rows(a, R.id.list_tag3)) months.add(row.substring(0, 8));
        assertEquals(Arrays.asList("2024年10月", "2024年09月", "2024年01月", "2023年12月"), months);
        // Two 10-minute records make 20 minutes, which is 0.33 hours.
        assertEquals("2024年01月|跑步|1次|10分钟|收入1.0元|读书|1次|10分钟|收入1.0元|共计0.33小时,收入2.0元,使用2次",
                rows(a, R.id.list_tag3).get(2));
    }

    @Test
    public void totalsSumEachPlanAndAverageTheDayWithoutRoundingIncomes() {
        // Four records: three on one day and one later in the same month.
        saveRecord("跑步", 2024, 5, 6, "07:00", 10, 1.5);
        saveRecord("读书", 2024, 5, 6, "08:00", 20, 2.25);
        saveRecord("跑步", 2024, 5, 6, "19:00", 25, 1.5);
        saveRecord("跑步", 2024, 5, 20, "07:00", 5, 0.75);
        HomeActivity a = openStatistics();

        // The day with three records is row 1, after the later day. It has 10+20+25 = 55 minutes,
        // or 0.92 hours, income 1.5+2.25+1.5 = 5.25, and averages of 55/3 = 18.33 minutes and
        // 5.25/3 = 1.75.
        assertTrue(rows(a, R.id.list_tag1).get(1).endsWith(
                "|共计0.92小时，收入5.25元，使用3次，平均耗时18.33分钟，平均收入1.75元"));
        // Per plan on that day, running has 10+25 = 35 minutes and 1.5+1.5 = 3.0, while reading's
        // 2.25 is kept as it is, not rounded to one decimal.
        assertEquals("2024年05月06日|跑步|2次|35分钟|收入3.0元|读书|1次|20分钟|收入2.25元|共计0.92小时,收入5.25元,使用3次",
                rows(a, R.id.list_tag2).get(1));
        // The month adds the later run: running has 40 minutes and 3.75, and the total of 60
        // minutes is 1.00 hour with income 6.0.
        assertEquals("2024年05月|跑步|3次|40分钟|收入3.75元|读书|1次|20分钟|收入2.25元|共计1.00小时,收入6.0元,使用4次",
                rows(a, R.id.list_tag3).get(0));
    }

    // ---------------------------------------------------------------- helpers

    private static void seedFourRecords() {
        // Four records over three days and two months; the last two share a day, with the running
        // record (id 3) before the reading one (id 4) by start time.
        saveRecord("跑步", 2024, 3, 5, "08:00", 30, 2);
        saveRecord("跑步", 2024, 3, 7, "07:00", 45, 3);
        saveRecord("跑步", 2024, 4, 1, "07:00", 20, 1);
        saveRecord("读书", 2024, 4, 1, "09:00", 60, 10);
    }


    private static HomeActivity openStatistics() {
        HomeActivity a = startHome().get();
        a.findViewById(R.id.btn_home_page_statistics).performClick();
        // The wait covers the page's delayed load of its lists.
        idle(3000);
        return a;
    }

    /** Each row of the list as its adapter draws it: the texts of its views joined by "|". */
    private static List<String> rows(HomeActivity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convert view builds a fresh row for every adapter position, so rows
            // off screen are read too; trailing pipes are stripped so each row ends at its last
            // text.
            rows.add(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\|+$", ""));
        }
        return rows;
    }


    /** Record i of the newest day, the first row on screen of the records tab. */
    private static View recordView(HomeActivity a, int i) {
        ListView list = a.findViewById(R.id.list_tag1);
        // List child 0 is the newest day; the first child of ll_tag_one is skipped, so i counts
        // records from 0.
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_tag_one)).getChildAt(i + 1);
    }

    private static EditText box(AlertDialog dialog, int boxId) {
        // Each field is an included layout that holds its edit box under content_edit_textbox.
        return dialog.findViewById(boxId).findViewById(R.id.content_edit_textbox);
    }

    private static void fill(AlertDialog dialog, String... values) {
        int[] ids = {R.id.name_edit_text_box, R.id.data_edit_text_box, R.id.min_edit_text_box, R.id.income_edit_text_box};
        // Values go in as name, date, minutes and income, so four must be given.
        for (int i = 0; i < ids.length; i++) box(dialog, ids[i]).setText(values[i]);
    }

}
