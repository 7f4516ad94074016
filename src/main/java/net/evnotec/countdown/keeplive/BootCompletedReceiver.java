/*
 * Starts HomeActivity once per process when a boot-completed broadcast arrives, either the normal
 * one or the locked direct-boot one. Two seconds later it brings the home screen to the front. A
 * static flag makes sure that, when both broadcasts arrive, only the first one launches. Any
 * exception turns into a long toast instead of crashing the receiver.
 */
package net.evnotec.countdown.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.utils.ToastUtils;

/**
 * Automatically launch after boot completed
 *
 * 开机自启动接收广播
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Static, so it lasts only as long as the process and resets to false when the process
     * restarts.
     */
    public static boolean bootLaunched = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A null action makes the String switch throw NullPointerException, which the catch
            // below turns into the toast.
            switch (action) {
                //系统开机后自启动
                case Intent.ACTION_BOOT_COMPLETED:
                // Falls through from ACTION_BOOT_COMPLETED, so both actions share the same guarded
                // launch.
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                    if (bootLaunched) break;

                    Intent homeIntent = new Intent(context, HomeActivity.class);
                    // NEW_TASK is required because a receiver's Context is not an activity.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    //延迟2秒后回到系统桌面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                            mainIntent.addCategory(Intent.CATEGORY_HOME);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mainIntent);
                        }
                    }, 2000);

                    // Set only after startActivity returns. If that call throws, the flag stays
                    // false and a later broadcast tries again.
                    bootLaunched = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ToastUtils.showToast("开机自启失败", Toast.LENGTH_LONG);
        }
    }
}
