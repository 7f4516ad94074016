/*
 * Persistent description of one countdown plan: its name, length in minutes, the step used to add
 * or remove time, volumes, display and speech options, an income value and a reminder mode.
 * LitePal maps each private field to a column, so renaming a field changes the stored column. Most
 * fields are fixed by the full constructor and only read afterwards. Only name, length, step,
 * income, reminder mode and start time have setters.
 */
package net.evnotec.countdown.util.planhelp;

import org.litepal.crud.DataSupport;

/**
 * 倒计时计划，通过LitePal的DataSupport保存。列名与TimerTaskClient.updateTask写入的一致。
 */
public class MtimerTask extends DataSupport {
    /**
     * Read-only here: there is no setter and neither constructor assigns it, so a plan built in
     * code reports 0 until it comes back from the database.
     */
    private long _Id;
    private String timerTaskName;
    private long timerTaskTime;//分钟
    private int addorReducemin;//每次增加、减少的分钟数
    private int locationId;
    private String timerTaskRemark;
    private int timerTaskBeginVolume;
    private int timerTaskEndVolume;
    private int timerTaskVolume;
    private long timerTaskNo;
    private int timerTaskCountDownWay;
    private int timerTaskRecordDisplayStatistics;
    private double timerTaskDefaultNum;//收入
    private int timerTaskMakeTimeSpeak;
    private int remindMode;
    /**
     * 本次倒计时的开始时间（yyyy-MM-dd HH:mm:ss），由MyCountdown在开始时写入
     */
    private String begintime;

    /**
     * Leaves every field at its Java default (0, 0.0 or null) until the setters or the database
     * fill it.
     */
    public MtimerTask() {
    }

    /**
     * Sets every field except _Id and begintime. The arguments follow the field order, and several
     * are adjacent ints (the begin, end and current volumes), so a call with two of them swapped
     * still compiles.
     */
    public MtimerTask(String timerTaskName, long timerTaskTime, int addorReducemin, int locationId,
                      String timerTaskRemark, int timerTaskBeginVolume, int timerTaskEndVolume,
                      int timerTaskVolume, long timerTaskNo, int timerTaskCountDownWay,
                      int timerTaskRecordDisplayStatistics, double timerTaskDefaultNum,
                      int timerTaskMakeTimeSpeak, int remindMode) {
        this.timerTaskName = timerTaskName;
        this.timerTaskTime = timerTaskTime;
        this.addorReducemin = addorReducemin;
        this.locationId = locationId;
        this.timerTaskRemark = timerTaskRemark;
        this.timerTaskBeginVolume = timerTaskBeginVolume;
        this.timerTaskEndVolume = timerTaskEndVolume;
        this.timerTaskVolume = timerTaskVolume;
        this.timerTaskNo = timerTaskNo;
        this.timerTaskCountDownWay = timerTaskCountDownWay;
        this.timerTaskRecordDisplayStatistics = timerTaskRecordDisplayStatistics;
        this.timerTaskDefaultNum = timerTaskDefaultNum;
        this.timerTaskMakeTimeSpeak = timerTaskMakeTimeSpeak;
        this.remindMode = remindMode;
    }

    public long get_Id() {
        return _Id;
    }

    public String getTimerTaskName() {
        return timerTaskName;
    }

    public void setTimerTaskName(String timerTaskName) {
        this.timerTaskName = timerTaskName;
    }

    public long getTimerTaskTime() {
        return timerTaskTime;
    }

    public void setTimerTaskTime(long timerTaskTime) {
        this.timerTaskTime = timerTaskTime;
    }

    public int getAddorReducemin() {
        return addorReducemin;
    }

    public void setAddorReducemin(int addorReducemin) {
        this.addorReducemin = addorReducemin;
    }

    public int getLocationId() {
        return locationId;
    }

    /**
     * Returns timerTaskRemark; unlike the other getters, its name drops the timerTask prefix.
     */
    public String getRemark() {
        return timerTaskRemark;
    }

    public int getTimerTaskBeginVolume() {
        return timerTaskBeginVolume;
    }

    public int getTimerTaskEndVolume() {
        return timerTaskEndVolume;
    }

    public int getTimerTaskVolume() {
        return timerTaskVolume;
    }

    public long getTimerTaskNo() {
        return timerTaskNo;
    }

    public int getTimerTaskCountDownWay() {
        return timerTaskCountDownWay;
    }

    public int getTimerTaskRecordDisplayStatistics() {
        return timerTaskRecordDisplayStatistics;
    }

    public double getTimerTaskDefaultNum() {
        return timerTaskDefaultNum;
    }

    public void setTimerTaskDefaultNum(double timerTaskDefaultNum) {
        this.timerTaskDefaultNum = timerTaskDefaultNum;
    }

    public int getTimerTaskMakeTimeSpeak() {
        return timerTaskMakeTimeSpeak;
    }

    public int getRemindMode() {
        return remindMode;
    }

    public void setRemindMode(int remindMode) {
        this.remindMode = remindMode;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }
}
