/*
 * Gives static int and float access to the app's shared preferences without passing a Context.
 * Each call fetches the preferences from the other helper using the application context.
 */
package net.evnotec.countdown.util.widget;

import android.content.SharedPreferences;

import net.evnotec.countdown.util.MyApplication;

/**
 * 不需要Context的SharedPreferences读写，使用MyApplication的Context。
 * 读写的文件与net.evnotec.countdown.util.SharedPreferencesUtils相同，一边写入的值另一边能读到。
 */
public class SharedPreferencesUtils {

    private static SharedPreferences getPreferences() {
        return net.evnotec.countdown.util.SharedPreferencesUtils.getPreferences(MyApplication.getContext());
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background, while the new value is visible at once to reads
        // in this process.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    /**
     * 与getFloat相同，名字与util.SharedPreferencesUtils.getIntPreference对应
     */
    public static float getFloatPreference(String key, float defaultValue) {
        return getFloat(key, defaultValue);
    }
}
