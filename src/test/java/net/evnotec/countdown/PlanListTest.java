/*
 * Exercises plans end to end on HomeActivity: adding them from the add page and from presets,
 * running, pausing and adjusting a countdown from its row and its detail page, editing, deleting
 * by swipe, reminders and the back key. Each test saves plans with savePlan or builds them through
 * the UI, starts the activity with startHome, then checks views, the latest toast, the last spoken
 * text and the LitePal rows. The private helpers find fragments by tag and rows by adapter
 * position, and feed clicks, text, key and touch events into the activity, most of them followed
 * by idle(100).
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;
import net.evnotec.countdown.util.widget.ShowTimeTextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Issue 3: plans and their countdowns, worked from the plan list. */
public class PlanListTest extends AppTest {

    @Test
    public void addsAPlanFromTheAddPage() {
        HomeActivity home = startHome().get();
        click(home, R.id.btn_planlist_add);
        assertTrue(shown(home, "addpagefragment"));
        ShowTimeTextView time = home.findViewById(R.id.show_time_addpage_text_view);
        swipe(home, time.getChildAt(0), -300); // up on the hour: 1
        swipe(home, time.getChildAt(1), 300);  // down on the minute: 0 wraps to 59
        assertEquals("01小时", ((TextView) time.getChildAt(0)).getText().toString());
        assertEquals("59分钟", ((TextView) time.getChildAt(1)).getText().toString());
        type(home, R.id.title_addpage_text_view, "跑步");
        type(home, R.id.addtime_addpage_edText_box, "10");
        type(home, R.id.income_addpage_edText_box, "2.5");
        home.findViewById(R.id.mode_addpage_lsetting_item).findViewById(R.id.rootLayout).performClick();
        // Item 3 of the mode dialog is labelled every 20 minutes and is stored as remind mode 3,
        // as the last assert shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("每20分钟提醒一次", text(home.findViewById(R.id.mode_addpage_lsetting_item), R.id.tv_righttext));
        click(home, R.id.complete_addpage_text_view);

        assertTrue(shown(home, "listfragment"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_btns).getVisibility());
        View row = row(home, 0);
        assertEquals("跑步", text(row, R.id.tv_planname));
        assertEquals("1小时59分钟", text(row, R.id.tv_plantime));
        // The step button takes its number from the addtime box, here 10.
        assertEquals("增加10分", text(row, R.id.btn_add_plantime));
        MtimerTask saved = DataSupport.findLast(MtimerTask.class);
        // The wheel time is kept as whole minutes: 1 × 60 + 59 = 119.
        assertEquals(119, saved.getTimerTaskTime());
        assertEquals(2.5, saved.getTimerTaskDefaultNum(), 0);
        assertEquals(3, saved.getRemindMode());
    }

    @Test
    public void addPageRefusesTimeZeroNamesBlankTitlesAndCancels() {
        HomeActivity home = startHome().get();
        click(home, R.id.btn_planlist_add);
        // Completing with both wheel parts at zero is refused with the 时间为0 toast; the add page
        // stays shown and no row is written.
        click(home, R.id.complete_addpage_text_view);
        assertEquals("时间为0", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, "addpagefragment"));
        assertEquals(0, DataSupport.findAll(MtimerTask.class).size());

        ShowTimeTextView time = home.findViewById(R.id.show_time_addpage_text_view);
        swipe(home, time.getChildAt(0), 300);  // down on the hour: 0 wraps to 5
        swipe(home, time.getChildAt(1), -300); // up on the minute: 1
        type(home, R.id.title_addpage_text_view, "  ");
        // A lone dot is not a number and is refused, while an income box that is emptied
        // afterwards is accepted.
        type(home, R.id.income_addpage_edText_box, ".");
        click(home, R.id.complete_addpage_text_view);
        assertEquals("请填写正确的数字", ShadowToast.getTextOfLatestToast());
        type(home, R.id.income_addpage_edText_box, "");
        click(home, R.id.complete_addpage_text_view);
        View row = row(home, 0);
        // A title made only of spaces is saved under the placeholder name 未命名.
        assertEquals("未命名", text(row, R.id.tv_planname));
        assertEquals("5小时1分钟", text(row, R.id.tv_plantime));
        assertEquals("增加5分", text(row, R.id.btn_add_plantime)); // blank step: 5

