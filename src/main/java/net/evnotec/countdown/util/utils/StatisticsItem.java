/*
 * Holds the values of one run record in public fields until they are written to the database. The
 * fields mirror Statistics, with name standing for planNeme and begintime for bengintime.
 */
package net.evnotec.countdown.util.utils;

/**
 * 待保存的一条统计记录，由StatisticsAddTask写入数据库
 */
public class StatisticsItem {
    public String name;
    public String begintime;
    public String endtime;
    public String remark;
    public int year;
    public int month;
    public int day;
    public long runtime;
    public double income;
    public int state;

    /**
     * Copies each argument unchanged, with no checks.
     */
    public StatisticsItem(String name, String begintime, String endtime, String remark, int year,
                          int month, int day, long runtime, double income, int state) {
        this.name = name;
        this.begintime = begintime;
        this.endtime = endtime;
        this.remark = remark;
        this.year = year;
        this.month = month;
        this.day = day;
        this.runtime = runtime;
        this.income = income;
        this.state = state;
    }
}
