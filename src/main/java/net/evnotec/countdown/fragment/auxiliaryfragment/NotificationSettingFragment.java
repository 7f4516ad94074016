/*
 * Shows and edits three notification settings held in CountDownSetting's static fields. On
 * activity creation it finds the mode, time-reminder and volume items, fills their labels from the
 * current remindModel and informVolume, and attaches listeners. The mode and volume items open
 * single-choice dialogs. The picked position goes into the static field at once and into
 * preferences 50 ms later. The time-reminder switch only updates its static field, and
 * getVolumeIndex and getVolumeValue convert between dialog positions 0-3 and volumes 0.25-1.0.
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

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

/**
 * 文件描述  提示设置
 */

public class NotificationSettingFragment extends BaseFragment {
    //各项配置
    private LSettingItem modeItem,timeRemindItem,volumeItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_notification_setting,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups go through the activity's view tree, so they need the fragment's layout
        // already inflated, which holds by the time onActivityCreated runs.
        modeItem=(LSettingItem) getActivity().findViewById(R.id.mode_notification);
        timeRemindItem=(LSettingItem) getActivity().findViewById(R.id.time_remind);
        volumeItem=(LSettingItem) getActivity().findViewById(R.id.mode_volume_notification);
        // The label comes from remindModel, the same index the mode dialog stores under
        // remindModelKey.
        modeItem.setRightText(getModeLabel());
        timeRemindItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean status) {
                // The switch maps to timeRemind 1 (on) or 0 (off). It is only set in memory
                // here and not written to preferences.
                if(status){
                    CountDownSetting.timeRemind = 1;
                }else{
                    CountDownSetting.timeRemind = 0;
                }
            }
        });
        // Positions here must line up with getVolumeIndex and getVolumeValue: position 2 is
        // labelled 75% and maps to 0.75f.
        final String[] volumeLabels=new String[]{"25%","50%","75%","100%"};
        volumeItem.setRightText(volumeLabels[getVolumeIndex()]);
        volumeItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean status) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("选择通知音量");
                // The checked position is worked out again from informVolume each time the dialog
                // opens, so it shows the value last chosen.
                builder.setSingleChoiceItems(volumeLabels, getVolumeIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The field is set straight from the chosen position, for example which 1
                        // gives 0.5f, while the stored copy under informTheVolume follows after
                        // the delay.
                        CountDownSetting.informVolume = getVolumeValue(which);
                        volumeItem.setRightText(volumeLabels[which]);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferencesUtils.putFloat(CountDownSetting.informTheVolume,
                                        getVolumeValue(which));
                            }
                        },50);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        modeItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean status) {
                //弹出选项框
                final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                //仅开启震动模式,仅开启提示音，开启播报和提示音，开启提示和震动，开启震动提示音和播报，仅开启语音播报
                final String[] remindModes=new String[]{"仅开启震动模式","仅开启提示音","开启播报和提示音","开启提示和震动","开启震动提示音和播报","仅开启语音播报"};
                builder.setTitle("选择提示的模式");
                // remindModel is used directly as the checked position, so each entry's position
                // in remindModes is the mode code 0-5 that gets stored.
                builder.setSingleChoiceItems(remindModes, CountDownSetting.remindModel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Setting the static field first means a reopened dialog and getModeLabel
                        // show the choice even before the delayed write has run.
                        CountDownSetting.remindModel = which;
                        modeItem.setRightText(remindModes[which]);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferencesUtils.putInt(CountDownSetting.remindModelKey, which);
                            }
                        },50);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
    private String getModeLabel(){
        // Maps a mode code to its label; code 2 and any code outside 0-5 fall through to the
        // default, so the label for 2 is the one returned after the switch.
        switch (CountDownSetting.remindModel) {
            case 0:return "仅开启震动模式";
            case 1:return "仅开启提示音";
            case 3:return "开启震动和提示音";
            case 4:return "开启震动、提示音和播报";
            case 5:return "仅开启语音播报";
        }
        return "开启播报和提示音";
    }

    //获取当前的音量级别
    private int getVolumeIndex(){
        // The comparisons are exact, which works because 0.25, 0.5 and 0.75 are exactly
        // representable; informVolume 0.5f gives 1, and any other value, including 1.0 or one not
        // listed, gives 3.
        if(0.25==CountDownSetting.informVolume){
            return 0;
        }
        else if(0.5==CountDownSetting.informVolume){
            return 1;
        }
        else if(0.75==CountDownSetting.informVolume){
            return 2;
        }
        return 3;
    }
    private float getVolumeValue(int index){
        // Inverse of getVolumeIndex for positions 0-3; any other index leaves the volume as it is
        // by returning the current value.
        switch (index){
            case 0:return 0.25f;
            case 1:return 0.5f;
            case 2:return 0.75f;
            case 3:return 1.0f;
        }
        return CountDownSetting.informVolume;
    }

}
