/*
 * Feeds a list view with one block per map key, each showing a date header, one row per distinct
 * plan name with that day's use count, minutes and income, and a summary line. The constructor and
 * refresh copy the keys into dates in reversed iteration order. getView sorts the key's record
 * list in place, takes the distinct names from getPlanNames and scans all records once per name to
 * total them. getItem returns the date key, and rows carry no edit or delete action.
 */
package net.evnotec.countdown.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.StatisticsFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.widget.LStatisticsItem;

/**
 * 按天显示
 */
public class StatisticsDayAdapter extends BaseAdapter {

    /**
     * Held by reference, so refresh sees key changes made by the owner, and getView's sort
     * reorders the lists inside this map.
     */
    private Map<String, List<Statistics>> statisticsByDate;//key为日期，value是当天的所有统计项目
    private List<String> dates;//日期的集合，从中可以知道有多少天的数据
    int selectedPosition = 0;
    private StatisticsFragment.StatisticsListener listener;

    public StatisticsDayAdapter(Map<String, List<Statistics>> statistics,
                                StatisticsFragment.StatisticsListener listener) {
        this.statisticsByDate = statistics;
        dates = new ArrayList<String>();
        this.listener = listener;
        loadDates();
    }

    /**
     * Appends every key and reverses the list, so the last key in the map's iteration order
     * becomes position 0; refresh clears dates first so keys are not doubled.
     */
    private void loadDates() {
        if (statisticsByDate.isEmpty()) {
            return;
        }
        Set<String> keySets = statisticsByDate.keySet();
        for (String str : keySets) {
            dates.add(str);
        }
        Collections.reverse(dates);
    }

    public void refresh() {
        dates.clear();
        loadDates();
    }

    //下面是adapter的几个必须实现的方法
    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 数据显示
        final List<Statistics> dayRecords = statisticsByDate.get(dates.get(position));
        // Requires Statistics to be comparable and sorts the list stored in the map itself, which
        // also fixes the order of the name rows below.
        Collections.sort(dayRecords);//排序后的组
        final String date = dates.get(position);
        final int size = dayRecords.size();
        // 列表的布局
        LayoutInflater mi = LayoutInflater.from(MyApplication.getContext());
        // Always inflates anew because rows are added to ll dynamically, and a recycled view would
        // keep the previous block's rows.
        convertView = mi.inflate(R.layout.module_listitem_tag_one,
                parent, false);
        LinearLayout ll = (LinearLayout) convertView
                .findViewById(R.id.ll_tag_one);
        //头行显示
        LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dateView = new TextView(MyApplication.getContext());
        dateView.setLayoutParams(dateLayoutParams);
        dateView.setFocusable(true);
        dateView.setFocusableInTouchMode(true);
        dateView.setGravity(Gravity.LEFT);
        dateView.setTextSize(15);
        dateView.setTextColor(Color.WHITE);
        // The key needs at least eight characters; yyyyMMdd shows as yyyy年MM月dd日.
        dateView.setText(date.substring(0, 4) + "年"
                + date.substring(4, 6) + "月" + date.substring(6, 8) + "日");
        ll.addView(dateView);
        // 添加列表项  按名称分组
        List<String> planNames = getPlanNames(dayRecords);
        double timeAll = 0;
        double income = 0;
        int count = 0;
        for (int i = 0; i < planNames.size(); i++) {
            String name = planNames.get(i);
            int tempCount = 0;
            double tempIncome = 0;
            int tempTime = 0;
            // Each name is compared with every record. Example: records A 30 min 5 yuan, B 20 min
            // 0 yuan and A 10 min 1 yuan give row A as 2次, 40分钟, 收入6.0元 and row B as 1次, 20分钟,
            // 收入0.0元.
            for (int j = 0; j < size; j++) {
                Statistics da = dayRecords.get(j);
                // The record's plan name must not be null, as equals is called on it.
                if (da.getPlanNeme().equals(name)) {
                    tempCount++;
                    tempTime += da.getRuntime();
                    tempIncome += da.getIncome();
                }
            }
            // Per-name figures are folded into the block totals before the row is built.
            count += tempCount;
            income += tempIncome;
            timeAll += tempTime;
            if (count == 0) {
                continue;
            }
            LStatisticsItem item = new LStatisticsItem(MyApplication.getContext());
            item.setName(planNames.get(i));
            item.setBegintime(tempCount + "次");
            item.setRunningtime(tempTime + "分钟");
            item.setIncome("收入" + tempIncome + "元");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            ll.addView(item);
        }
        //末行 合计结果
        LinearLayout.LayoutParams totalLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView totalView = new TextView(MyApplication.getContext());
        totalView.setFocusable(true);
        totalView.setFocusableInTouchMode(true);
        totalView.setLayoutParams(totalLayoutParams);
        totalView.setGravity(Gravity.LEFT);
        totalView.setTextColor(Color.WHITE);
        totalView.setTextSize(15);

        // size is the record count, which equals the sum of the per-name counts because each
        // record matches exactly its own name; the example above ends with 共计1.00小时,收入6.0元,使用3次.
        totalView.setText("共计" + String.format("%.2f", timeAll / 60.00) + "小时"
                + "," + "收入" + income + "元" + "," + "使用" + size + "次");
        ll.addView(totalView);
        return convertView;
    }

    /**
     * 取出记录中的项目名称，去重并保持原有顺序
     *
     * @param dayRecords 按天分组时的数据记录
     * @return 不重复的项目名称
     */
    public List<String> getPlanNames(List<Statistics> dayRecords) {
        // Names are collected in list order and passed through a LinkedHashSet, which drops
        // repeats but keeps first appearance: A, B, A gives A, B. The same list is cleared and
        // refilled, and empty input gives an empty list.
        int size = dayRecords.size();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            names.add(dayRecords.get(i).getPlanNeme());
        }
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(names);
        names.clear();
        names.addAll(set);
        return names;
    }
}
