package net.evnotec.countdown.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APKUtils {

    public static String getVersionName(){
        String name="0.0.0.0";
        try {
            PackageManager manager = MyApplication.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MyApplication.getContext().getPackageName(),0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
