/*
 * Loads statistics records from CustomPlanManager and groups them by day and by month. reload must
 * run before the getters hold any data. It clears the list and both grouped maps, copies the
 * records in, builds yyyyMMdd-keyed and yyyyMM-keyed maps from them and passes those maps to
 * StatisticsMapUtils.groupByKey. The getters return the live TreeMaps themselves, so a later
 * reload changes what callers already hold.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.StatisticsMapUtils;
import net.evnotec.countdown.util.planhelp.Statistics;

/**
 * 倒计时管理
 */
public class CountDownManager {

    private Context context;
    private Handler handler;
    private CustomPlanManager planManager;
    private HomeActivity homeActivity;

    private List<Statistics> statistics = new ArrayList<>();
    private Map<String, List<Statistics>> dailyStatistics = new TreeMap<>();
    private Map<String, List<Statistics>> monthlyStatistics = new TreeMap<>();
    private Map<String, List<Statistics>> dayCache = new TreeMap<>();

    public CountDownManager(Context context, Handler handler, CustomPlanManager planManager){

        this.context = context;
        this.handler = handler;
        this.planManager = planManager;
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public Map<String, List<Statistics>> getDailyStatistics() {
        return dailyStatistics;
    }

    public Map<String, List<Statistics>> getMonthlyStatistics() {
        return monthlyStatistics;
    }

    /**
     * 获取按照天分类的统计数据
     *  key：yyyyMMdd
     * @return
     */
    public Map<String, Statistics> getDayStatisticsMap() {
        // An IdentityHashMap compares keys by reference, and each key here is a freshly built
        // string. So two records from the same day both stay in the map instead of one replacing
        // the other.
        Map<String, Statistics> map = new IdentityHashMap<>();
        String key = "";
        int len = statistics.size();
        for (int i = 0; i < len; i++) {
            Statistics item = statistics.get(i);
            String month = "" + item.getMonth();
            String day = "" + item.getDay();
            // Months and days below 10 get a leading zero. Month 3 and day 7 become "03" and "07",
            // so the key is the year followed by 0307.
            if (item.getMonth() < 10) {
                month = "0" + item.getMonth();
            }
            if (item.getDay() < 10) {
                day = "0" + item.getDay();
            }
            key = item.getYear() + month + day;
            map.put(key, item);
        }
        return map;
    }

    /**
     * 获取按照月分类的统计数据
     *  key：yyyyMM
     * @return
     */
    public Map<String, Statistics> getMonthStatisticsMap() {
        // This is the same identity-keyed map as the daily one, so records that share a month all
        // remain as separate entries.
        Map<String, Statistics> map = new IdentityHashMap<>();
        String key = "";
        int len = statistics.size();
        for (int i = 0; i < len; i++) {
            Statistics item = statistics.get(i);
            String month = "" + item.getMonth();
            if (item.getMonth() < 10) {
            month = "0" + item.getMonth();
            }
            key = item.getYear() + month;
            map.put(key, item);
        }
        return map;
    }

    //重新加载数据
    public void reload() {

        //清空数据
        statistics.clear();
        dailyStatistics.clear();
        monthlyStatistics.clear();

        //重载数据
        statistics.addAll(planManager.getStatistics());
        dayCache.putAll(StatisticsMapUtils.groupByKey(getDayStatisticsMap()));

        dailyStatistics.putAll(StatisticsMapUtils.groupByKey(getDayStatisticsMap()));
        monthlyStatistics.putAll(StatisticsMapUtils.groupByKey(getMonthStatisticsMap()));
    }
}
