/*
 * Feeds a list view with one block per map key, each showing a date header, one row per statistics
 * record and a summary line of totals and averages. The constructor and refresh copy the keys into
 * dates in reversed iteration order. getView looks up a record list by position, sorts it in place
 * and builds the whole block from scratch. A row click asks the listener to edit that record, and
 * a long press asks it to delete it.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.StatisticsFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.widget.LStatisticsItem;

/**
 * 统计项目的适配器 只管具体条目的界面
 */
public class StatisticsAdapter extends BaseAdapter {

    /**
     * Held by reference, so refresh picks up keys the owner adds or removes, and getView's sort
     * reorders the lists inside this map.
     */
    private Map<String, List<Statistics>> statisticsByDate;//key为日期，value是当天的所有统计项目
    /**
     * Position-to-key index read by getCount, getItem and getView. If the map's keys change
     * without refresh, a position can point at a missing key, and getView then fails on a null
     * list.
     */
    private List<String> dates;//日期的集合，从中可以知道有多少天的数据
    int selectedPosition = 0;
    private StatisticsFragment.StatisticsListener listener;

    public StatisticsAdapter(Map<String, List<Statistics>> statistics,
                             StatisticsFragment.StatisticsListener listener) {
        this.statisticsByDate = statistics;
        dates = new ArrayList<String>();
        this.listener = listener;
        loadDates();
    }

    /**
     * Appends every key and then reverses the list, so keys visited as A, B, C become positions C,
     * B, A. It never clears, which is why refresh empties dates before calling it.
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
        // Returns the whole record list stored under the key at that position, not the key itself.
        return statisticsByDate.get(dates.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 数据显示
        if (dates.size() == 0) {
            return null;
        }
        // Collections.sort needs Statistics to be comparable, and it reorders the list held in the
        // map itself.
        final List<Statistics> dayRecords = statisticsByDate.get(dates.get(position));

        Collections.sort(dayRecords);
        //排序后的组
        final String date = dates.get(position);
        final int size = dayRecords.size();
        double income = 0;
        double runtime = 0;

        // 列表的布局
        LayoutInflater mi = LayoutInflater.from(MyApplication.getContext());
        // convertView is replaced by a fresh inflation every time because rows are added to ll
        // dynamically; a recycled view would still hold the previous block's rows.
        convertView = mi.inflate(R.layout.module_listitem_tag_one,
                parent, false);
        LinearLayout ll = (LinearLayout) convertView
                .findViewById(R.id.ll_tag_one);


        LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dateView = new TextView(MyApplication.getContext());
        dateView.setLayoutParams(dateLayoutParams);
        dateView.setFocusable(true);
        dateView.setFocusableInTouchMode(true);
        dateView.setGravity(Gravity.LEFT);
        dateView.setTextSize(15);
        // The key must have at least eight characters: characters 0-3, 4-5 and 6-7 become year,
        // month and day, so yyyyMMdd shows as yyyy年MM月dd日, and a shorter key throws.
        dateView.setText(date.substring(0, 4) + "年"
                + date.substring(4, 6) + "月" + date.substring(6, 8) + "日");
        dateView.setTextColor(Color.WHITE);
        ll.addView(dateView);


        // 添加列表项
        for (int i = 0; i < size; i++) {
            final Statistics da = dayRecords.get(i);
            runtime += da.getRuntime();
            income += da.getIncome();
            LStatisticsItem item = new LStatisticsItem(MyApplication.getContext());

            item.setName(da.getPlanNeme());

            // Shows the characters at index 10 to 15, so the begin time must hold at least 16
            // characters.
            item.setBegintime(da.getBengintime().substring(10, 16));
            item.setRunningtime(da.getRuntime() + "分钟");
            item.setIncome("收入" + da.getIncome() + "元");

            //点击条目进行修改时
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemEdit(position,date,da);
                }
            });
            //长按条目进行删除时
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemDelete(position,date,da);
                    // Returning true consumes the long press, so the row's click listener does not
                    // fire as well.
                    return true;
                }
            });
            ll.addView(item);
        }
        //末尾行总结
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
        double tempsize = size * 1.0;
        // An empty day would divide zero by zero and give NaN; dividing by 1 instead shows both
        // averages as 0.00.
        if (tempsize == 0) {
            tempsize = 1.0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String pjtimes = decimalFormat.format(runtime / tempsize);
        String pjmoney = decimalFormat.format(income / tempsize);
        // Example: 3 records, 90 minutes and 10 yuan in total give
        // "共计1.50小时，收入10.0元，使用3次，平均耗时30.00分钟，平均收入3.33元".
        totalView.setText("共计" + String.format("%.2f", runtime / 60.00) + "小时"
                + "，" + "收入" + income + "元" + "，" + "使用" + size + "次"
                + "，" + "平均耗时" + pjtimes + "分钟" + "，平均收入" + pjmoney
                + "元");
        ll.addView(totalView);

        return convertView;
    }
}