        // Cancel on a second add page must leave the one saved plan as the only row.
        click(home, R.id.btn_planlist_add);
        click(home, R.id.cancel_addpage_text_view);
        assertTrue(shown(home, "listfragment"));
        assertFalse(shown(home, "addpagefragment"));
        assertEquals(1, DataSupport.findAll(MtimerTask.class).size());
    }

    @Test
    public void addsAPresetFromTheDemosPage() throws Exception {
        HomeActivity home = startHome().get();
        click(home, R.id.btn_home_page_demos);
        ListView demos = home.findViewById(R.id.demo_list_view);
        // The demo list holds six presets, the last being the 150-minute one, and the child at
        // index 2 is the 60-minute preset.
        assertEquals(6, demos.getAdapter().getCount());
        assertEquals("150分钟倒计时", demos.getAdapter().getItem(5));
        View preset = demos.getChildAt(2);
        assertEquals("60分钟倒计时", text(preset, R.id.dialog_item_title_text_view));
        preset.findViewById(R.id.dialog_add_button).performClick();
        // The database is read only after waitFor sees the success toast, because the row may not
        // yet be written when performClick returns.
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        MtimerTask saved = DataSupport.findLast(MtimerTask.class);
        assertEquals(60, saved.getTimerTaskTime());
        // The preset brings its own step of 30 and remind mode 1; nothing was typed on an add
        // page.
        assertEquals(30, saved.getAddorReducemin());
        assertEquals(1, saved.getRemindMode());

        click(home, R.id.btn_home_page_planlist);
        View row = row(home, 0);
        assertEquals("60分钟倒计时", text(row, R.id.tv_planname));
        assertEquals("1小时0分钟", text(row, R.id.tv_plantime));
    }

    @Test
    public void runsAPlanToItsEndAndRecordsIt() {
        // The edit test's asserts show savePlan's arguments in order as name, minutes, step in
        // minutes and remind mode, so this is a 10-minute plan with a 5-minute step and mode 0.
        savePlan("阅读", 10, 5, 0);
        HomeActivity home = startHome().get();
        View row = row(home, 0);
        click(row, R.id.btn_start);
        idle(3000);
        // About 3 seconds into 10 minutes the row shows 00:09:5x, while its content description
        // still speaks the remaining whole minutes.
        assertTrue(text(row, R.id.tv_plantime).startsWith("00:09:5"));
        assertEquals("剩余10分钟", row.findViewById(R.id.tv_plantime).getContentDescription());
        assertEquals("取消", text(row, R.id.btn_start));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_add_plantime).getVisibility());
        click(row, R.id.btn_add_plantime);
        // Adding the 5-minute step moves 00:09:5x to 00:14:5x.
        assertTrue(text(row, R.id.tv_plantime).startsWith("00:14:5"));
        assertEquals("已增加5分钟", lastSpoken());
        click(row, R.id.btn_reduce_planlist);
        click(row, R.id.btn_reduce_planlist);
        // Two reductions of 5 take 00:14:5x to 00:04:5x, and with under 5 minutes left the reduce
        // button must then be disabled.
        assertTrue(text(row, R.id.tv_plantime).startsWith("00:04:5"));
        assertEquals("已减少5分钟", lastSpoken());
        assertFalse(row.findViewById(R.id.btn_reduce_planlist).isEnabled());

        // Five minutes outlast the remaining 4-odd minutes, so the countdown ends. The row returns
        // to its saved 10 minutes and 开始, the end is spoken, and a Statistics row with the plan's
        // name is written.
        idle(5 * 60_000);
        assertEquals("0小时10分钟", text(row, R.id.tv_plantime));
        assertEquals("开始", text(row, R.id.btn_start));
        assertEquals(View.GONE, row.findViewById(R.id.btn_add_plantime).getVisibility());
        assertEquals("阅读已结束", lastSpoken());
        Statistics record = DataSupport.findLast(Statistics.class);
        assertEquals("阅读", record.getPlanNeme());

        click(home, R.id.btn_home_page_statistics);
        idle(3100);
        assertTrue(texts(home.findViewById(R.id.list_tag1)).contains("阅读"));
    }

    @Test
    public void detailPageWorksTheRowsCountdown() {
        savePlan("阅读", 10, 5, 0);
        HomeActivity home = startHome().get();
        View row = row(home, 0);
        click(row, R.id.btn_start);
        // Clicking a running row opens the detail page; the edit test shows that a stopped row
        // opens the edit page instead.
        click(row, R.id.recy_item);
        idle(100);
        assertTrue(shown(home, "detailedftagment"));
        assertEquals("阅读", text(home, R.id.detailed_name_text_view));
        assertEquals("暂停", text(home, R.id.detailed_begin_button));
        assertEquals("增加5分钟", text(home, R.id.detailed_add_time_button));
        idle(2000);
        // This time is kept to prove that a paused countdown does not move during the following 5
        // seconds.
        String paused = text(home, R.id.detailed_time_text_view);
        assertTrue(paused.startsWith("00:09:5"));

        click(home, R.id.detailed_begin_button);
        assertEquals("倒计时已暂停", lastSpoken());
        assertEquals("继续", text(home, R.id.detailed_begin_button));
        idle(5000);
        assertEquals(paused, text(home, R.id.detailed_time_text_view));
        click(home, R.id.detailed_begin_button);
        assertEquals("倒计时已恢复", lastSpoken());
        assertEquals("暂停", text(home, R.id.detailed_begin_button));
        click(home, R.id.detailed_add_time_button);
        assertEquals("已增加5分钟", lastSpoken());
        assertTrue(text(home, R.id.detailed_time_text_view).startsWith("00:14:5"));
        click(home, R.id.detailed_reduce_time_button);
        assertEquals("已减少5分钟", lastSpoken());
        String time = text(home, R.id.detailed_time_text_view);

        click(home, R.id.detailed_back_button);
        assertTrue(shown(home, "listfragment"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_btns).getVisibility());
        // Back on the list, the row shows the same time the detail page showed after the
        // reduction, so both views follow one countdown.
        assertEquals(time, text(row, R.id.tv_plantime));
        assertEquals("取消", text(row, R.id.btn_start));

        click(row, R.id.recy_item);
        // Cancel on the detail page resets the row as well: it shows the saved 10 minutes and 开始.
        click(home, R.id.detailed_cancel_button);
        assertEquals("倒计时已取消", lastSpoken());
        assertEquals("开始", text(home, R.id.detailed_begin_button));
        assertEquals("0小时10分钟", text(row, R.id.tv_plantime));
        assertEquals("开始", text(row, R.id.btn_start));
    }

    @Test
    public void editsAPlanFromItsRow() throws Exception {
        savePlan("阅读", 10, 5, 0);
        savePlan("写作", 45, 10, 1);
        HomeActivity home = startHome().get();
        // Row 1 is the 45-minute plan with a 10-minute step and remind mode 1, which the edit page
        // shows as 每10分钟提醒一次.
        View row = row(home, 1);
        click(row, R.id.recy_item);
        idle(100);
        assertTrue(shown(home, "editpagefragment"));
        assertEquals("写作", field(home, R.id.title_editpage_text_view));
        assertEquals("10", field(home, R.id.addtime_editpage_edText_box));
        ShowTimeTextView time = home.findViewById(R.id.show_time_text_view);
        assertEquals("45分钟", ((TextView) time.getChildAt(1)).getText().toString());
        assertEquals("每10分钟提醒一次", text(home.findViewById(R.id.mode_editpage_lsetting_item), R.id.tv_righttext));

        type(home, R.id.title_editpage_text_view, "写作课");
        // One upward swipe raises the hour from 0 to 1; the minute stays at 45.
        swipe(home, time.getChildAt(0), -300);
        type(home, R.id.addtime_editpage_edText_box, "15");
        type(home, R.id.income_editpage_edText_box, "8");
        home.findViewById(R.id.mode_editpage_lsetting_item).findViewById(R.id.rootLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Emptying the income box after the mode is chosen makes Complete fail with the number
        // toast, and the row must still show the old name.
        type(home, R.id.income_editpage_edText_box, "");
        click(home, R.id.complete_editpage_text_view);
        assertEquals("请填写正确的数字", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, "editpagefragment"));
        assertEquals("写作", text(row, R.id.tv_planname));
        type(home, R.id.income_editpage_edText_box, "8");
        // setTime(0, 0) checks the zero-time refusal on the edit page. setTime(1, 45) then
        // restores the swiped time of 1 hour 45 minutes.
        time.setTime(0, 0);
        click(home, R.id.complete_editpage_text_view);
        assertEquals("时间为0", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, "editpagefragment"));
        time.setTime(1, 45);
        click(home, R.id.complete_editpage_text_view);
        assertTrue(shown(home, "listfragment"));
        assertEquals("写作课", text(row, R.id.tv_planname));
        assertEquals("1小时45分钟", text(row, R.id.tv_plantime));
        assertEquals("增加15分", text(row, R.id.btn_add_plantime));
        // The id comes from the activity's task list at position 1. The database row is polled
        // with waitFor because it may be updated after the list is refreshed.
        long id = home.getTimerTasks().get(1).get_Id();
        waitFor(() -> "写作课".equals(DataSupport.find(MtimerTask.class, id).getTimerTaskName()));
        MtimerTask stored = DataSupport.find(MtimerTask.class, id);
        assertEquals("写作课", stored.getTimerTaskName());
        // 1 hour 45 minutes is stored as 60 + 45 = 105 minutes.
        assertEquals(105, stored.getTimerTaskTime());
        assertEquals(15, stored.getAddorReducemin());
        assertEquals(8.0, stored.getTimerTaskDefaultNum(), 0);
        assertEquals(2, stored.getRemindMode());

        click(row, R.id.recy_item);
        idle(100);
        assertEquals("写作课", field(home, R.id.title_editpage_text_view));
        type(home, R.id.title_editpage_text_view, "别的");
        // Cancel discards the typed title both on the row and in the table.
        click(home, R.id.cancel_editpage_text_view);
        assertTrue(shown(home, "listfragment"));
        assertEquals("写作课", text(row, R.id.tv_planname));
        assertEquals("写作课", DataSupport.find(MtimerTask.class, id).getTimerTaskName());
    }

    @Test
    public void deletesAPlanBySwipeAndHandlesLongPress() throws Exception {
        savePlan("阅读", 10, 5, 0);
        savePlan("写作", 45, 10, 1);
        HomeActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        // One callback serves both directions: a LEFT swipe here and a RIGHT swipe later each
        // raise the 删除倒计时 dialog.
        ItemTouchHelper.Callback swipes = swipeCallback(list);
        swipes.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除倒计时", shadowOf(dialog).getTitle().toString());
        // The negative button keeps the plan in both the adapter and the table.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, DataSupport.findAll(MtimerTask.class).size());

        swipes.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        // After position 0 is deleted, the second plan moves up to position 0.
        assertEquals("写作", text(row(home, 0), R.id.tv_planname));
        assertEquals("写作", DataSupport.findAll(MtimerTask.class).get(0).getTimerTaskName());

        View row = row(home, 0);
        // While the stored long-click setting is unset, a long press opens nothing. Once
        // LONG_CLICK_KEY is 1, the same press opens the detail page for that row.
        row.findViewById(R.id.recy_item).performLongClick();
        idle(100);
        assertFalse(shown(home, "detailedftagment"));
        SharedPreferencesUtils.putInt(CountDownSetting.LONG_CLICK_KEY, 1);
        row.findViewById(R.id.recy_item).performLongClick();
        idle(100);
        assertTrue(shown(home, "detailedftagment"));
        assertEquals("写作", text(home, R.id.detailed_name_text_view));
        // Starting from the detail page must leave the row showing 取消 once the list is back.
        click(home, R.id.detailed_begin_button);
        assertEquals("倒计时已开始", lastSpoken());
        click(home, R.id.detailed_back_button);
        assertEquals("取消", text(row, R.id.btn_start));
    }

    @Test
    public void aRunningCountdownBlocksNewPlansAndDeletion() throws Exception {
        savePlan("阅读", 10, 5, 0);
        savePlan("写作", 45, 10, 1);
        HomeActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        View first = row(home, 0);
        View second = row(home, 1);
        click(first, R.id.btn_start);
        click(second, R.id.btn_start);
        // With two rows started one after the other, currentPosition holds the later one, 1.
        assertEquals(1, PlanListFragment.currentPosition);

        click(home, R.id.btn_planlist_add);
        assertEquals("倒计时正在运行，请先停止倒计时，再新建倒计时", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, "listfragment"));
        // While any countdown runs, a new plan, long-press deletion, swipes (movement flags 0) and
        // a preset are all refused, and no row is written.
        first.findViewById(R.id.recy_item).performLongClick();
        assertEquals("倒计时运行中，无法删除请关闭倒计时再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, swipeCallback(list).getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
        click(home, R.id.btn_home_page_demos);
        ((ListView) home.findViewById(R.id.demo_list_view)).getChildAt(0).findViewById(R.id.dialog_add_button).performClick();
        idle(100);
        assertEquals("请先停止倒计时", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DataSupport.findAll(MtimerTask.class).size());
        click(home, R.id.btn_home_page_planlist);

        // Cancelling row 0 leaves currentPosition at 1 because row 1 still runs. Cancelling row 1
        // then resets it to 0, empties the CountDownPool, and lets swipes and the add page work
        // again.
        click(first, R.id.btn_start);
        assertEquals("倒计时已取消", lastSpoken());
        assertEquals("0小时10分钟", text(first, R.id.tv_plantime));
        assertEquals(View.GONE, first.findViewById(R.id.btn_add_plantime).getVisibility());
        assertEquals(1, PlanListFragment.currentPosition);
        click(second, R.id.btn_start);
        assertEquals(0, PlanListFragment.currentPosition);
        assertTrue(CountDownPool.getInstance().isEmpty());
        assertTrue(swipeCallback(list).getMovementFlags(list, list.findViewHolderForAdapterPosition(0)) != 0);
        click(home, R.id.btn_planlist_add);
        assertTrue(shown(home, "addpagefragment"));
    }

    @Test
    public void remindsAtThePlansIntervalOfRunningTimeOnly() {
        savePlan("阅读", 30, 5, 1); // every 10 minutes
        HomeActivity home = startHome().get();
        View row = row(home, 0);
        click(row, R.id.btn_start);
        // Five running minutes are below the 10-minute interval, so nothing has been spoken yet.
        idle(5 * 60_000);
        assertNull(lastSpoken());
        click(row, R.id.recy_item);
        idle(100);
        click(home, R.id.detailed_begin_button); // pause
        // These ten paused minutes must not count toward the interval.
        idle(10 * 60_000);
        click(home, R.id.detailed_begin_button); // continue
        idle(1000);
        assertEquals("倒计时已恢复", lastSpoken());
        // The interval is reached after a little more than 5 + 5 running minutes. The spoken text
        // matches the row's content description, and 30 − 10 minutes remain, shown as 00:19:5x.
        idle(5 * 60_000);
        assertEquals(row.findViewById(R.id.tv_plantime).getContentDescription(), lastSpoken());
        assertTrue(text(row, R.id.tv_plantime).startsWith("00:19:5"));
        // Ten more running minutes bring the next reminder at 20 minutes, leaving 00:09:5x.
        idle(10 * 60_000);
        assertEquals(row.findViewById(R.id.tv_plantime).getContentDescription(), lastSpoken());
        assertTrue(text(row, R.id.tv_plantime).startsWith("00:09:5"));
    }

    @Test
    public void backKeyFollowsTheCurrentPage() {
        savePlan("阅读", 10, 5, 0);
        savePlan("写作", 30, 5, 0);
        HomeActivity home = startHome().get();
        click(home, R.id.btn_planlist_add);
        back(home);
        assertTrue(shown(home, "listfragment"));
        assertFalse(shown(home, "addpagefragment"));
        // Row 0 is stopped, so this click opens the edit page. After it is started, the same click
        // opens the detail page.
        click(row(home, 0), R.id.recy_item);
        idle(100);
        back(home);
        assertTrue(shown(home, "listfragment"));
        assertFalse(shown(home, "editpagefragment"));
        click(row(home, 0), R.id.btn_start);
        click(row(home, 0), R.id.recy_item);
        idle(100);
        back(home);
        assertTrue(shown(home, "listfragment"));
        assertFalse(shown(home, "detailedftagment"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_btns).getVisibility());
        // Row 1 starts while row 0 still runs. For the following second its detail page must keep
        // showing its own 30-minute countdown, 00:29:xx, and not row 0's.
        click(row(home, 1), R.id.btn_start);
        click(row(home, 1), R.id.recy_item);
        idle(1000);
        for (int i = 0; i < 10; i++) {
            idle(100);
            assertTrue(text(home, R.id.detailed_time_text_view).startsWith("00:29:"));
        }
        // The first back key leaves the detail page for the list. The second, pressed on the list,
        // moves the task to the back without finishing the activity.
        back(home);
        assertFalse(shadowOf(home).isTaskMovedToBack());
        back(home);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void recordsTheRightPlanAfterAnEarlierRowIsDeleted() throws Exception {
        savePlan("阅读", 10, 5, 0);
        savePlan("写作", 1, 10, 1);
        HomeActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        // Deleting row 0 shifts the 1-minute plan 写作 up to position 0.
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        View row = row(home, 0);
        click(row, R.id.btn_start);
        // 61 seconds outlast the 1-minute plan. The Statistics row must carry 写作, not the deleted
        // plan that used to sit at position 0.
        idle(61_000);
        assertEquals("开始", text(row, R.id.btn_start));
        assertEquals("写作", DataSupport.findLast(Statistics.class).getPlanNeme());
    }


    /**
     * Only a fragment that exists under the tag and is visible counts; a hidden fragment still
     * held by the manager gives false.
     */
    private static boolean shown(HomeActivity home, String tag) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no laid-out holder, so a
     * missing row fails here with a NullPointerException.
     */
    private static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.recy_planlist);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searching from the decor view finds the id anywhere in the window; when two views share an
     * id, the first one found in the tree is clicked.
     */
    private static void click(HomeActivity home, int id) {
        click(home.getWindow().getDecorView(), id);
        idle(100);
    }

    /**
     * Unlike the activity overload, this one does not idle afterwards.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static String text(HomeActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    /**
     * The edit boxes are compound views whose text sits in an inner content_edit_textbox, and
     * field and type both reach into it.
     */
    private static String field(HomeActivity home, int box) {
        return text(home.findViewById(box), R.id.content_edit_textbox);
    }

    /**
     * Sending both the down and the up event makes a full key press.
     */
    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    /** The callback of the ItemTouchHelper attached to the plan list. */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper keeps its callback in the private field mCallback and attaches itself as
        // an item decoration. Index 0 relies on it being the list's first decoration, and a
        // renamed field makes getDeclaredField throw NoSuchFieldException.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }

    private static void type(HomeActivity home, int box, String text) {
        ((EditText) home.findViewById(box).findViewById(R.id.content_edit_textbox)).setText(text);
    }

    /** Gives the part the screen reader's focus, then swipes vertically by dy on the page. */
    private static void swipe(HomeActivity home, View part, int dy) {
        // Both shadow switches are turned on before the focus action, so the part can take
        // accessibility focus.
        AccessibilityManager am = (AccessibilityManager) home.getSystemService(HomeActivity.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        part.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        long t = SystemClock.uptimeMillis();
        // The up event comes 100 ms after the down, at the same x and dy pixels lower. A negative
        // dy moves upward, which the add-page test shows raises a value by one.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 600 + dy, 0));
        // Clearing the focus leaves no part focused for the next swipe.
        part.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
    }
}
