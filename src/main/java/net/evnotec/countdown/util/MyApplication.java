/*
 * Keeps the application Context in a static field so getContext can be called from anywhere in the
 * process. It also sets up file logging and the LitePal database with that context. getContext
 * returns null until onCreate has run.
 */
package net.evnotec.countdown.util;

import android.app.Application;
import android.content.Context;

import net.evnotec.countdown.util.utils.LogToFile;

import org.litepal.LitePalApplication;

/**
 * Application类，提供全局的Context
 */

public class MyApplication extends Application {
    private static Context context;

    @Override public void onCreate() {
        super.onCreate();
        // Must come first, because LogToFile and LitePal below receive this context.
        context = getApplicationContext();//这句非常的重要
        LogToFile.init(context);
        LitePalApplication.initialize(context); //获取到全局的Context数据库初始化
    }

    public static Context getContext() {
        return context;
    }
}
