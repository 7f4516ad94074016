/*
 * Gives screens one entry point for adding statistics and deleting alerts and countdown tasks. It
 * owns one StatisticsClient and one TimerTaskClient. Each call builds a new task object with the
 * matching client and starts it with execute(). Results come back through the given Handler or
 * callback. The Context arguments are not stored.
 */
package net.evnotec.countdown.util;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.evnotec.countdown.adapter.RecyAdapt;
import net.evnotec.countdown.util.asyncTaskQuest.DelSingleAlertQuestAsync;
import net.evnotec.countdown.util.asyncTaskQuest.DelSingleTimer;
import net.evnotec.countdown.util.interfaceUtils.BeginListRefreshCallBack;
import net.evnotec.countdown.util.interfaceUtils.DelTimerTaskCallBack;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.planrequest.StatisticsAddTask;
import net.evnotec.countdown.util.utils.StatisticsItem;

/**
 * 计划任务及统计数据的添加删除帮助类
 */
public class CustomPlanManager {
    public static boolean enabled = true;

    private StatisticsClient statisticsClient;
    private TimerTaskClient timerTaskClient;
    /**
     * Read by addStatistics; it stays null until setHandler is called.
     */
    private Handler handler = null;
    private RecyAdapt adapter;

    public CustomPlanManager(Context context) {
        statisticsClient = new StatisticsClient();
        timerTaskClient = new TimerTaskClient();
    }

    public CustomPlanManager(Context context, RecyAdapt adapter) {
        this.adapter = adapter;
        statisticsClient = new StatisticsClient();
        timerTaskClient = new TimerTaskClient();
    }

    public List<Statistics> getStatistics() {
        return statisticsClient.getAllStatistics();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Uses the handler passed here and leaves the stored one unchanged.
     */
    public void addStatisticsWithHandler(
        StatisticsItem statisticsItem, Handler handler) {
        new StatisticsAddTask(statisticsClient, statisticsItem, handler).execute();
    }

    public void addStatistics(StatisticsItem statisticsItem) {
        new StatisticsAddTask(statisticsClient, statisticsItem, handler).execute();
    }

    public void deleteAlertQuest(
        Long alertId, final BeginListRefreshCallBack callBack) {
        new DelSingleAlertQuestAsync(alertId, timerTaskClient, callBack).execute();
    }

    /**
     * 按照序号删除一条倒计时任务数据
     */
    public void deleteTimer(long timerId, DelTimerTaskCallBack callBack, int location) {
        // location is handed to DelSingleTimer unchanged, together with the callback and the
        // shared TimerTaskClient.
        new DelSingleTimer(timerId, callBack, timerTaskClient, location).execute();
    }

    public interface OnPlanChangeListener {
    }
}
