/*
 * Sets up or cancels all the hourly and half-hourly spoken-time alarms at once. It reads each
 * item's saved on/off state but never changes it. init restores the alarms at start-up, enable
 * schedules only the items that are switched on, and disable cancels every item.
 */
package net.evnotec.countdown.util.utils;

import android.app.Application;
import android.content.Context;

import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

/**
 * 时间助理管理类：整点/半点报时的总开关
 *
 * Each time item of the time assistant page is an LSettingItem switch whose key is its clock time
 * in hours ("9", "9.5" ... "21") and whose state (1 on, 0 off) is kept under that key. The master
 * switch is kept under CountDownSetting.activationTimeHelp. The alarms are set and cancelled by
 * LSettingItem.scheduleAlarm, the same code that an item's own switch uses.
 */
public class TimeAssistantManager {

    /**
     * 9:00 到 21:00，每半小时一项，与TimeAssistantFragment的timeItems一致
     */
    private static final String[] CLOCK_KEYS = {
            "9", "9.5", "10", "10.5", "11", "11.5", "12", "12.5", "13", "13.5", "14", "14.5",
            "15", "15.5", "16", "16.5", "17", "17.5", "18", "18.5", "19", "19.5", "20", "20.5", "21"};

    /**
     * 应用启动时调用：总开关打开时重新设置已打开的报时闹钟
     */
    public void init(Application application) {
        // Nothing is scheduled when the master switch is off or was never saved, because the
        // default read is 0.
        if (SharedPreferencesUtils.getInt(CountDownSetting.activationTimeHelp, 0) == 1) {
            enable(application);
        }
    }

    /**
     * 打开时间助理：为每个已打开的时间项设置闹钟
     */
    public void enable(Context context) {
        for (String clock : CLOCK_KEYS) {
            if (SharedPreferencesUtils.getInt(clock, 0) == 1) {
                LSettingItem.scheduleAlarm(context, clock, 1);
            }
        }
    }

    /**
     * 关闭时间助理：取消所有时间项的闹钟，各项的开关状态保持不变
     */
    public void disable(Context context) {
        for (String clock : CLOCK_KEYS) {
            // Every item gets the off call, including items already switched off.
            LSettingItem.scheduleAlarm(context, clock, 0);
        }
    }
}
