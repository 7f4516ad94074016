/*
 * Lets the user pick which countdown the quick start uses. On activity creation it reads the index
 * stored under quickStartWhich and rebuilds taskNames from activity's timer tasks. It then shows
 * the chosen name on the setting item, or a hint when the list is empty. Tapping the item reloads
 * the names and opens a single-choice dialog, which is refused while HomeActivity.volumeKeyHandled
 * is set. A pick updates the item text at once and writes the index back to quickStartWhich, and
 * loadTaskNames is the only place timerTasks and taskNames are set.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.ToastUtils;
import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

/**
 * 文件描述  新计划设置
 */

public class NewPlanSettingFragment extends BaseFragment {
    private String[] taskNames;
    private LSettingItem quickStartItem;
    private List<MtimerTask> timerTasks;
    /**
     * selectedIndex holds the position in taskNames of the countdown used for quick start.
     */
    private int selectedIndex=0,defaultIndex = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_newplan_setting,container,false);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        //读取本地设定
        selectedIndex = SharedPreferencesUtils.getInt(CountDownSetting.quickStartOne,0);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        quickStartItem=(LSettingItem) getActivity().findViewById(R.id.lsQuickStartOne);
        selectedIndex = SharedPreferencesUtils.getInt(CountDownSetting.quickStartWhich,0);
        loadTaskNames();
        // A stored index past the end, for example 5 after the list shrank to 3 names, falls back
        // to 0; an empty list also gives 0, and the next line then avoids indexing into it.
        if(taskNames.length-1<selectedIndex){
            selectedIndex = 0;
        }
        String tips=taskNames.length!=0?taskNames[selectedIndex]:"列表中不存在倒计时请添加后重试";
        quickStartItem.setRightText(tips);
        quickStartItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean status) {
                // Names are reloaded on each tap so the dialog reflects tasks added or removed
                // since the fragment was created.
                loadTaskNames();
                showQuickStartChooser(quickStartItem);
            }
        });

    }

    //读取倒计时列表的名称
    void loadTaskNames(){
        // One name is built per task in list order, so a dialog position equals that task's index
        // in activity's list.
        timerTasks = activity.getTimerTasks();
        taskNames=null;
        taskNames= new String[timerTasks.size()];
        for(int i=0;i<timerTasks.size();i++){
            taskNames[i] = timerTasks.get(i).getTimerTaskName();
        }
    }
    /*显示快速选择的单选菜单
    *
    * */
    void showQuickStartChooser(final LSettingItem item){
        if(timerTasks.size()==0||taskNames.length==0){
            ToastUtils.showToast("当前计时列表无倒计时，请添加后再试",Toast.LENGTH_LONG);
            return ;
        }
        if(HomeActivity.volumeKeyHandled){
            ToastUtils.showToast("快捷倒计时运行中，无法修改",Toast.LENGTH_LONG);
            return;
        }
        // The stored index is read again instead of using selectedIndex, so the dialog preselects
        // the saved choice.
        selectedIndex = SharedPreferencesUtils.getInt(
                CountDownSetting.quickStartWhich,0);
        final int[] status={selectedIndex};
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("添加快捷启动");
        builder.setSingleChoiceItems(taskNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex =which;
                item.setRightText(taskNames[which]);
                // The preference write is posted 50 ms later on the main looper, while the item
                // text and selectedIndex change at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesUtils.putInt(CountDownSetting.quickStartWhich, which);
                    }
                },50);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
