/*
 * Edits an existing MtimerTask in a form like the add page's. setTask stores the task, and
 * fillFields copies its name, income, step, reminder mode and total time into the views. This
 * happens either from initViews or, once the page has resumed, directly from setTask. On complete,
 * the time must be non-zero and the numbers must parse; the form is then written back into that
 * same task object and passed to activity.updateTimerTask before returning to the plan page. Hours
 * wrap within 0 to 5 and minutes within 0 to 59, as on the add page.
 */
package net.evnotec.countdown.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.ToastUtils;
import net.evnotec.countdown.util.widget.EditTextbox;
import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.ShowTimeTextView;

/**
 * Class Description : 编辑页面
 */
public class EditPageFragment extends BaseFragment implements View.OnClickListener {

    // View
    private TextView cancelView;
    private TextView completeView;
    private ShowTimeTextView timeView;
    private EditTextbox titleBox;
    private EditTextbox incomeBox;
    private EditTextbox addTimeBox;
    private LSettingItem modeSetting;

    private int remindMode;         // 提醒模式
    /**
     * This is only ever set to true, at the first onResume. After that, each setTask refills the
     * form immediately.
     */
    private boolean resumed;
    private MtimerTask task;        // 当前编辑的定时器任务

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_editpagefragment,
                container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 初始化界面View
     */
    private void initViews() {
        cancelView = (TextView) activity.findViewById(R.id.cancel_editpage_text_view);
        completeView = (TextView) activity.findViewById(R.id.complete_editpage_text_view);
        titleBox = (EditTextbox) activity.findViewById(R.id.title_editpage_text_view);
        incomeBox = (EditTextbox) activity.findViewById(R.id.income_editpage_edText_box);
        addTimeBox = (EditTextbox) activity.findViewById(R.id.addtime_editpage_edText_box);
        modeSetting = (LSettingItem) activity.findViewById(R.id.mode_editpage_lsetting_item);
        timeView = (ShowTimeTextView) activity.findViewById(R.id.show_time_text_view);

        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);

        // 设置点击选择提醒模式
        modeSetting.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean on) {
                // 选择提醒方式
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // These six labels are in the same order as getRemindText's cases, so a stored
                // index shows the same text either way.
                final String[] items = {"每5分钟提醒一次", "每10分钟提醒一次", "每15分钟提醒一次", "每20分钟提醒一次", "每25分钟提醒一次", "每30分钟提醒一次"};
                builder.setTitle("选择提醒方式");
                builder.setSingleChoiceItems(items, remindMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindMode = which;
                        dialog.dismiss();
                        modeSetting.setRightText(items[which]);

                    }
                });
                builder.show();
            }
        });

        // The form is filled here only if setTask has already supplied a task; otherwise the views
        // keep their layout defaults.
        fillFields();

    }

    public void increaseHour() {
        int tempHour = timeView.getHours() + 1;
        // Hours cycle through 0 to 5; for example, 5 wraps to 0.
        if (tempHour > 5) {
            tempHour = 0;
        }
        timeView.setHours(tempHour);
    }

    public void increaseMinute() {
        int tempMin = timeView.getMins() + 1;
        if (tempMin >= 60) {
            tempMin = 0;
        }
        timeView.setMins(tempMin);

    }

    public void decreaseHour() {
        int tempHour = timeView.getHours() - 1;
        if (tempHour < 0) {
            tempHour = 5;
        }
        timeView.setHours(tempHour);

    }

    public void decreaseMinute() {
        int tempMin = timeView.getMins() - 1;
        if (tempMin < 0) {
            tempMin = 59;
        }
        timeView.setMins(tempMin);

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isHourViewAccessible() {
        return timeView.getHourViewAccessible();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isMinViewAccessible() {
        return timeView.getMinViewAccessible();
    }


    /**
     * 把数据填充到界面，包括标题、提醒模式、提醒间隔、收入以及全部时间
     */
    private void fillFields() {
        if (task == null) {
            return;
        }
        // remindMode is loaded from the task so the chooser dialog opens with the stored option
        // preselected.
        remindMode = task.getRemindMode();
        titleBox.setContent(task.getTimerTaskName());
        // The stored income and step are shown as their string forms. saveFields parses them back
        // with Float.parseFloat and Integer.parseInt.
        incomeBox.setContent(task.getTimerTaskDefaultNum() + "");
        addTimeBox.setContent(task.getAddorReducemin() + "");
        modeSetting.setRightText(getRemindText(remindMode));

        // The task's total minutes are split into hours and minutes for the time view.
        updateTimeText();
    }

    /**
     * 接受一个任务，设置正在编辑的task
     *
     * @param timerTask 定时器任务
     */
    public void setTask(MtimerTask timerTask) {
        task = timerTask;
        // Before the first onResume, only the reference is stored, and the form shows the task
        // only if fillFields runs afterwards.
        if (resumed) {
            fillFields();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_editpage_text_view:
                // Cancel writes nothing into task, so the task object keeps its earlier values
                // even if the form was changed.
                activity.backToPlanFromEdit();
                break;
            case R.id.complete_editpage_text_view:
                // Order matters: the form is written into task first, so updateTimerTask receives
                // the edited values. A zero time, as on the add page, or a box that is not a number
                // keeps the page and its edits open.
                if (timeView.getHours() * 60 + timeView.getMins() == 0) {
                    ToastUtils.showToast("时间为0", Toast.LENGTH_SHORT);
                    break;
                }
                try {
                    saveFields();
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请填写正确的数字", Toast.LENGTH_SHORT);
                    break;
                }
                // task is the same object that was passed to setTask, now carrying the edited
                // values.
                activity.updateTimerTask(task);
                activity.backToPlanFromEdit();
                break;
        }
    }

    /**
     * 将界面的数据给task
     */
    private void saveFields() {
        // An empty or non-numeric box makes parseInt or parseFloat throw NumberFormatException
        // before anything is set on the task. Income is parsed as a float.
        int addMin = Integer.parseInt(addTimeBox.getContent());
        float income = Float.parseFloat(incomeBox.getContent());
        // The total is stored in minutes; for example, 2 hours 15 minutes gives 135.
        task.setTimerTaskTime(timeView.getHours() * 60 + timeView.getMins());
        task.setAddorReducemin(addMin);
        task.setRemindMode(remindMode);
        task.setTimerTaskDefaultNum(income);
        // The title is saved exactly as typed, without the trimming or placeholder used on the add
        // page.
        task.setTimerTaskName(titleBox.getContent());
    }

    private String updateTimeText() {
        // For example, a total of 135 minutes gives hour 2 and minute 15. The same split is also
        // returned as a formatted summary string.
        long totalMins = task.getTimerTaskTime();
        long hour = totalMins / 60;
        long minute = totalMins - hour * 60;
        timeView.setTime(hour, minute);
        String content = String.format("总时间:%d小时%d分钟", hour, minute);

        return content;
    }


}
