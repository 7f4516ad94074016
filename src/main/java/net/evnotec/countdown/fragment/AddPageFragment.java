/*
 * Collects a new countdown plan from the add page's form and saves it as an MtimerTask. Views are
 * looked up through the host activity once it has been created, so the click handlers and the
 * public hour and minute adjusters work only after onActivityCreated. On complete, the title, the
 * hours and minutes from the time view, the step minutes, the income and the chosen reminder index
 * are read and validated. A valid task is then saved, and the boolean result goes to
 * activity.pageSwitching.onPlanAdded. Cancel goes back through activity.switchPage without saving.
 */
package net.evnotec.countdown.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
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
 * Class Description : 添加页面
 */
public class AddPageFragment extends BaseFragment implements View.OnClickListener {

    //View
    private TextView cancelTextView;       //取消
    private TextView completeTextView;     //完成
    private ShowTimeTextView showTimeView; //显示当前编辑时间
    private EditTextbox titleBox;          //备注编辑
    private EditTextbox addTimeBox;        //增减时间编辑
    private EditTextbox incomeBox;         //收益编辑
    private LSettingItem modeSetting;      //点击选择提醒方式
    // 用于记录选择的每隔多少分钟提醒一次
    private int remindMode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.module_fragment_addpage_view,
                container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found with activity.findViewById rather than in this fragment's own view,
        // so these IDs must not also appear on another page the activity shows at the same time.
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        cancelTextView = (TextView) activity
                .findViewById(R.id.cancel_addpage_text_view);
        completeTextView = (TextView) activity
                .findViewById(R.id.complete_addpage_text_view);
        showTimeView = (ShowTimeTextView) activity.findViewById(R.id.show_time_addpage_text_view);
        titleBox = (EditTextbox) activity.findViewById(R.id.title_addpage_text_view);
        addTimeBox = (EditTextbox) activity
                .findViewById(R.id.addtime_addpage_edText_box);
        incomeBox = (EditTextbox) activity
                .findViewById(R.id.income_addpage_edText_box);
        modeSetting = (LSettingItem) activity.findViewById(R.id.mode_addpage_lsetting_item);
        cancelTextView.setOnClickListener(this);
        completeTextView.setOnClickListener(this);
        // 显示默认提醒方式
        modeSetting.setRightText(getRemindText(remindMode));
        // The on flag is ignored, so every toggle of the item opens the chooser dialog.
        modeSetting.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean on) {
                // 选择提醒方式
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final String[] items = {"每5分钟提醒一次","每10分钟提醒一次","每15分钟提醒一次","每20分钟提醒一次","每25分钟提醒一次","每30分钟提醒一次"};
                builder.setTitle("选择提醒方式");
                // The current remindMode is passed as the checked item, so the dialog opens with
                // it preselected. The label at index which matches getRemindText(which) for 0 to
                // 5, so the item's text agrees with the default shown on open.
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

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_addpage_text_view:
                // Cancel builds and saves no task.
                activity.switchPage(0, 13);
                break;
            // 完成，保存任务
            case R.id.complete_addpage_text_view:
                // A title that is empty or only whitespace is replaced by the placeholder name, so
                // a saved task always has a non-blank title.
                String title = titleBox.getContent().trim();
                if (title.equals("")) {
                    title = "未命名";
                }
                // The time view holds hours and minutes separately, and the task stores one total
                // in minutes; for example, 1 hour 30 minutes gives 90.
                long totalMinutes = showTimeView.getHours() * 60 + showTimeView.getMins();
                String addTimeText = addTimeBox.getContent();
                // The step is 5 minutes when the box is left empty. Only non-empty text is parsed.
                int addTimeMin = 5;
                // 设置收入，不设置默认为0.0
                double incomeNum = 0.0;
                // A box that is not a number keeps the page open.
                try {
                    // 如果输入为空赋默认值5，不为空则赋内容
                    addTimeMin = TextUtils.isEmpty(addTimeText) ? 5 : Integer.parseInt(addTimeText);
                    // The income box is trimmed before both the empty check and the parse. Blank
                    // input counts as an income of 0.0.
                    if(TextUtils.isEmpty(incomeBox.getContent().trim()))
                        incomeNum = 0.0;
                    else
                        incomeNum = Double.parseDouble(incomeBox.getContent().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请填写正确的数字", Toast.LENGTH_SHORT);
                    // This break leaves the switch before anything is saved, so the page stays
                    // open with its input intact.
                    break;
                }
                // The numbers are parsed before the zero-time check, so a bad number is reported
                // first even when the time is also zero.
                if (totalMinutes == 0) {
                    ToastUtils.showToast("时间为0", Toast.LENGTH_SHORT);
                } else {
                    // Only the title, the total minutes, the step minutes, the income and
                    // remindMode come from the form. The other arguments are fixed zeros or an
                    // empty string.
                    MtimerTask task = new MtimerTask(title, totalMinutes, addTimeMin, 0, "", 0, 0, 0, 0L, 0, 0, incomeNum, 0, remindMode);
                    // The page does not act on the save result itself. onPlanAdded receives it and
                    // decides what to show next.
                    boolean result = task.save();
                    activity.pageSwitching.onPlanAdded(result);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 增加小时
     */
    public void increaseHour() {
        // Hours cycle through 0 to 5, wrapping from 5 back to 0, so the longest plan that can be
        // entered is 5 h 59 min, or 359 minutes.
        int tempHour = showTimeView.getHours() + 1;
        if (tempHour > 5) {
            tempHour = 0;
        }
        showTimeView.setHours(tempHour);
    }

    /**
     * 增加分钟
     */
    public void increaseMinute() {
        // Minutes wrap from 59 to 0 without carrying into the hour.
        int tempMin = showTimeView.getMins() + 1;
        if (tempMin >= 60) {
            tempMin = 0;
        }
        showTimeView.setMins(tempMin);

    }

    /**
     * 减小小时
     */
    public void decreaseHour() {
        // Going below 0 wraps to 5, the top of the hour range.
        int tempHour = showTimeView.getHours() - 1;
        if (tempHour < 0) {
            tempHour = 5;
        }
        showTimeView.setHours(tempHour);

    }

    /**
     * 减小分钟
     */
    public void decreaseMinute() {
        // Going below 0 wraps to 59, and the hour is left unchanged.
        int tempMin = showTimeView.getMins() - 1;
        if (tempMin < 0) {
            tempMin = 59;
        }
        showTimeView.setMins(tempMin);

    }


    /**
     * 小时视图的无障碍状态
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isHourViewAccessible() {
        // This is annotated for API 21 and later, so callers on older devices must check the SDK
        // level before calling it.
        return showTimeView.getHourViewAccessible();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isMinViewAccessible() {
        return showTimeView.getMinViewAccessible();
    }


}
