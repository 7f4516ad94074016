/*
 * Starts or stops a countdown through QuickStartService from key broadcasts, but only when the
 * begin_quick_start preference is nonzero. Volume up starts the service at once. Any other key
 * needs two broadcasts within five seconds, and only while PlanListFragment.currentPosition is
 * above zero.
 */
package net.evnotec.countdown.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.service.QuickStartService;
import net.evnotec.countdown.util.utils.TimeHelper;

public class QuickStartBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static so the first press is remembered across receiver instances; it is cleared by the
     * second press or after five seconds.
     */
    private static boolean confirmPending = false;

    @Override public void onReceive(Context context, Intent intent) {
        if (SharedPreferencesUtils.getIntPreference(context, "begin_quick_start", 0) == 0) return;

        if (intent != null) {
            // The key code is read as an int extra; a missing extra gives 0, which takes the
            // confirmation path.
            int keyCode = intent.getIntExtra(Intent.EXTRA_KEY_EVENT, 0);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                startQuickStartService(context, keyCode);
            } else {
                if (PlanListFragment.currentPosition <= 0) return;
                if (confirmPending) {
                    startQuickStartService(context, keyCode);
                    confirmPending = false;
                } else {
                    confirmPending = true;
                    try {
                        TimeHelper timeHelper = TimeHelper.getInstance(context);
                        // The first press only speaks a prompt asking for another long press.
                        timeHelper.speak("请长按再次确认关闭倒计时");
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                confirmPending = false;
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    void startQuickStartService(Context context, int keyCode) {
        Intent quickStartService = new Intent(context, QuickStartService.class);
        // The key code goes under "volumePlus" whichever key it is.
        quickStartService.putExtra("volumePlus", keyCode);
        context.startService(quickStartService);
    }
}
