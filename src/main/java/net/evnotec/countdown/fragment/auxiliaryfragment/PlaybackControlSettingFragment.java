/*
 * Inflates the playback settings layout and, once the host activity is created, looks up the
 * schedule, always-on and open-screen setting items and registers a click listener on the
 * always-on item.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.widget.LSettingItem;

/**
 * 文件描述  播放管理
 */

public class PlaybackControlSettingFragment extends BaseFragment {
    /**
     * Set in onActivityCreated by casting getActivity(), so this fragment must be hosted by
     * HomeActivity or the cast throws ClassCastException.
     */
    private HomeActivity homeActivity;

    private LSettingItem openPlayScheduleItem, screenAlwaysOnItem, screenOpenScreenItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_playback_control_setting, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        // findViewById on the activity searches its whole view tree, which includes this
        // fragment's layout once onCreateView has returned.
        openPlayScheduleItem = (LSettingItem) homeActivity.findViewById(R.id.ls_open_play_schedule);
        screenAlwaysOnItem = (LSettingItem) homeActivity.findViewById(R.id.ls_screen_always_on);
        screenOpenScreenItem = (LSettingItem) homeActivity.findViewById(R.id.ls_screen_open_screen);
        screenAlwaysOnItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean status) {
            }
        });
    }

}
