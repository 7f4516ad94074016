/*
 * Persistent record of one countdown run: plan name, start and end text, remark, the run's
 * calendar day as three integers, minutes run, income and an integer state. LitePal stores each
 * field as a column. The class orders itself by start text, so a list of records can be put in
 * time order with Collections.sort.
 */
package net.evnotec.countdown.util.planhelp;

import android.support.annotation.NonNull;

import org.litepal.crud.DataSupport;

/**
 * 一次倒计时运行的统计记录，通过LitePal的DataSupport保存。按开始时间排序。
 */
public class Statistics extends DataSupport implements Comparable<Statistics> {
    /**
     * Has only a getter; nothing in this class assigns it.
     */
    private long id;
    private String planNeme;
    private String bengintime;
    private String endtime;
    private String remark;
    private int year;
    private int month;
    private int day;
    private long runtime;//分钟
    private double income;
    private int state;

    public long getId() {
        return id;
    }

    public String getPlanNeme() {
        return planNeme;
    }

    public void setPlanNeme(String planNeme) {
        this.planNeme = planNeme;
    }

    public String getBengintime() {
        return bengintime;
    }

    public void setBengintime(String bengintime) {
        this.bengintime = bengintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 按开始时间（yyyy-MM-dd HH:mm:ss，字符串顺序即时间顺序）排序，没有开始时间的排在前面
     */
    @Override
    public int compareTo(@NonNull Statistics o) {
        // Null start text is treated as the empty string, which sorts before any non-empty text,
        // so a record without a start time never throws here.
        String mine = bengintime == null ? "" : bengintime;
        String other = o.bengintime == null ? "" : o.bengintime;
        // Plain string comparison matches time order only because every start text has the same
        // zero-padded layout; text in any other layout would sort by characters, not by time.
        return mine.compareTo(other);
    }
}
