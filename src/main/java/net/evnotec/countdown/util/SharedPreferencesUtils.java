/*
 * Reads int settings from the default SharedPreferences, preferring device-protected storage so
 * they can be read before the user unlocks the device.
 */
package net.evnotec.countdown.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

public class SharedPreferencesUtils {

    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences(Context context) {
        // Returns null below API 24, where the normal context is used instead. Device-protected
        // storage is separate from credential storage, so a value must be written through the same
        // kind of context to be seen here.
        Context deviceContext = ContextCompat.createDeviceProtectedStorageContext(context);
        //创建受保护的内容上下文，以便在该上下文中存储的数据对设备引导安全
        SharedPreferences sp;
        if (deviceContext != null) {
            sp = PreferenceManager.getDefaultSharedPreferences(deviceContext);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sp;
    }

    public static int getIntPreference(Context context, String name, int defaultValue) {
        // The first call caches the instance, and later calls ignore their context.
        if (preferences == null) {
            preferences = getPreferences(context);
        }
        return preferences.getInt(name, defaultValue);
    }
}
