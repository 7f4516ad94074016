/*
 * Base class for the app's pages. In onCreate it caches the host HomeActivity and its
 * CountDownManager for subclasses to use. It also maps a reminder-mode index to the label shown
 * for it.
 */
package net.evnotec.countdown.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.utils.CountDownManager;

public class BaseFragment extends Fragment {

    protected HomeActivity activity;
    protected CountDownManager countDownManager;
    List<Fragment> fragments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by HomeActivity. Subclasses must call
        // super.onCreate before they use activity or countDownManager.
        activity = (HomeActivity) getActivity();
        countDownManager = activity.getCountDownManager();
        fragments=new ArrayList<Fragment>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 提醒模式和数字的转义
     */
    protected String getRemindText(int remindMode) {
        // Any index outside 0 to 5, such as -1 or 7, falls through the switch and keeps this
        // 5-minute label, the same result as 0.
        String remindModeText = "每5分钟提醒一次";
        switch (remindMode) {
            case 0:
                remindModeText = "每5分钟提醒一次";
                break;
            case 1:
                remindModeText = "每10分钟提醒一次";
                break;
            case 2:
                remindModeText = "每15分钟提醒一次";
                break;
            case 3:
                remindModeText = "每20分钟提醒一次";
                break;
            case 4:
                remindModeText = "每25分钟提醒一次";
                break;
            case 5:
                remindModeText = "每30分钟提醒一次";
                break;
        }
        return remindModeText;
    }
}
