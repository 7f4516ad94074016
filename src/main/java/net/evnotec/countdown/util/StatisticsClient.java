/*
 * Saves and lists Statistics rows through LitePal, and each method first checks that LitePal
 * returns a database.
 */
package net.evnotec.countdown.util;

import java.util.List;

import net.evnotec.countdown.util.planhelp.Statistics;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class StatisticsClient {
    public boolean isDatabaseReady() {
        return (LitePal.getDatabase() != null);
    }

    public void saveStatistic(String planNeme, String bengintime, String endtime,
        String remark, int year, int month, int day, long runtime, double income,
        int state) {
        // With no database the record is dropped, and the caller gets no signal.
        if (!isDatabaseReady()) {
            return;
        }
        Statistics statistics = new Statistics();
        statistics.setPlanNeme(planNeme);
        statistics.setBengintime(bengintime);
        statistics.setEndtime(endtime);
        statistics.setRemark(remark);
        statistics.setYear(year);
        statistics.setMonth(month);
        statistics.setDay(day);
        statistics.setRuntime(runtime);
        statistics.setIncome(income);
        statistics.setState(state);
        statistics.save();
    }

    public List<Statistics> getAllStatistics() {
        if (!isDatabaseReady()) {
            // Returns null here, not an empty list, so callers must check for null.
            return null;
        }
        return DataSupport.findAll(Statistics.class);
    }
}
