/*
 * Keeps a one-pixel window open while the screen is off and closes it as soon as the screen comes
 * back on. onCreate shrinks the window and registers a screen-on receiver. onResume covers a
 * screen that was already on before the page appeared, and onDestroy releases the receiver that
 * onCreate registered.
 */
package net.evnotec.countdown.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 一像素保活页面：锁屏时由LiveBroadcastReceiver启动，使应用在息屏时保持前台，亮屏后关闭自己。
 */
public class LiveActivity extends BaseActivity {

    /**
     * Created in onCreate and set back to null after unregistering, so onDestroy never unregisters
     * it twice.
     */
    private BroadcastReceiver screenOnReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One pixel at the top left corner, which lets touches pass to what is behind it.
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // 亮屏时关闭
        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Registered at runtime because the screen-on broadcast is only delivered to receivers
        // registered in code, not to ones declared in the manifest.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen may already be on again before this page came up.
        if (isScreenOn()) {
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without the service the screen counts as off, so the page stays open.
        if (powerManager == null) return false;
        // isInteractive exists from API 20; older versions only have the deprecated isScreenOn,
        // hence the suppression above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
    }
}
