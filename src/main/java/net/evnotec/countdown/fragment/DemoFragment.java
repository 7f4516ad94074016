/*
 * Shows a fixed list of six preset countdowns in a ListView. Titles and descriptions are built as
 * two parallel lists, where the entry at index i of one belongs with index i of the other. Both
 * lists go to a DialogAdapter together with the host HomeActivity. The list view is found through
 * the activity after it has been created.
 */
package net.evnotec.countdown.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.adapter.DialogAdapter;
import net.evnotec.countdown.util.MyApplication;

public class DemoFragment extends BaseFragment {
    private ListView listView;
    private List<String> countdownTitles;
    private List<String> countdownDescriptions;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) activity.findViewById(R.id.demo_list_view);
        // initData must run before the adapter is built, because it creates both lists that the
        // adapter receives.
        initData();
        // The adapter gets the application context for its views, and the host activity is passed
        // separately.
        DialogAdapter dialogAdapter = new DialogAdapter(MyApplication.getContext(), countdownTitles, countdownDescriptions, (HomeActivity) getActivity());
        listView.setAdapter(dialogAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both lists are recreated on every call, so a second onActivityCreated does not duplicate
        // the entries.
        countdownDescriptions = new ArrayList<String>();
        countdownTitles = new ArrayList<String>();
        // Titles and descriptions pair by position. For example, index 2 is the 60-minute
        // countdown with 10-minute reminders. Add or remove entries in both lists together so
        // their lengths stay equal.
        countdownTitles.add("15分钟倒计时");
        countdownTitles.add("30分钟倒计时");
        countdownTitles.add("60分钟倒计时");
        countdownTitles.add("90分钟倒计时");
        countdownTitles.add("120分钟倒计时");
        countdownTitles.add("150分钟倒计时");
        countdownDescriptions.add("每5分钟提醒一次，最后5分钟提醒");
        countdownDescriptions.add("每10分钟提醒一次，最后5分钟提醒");
        countdownDescriptions.add("每10分钟提醒一次，最后5分钟提醒");
        countdownDescriptions.add("每15分钟提醒一次，最后5分钟提醒");
        countdownDescriptions.add("每30分钟提醒一次，最后5分钟提醒");
        countdownDescriptions.add("每30分钟提醒一次，最后5分钟提醒");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_demos,
                container, false);
    }
}
