/*
 * Shows toasts from any thread by moving the work to the main looper. The last toast is kept in a
 * static field, so each new one cancels it before appearing.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.evnotec.countdown.util.MyApplication;

/**
 * 全局的Toast，新的提示替换还在显示的提示
 */
public class ToastUtils {
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示提示，可在任何线程调用
     *
     * @param text     提示文字
     * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
     */
    public static void showToast(final String text, final int duration) {
        // On the main thread the toast is shown at once; from any other thread it is posted and
        // appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
        }
    }

    private static void show(String text, int duration) {
        Context context = MyApplication.getContext();
        // Without an application context no toast is shown, and the previous one is left alone.
        if (context == null) return;
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
