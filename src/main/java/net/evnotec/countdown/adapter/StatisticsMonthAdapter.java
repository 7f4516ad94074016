/*
 * Feeds a list view with one block per map key, each showing a year-and-month header, one row per
 * distinct plan name with its use count, minutes and income, and a summary line. The constructor
 * and refresh copy the keys into dates in reversed iteration order. getView sorts the key's record
 * list in place, gets the distinct names from getPlanNames and totals each name by scanning all
 * records. Rows have no listeners, and getItem returns the key.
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
 * 使用复杂集合，按月显示
 */
public class StatisticsMonthAdapter extends BaseAdapter {

    /**
     * Held by reference; refresh re-reads its keys, and getView's sort reorders the lists inside
     * it.
     */
    private Map<String, List<Statistics>> statisticsByDate;//key为日期，value是当天的所有统计项目
    private List<String> dates;//日期的集合，从中可以知道有多少天的数据
    int selectedPosition = 0;
    private StatisticsFragment.StatisticsListener listener;
    /**
     * @param statistics map<日期，当日结果>
     */
    public StatisticsMonthAdapter(Map<String, List<Statistics>> statistics,
                                  StatisticsFragment.StatisticsListener listener) {
        this.statisticsByDate = statistics;
        dates = new ArrayList<String>();
        this.listener = listener;
        loadDates();
    }

    /**
     * Appends every key and reverses the list, so keys visited as A, B, C are shown as C, B, A;
     * refresh must clear dates first, because this method only appends.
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
        final List<Statistics> monthRecords = statisticsByDate.get(dates.get(position));
        // Statistics must be comparable; the sort changes the list stored in the map and so the
        // order in which names appear below.
        Collections.sort(monthRecords);//得到排序后的某个月份的数据
        final String date = dates.get(position);
        final int size = monthRecords.size();
        // 列表的布局
        LayoutInflater mi = LayoutInflater.from(MyApplication.getContext());
        // Always inflates anew because rows are added to ll at runtime, and a recycled view would
        // still hold the last block's rows.
        convertView = mi.inflate(R.layout.module_listitem_tag_one,
                parent, false);
        LinearLayout ll = (LinearLayout) convertView
                .findViewById(R.id.ll_tag_one);
        //头行设置
        LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dateView = new TextView(MyApplication.getContext());
        dateView.setLayoutParams(dateLayoutParams);
        dateView.setFocusable(true);
        dateView.setFocusableInTouchMode(true);
        dateView.setGravity(Gravity.LEFT);
        dateView.setTextColor(Color.WHITE);
        dateView.setTextSize(15);
        // Only characters 0-5 are read, so a key starting yyyyMM shows as yyyy年MM月, and a key
        // shorter than six characters throws.
        dateView.setText(date.substring(0, 4) + "年" + date.substring(4, 6) + "月");
        ll.addView(dateView);
        // 添加列表项  按名称分组
        List<String> planNames = getPlanNames(monthRecords);//该月份的所有项目(名称唯一)
        double timeAll = 0;
        double income = 0;
        int count = 0;
        for (int i = 0; i < planNames.size(); i++) {
            String name = planNames.get(i);//项目名称
            //以下三个是某个特定项目的统计结果
            int tempCount = 0;//使用次数
            double tempIncome = 0;//收入
            int tempTime = 0;//耗时
            // Example: records A 15 min 2 yuan, A 45 min 3 yuan and C 60 min 0 yuan give row A as
            // 2次, 60分钟, 收入5.0元 and row C as 1次, 60分钟, 收入0.0元.
            for (int j = 0; j < size; j++) {//每个统计结果
                Statistics da = monthRecords.get(j);
                // A null plan name throws here, since equals is called on it.
                if (da.getPlanNeme().equals(name)) {// 名称相同的，即某项目
                    tempCount++;
                    tempTime += da.getRuntime();
                    tempIncome += da.getIncome();
                }
            }
            count += tempCount;//累计使用次数
            income += tempIncome;//用于最后计算总收入
            timeAll += tempTime;//用于最后计算总时间
            if (count == 0) {//只有次数不为0时,才添加条目
                continue;
            }
            LStatisticsItem item = new LStatisticsItem(MyApplication.getContext());
            item.setName(planNames.get(i));//名称
            item.setBegintime(tempCount + "次");//次数
            item.setRunningtime(tempTime + "分钟");//时间
            item.setIncome("收入" + tempIncome + "元");//收入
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
        totalView.setTextSize(15);
        totalView.setTextColor(Color.WHITE);
        // size counts records, which equals the summed per-name counts; the example above gives
        // 共计2.00小时,收入5.0元,使用3次.
        totalView.setText("共计" + String.format("%.2f", timeAll / 60.00) + "小时"
                + "," + "收入" + income + "元" + "," + "使用" + size + "次");
        ll.addView(totalView);
        return convertView;
    }

    /**
     * 取出记录中的项目名称，去重并保持原有顺序
     *
     * @param monthRecords 按月分组时的数据记录
     * @return 不重复的项目名称
     */
    public List<String> getPlanNames(List<Statistics> monthRecords) {
        // A LinkedHashSet drops repeated names but keeps the order of first appearance, so A, C, A
        // gives A, C. The names list is cleared and refilled from the set, and an empty month
        // gives an empty list.
        int size = monthRecords.size();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            names.add(monthRecords.get(i).getPlanNeme());
        }
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(names);
        names.clear();
        names.addAll(set);
        return names;
    }
}
