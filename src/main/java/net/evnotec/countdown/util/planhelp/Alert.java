package net.evnotec.countdown.util.planhelp;

import android.support.annotation.NonNull;

import org.litepal.crud.DataSupport;

/**
 * Persisted through LitePal's DataSupport. Its natural order is by alertTime, not by id or
 * alertNO.
 */
public class Alert extends DataSupport implements Comparable<Alert>{
    private long _Id;
    private long alertNO;
    private long alertTime;
    private String alertRemark;
    private String alertCustom;

    @Override
    public String toString() {
        return "Alert{" +
                "_Id=" + _Id +
                ", alertNO=" + alertNO +
                ", alertTime=" + alertTime +
                ", alertRemark='" + alertRemark + '\'' +
                ", alertCustom='" + alertCustom + '\'' +
                '}';
    }

    public Alert(long alertNO, long alertTime, String alertRemark, String alertCustom) {
        this.alertNO = alertNO;
        this.alertTime = alertTime;
        this.alertRemark = alertRemark;
        this.alertCustom = alertCustom;
    }

    public long get_Id() {
        return _Id;
    }

    public void set_Id(long _Id) {
        this._Id = _Id;
    }

    public long getAlertNO() {
        return alertNO;
    }

    public void setAlertNO(long alertNO) {
        this.alertNO = alertNO;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public String getAlertRemark() {
        return alertRemark;
    }

    public void setAlertRemark(String alertRemark) {
        this.alertRemark = alertRemark;
    }

    public String getAlertCustom() {
        return alertCustom;
    }

    public void setAlertCustom(String alertCustom) {
        this.alertCustom = alertCustom;
    }

    public Alert() {
    }

    /**
     * Orders alerts by their alert time.
     *
     * @param o the alert to compare to this instance.
     * @return a negative integer, zero or a positive integer as this alert's time
     * is earlier than, equal to or later than that of {@code o}.
     */
    @Override
    public int compareTo(@NonNull Alert o) {
        long thisTime = this.getAlertTime();
        long otherTime = o.getAlertTime();
        // Compares instead of subtracting: (int) (thisTime - otherTime) would wrap for millisecond
        // gaps, e.g. a gap of 3,000,000,000 turns negative. Equal times give 0, so a sorted set
        // keeps only one of two alerts with the same time.
        return thisTime < otherTime ? -1 : (thisTime == otherTime ? 0 : 1);
    }
}
