/*
 * Shows the first countdown in CountDownPool on a page that can appear over the lock screen, with
 * buttons to add or remove time, pause or resume, cancel, or go back. On each resume the page
 * attaches one lifecycle listener to that countdown, and on pause it detaches it. The listener's
 * tick and finish callbacks repaint the time text and the reduce button. Finish and cancel go
 * through a handler, so closing the page or rebinding to the next pooled countdown happens on a
 * later message, not inside the callback or click.
 */
package net.evnotec.countdown.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.SharedPreferencesUtils;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.MyCountdown;

/**
 * Describe: 屏幕点亮页面
 */

@SuppressWarnings("deprecation")
public class ScreenLockActivity extends Activity implements View.OnClickListener {
    private TextView timeTextView;
    private Button addButton, reduceButton, backButton, beginButton, cancelButton;

    /**
     * Carries message 1 (close the page) and message 2 (rebind to the pool's first countdown).
     */
    private UIHandler handler;
    /**
     * Set by bindCountdown or attachCountdown and null until the first bind, which is why the
     * click handlers check it.
     */
    private MyCountdown countdown;
    /**
     * Created once and reused for every countdown this page binds, so switching countdowns only
     * moves the same listener.
     */
    private MyCountdown.CountDownLife countDownLife;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //锁屏时显示并解除键盘锁
        Window window = getWindow();
        // With the screen_always_on preference set to 1, the page also keeps the screen on and
        // turns it on when shown. Any other value, including the default 0, only lifts the
        // keyguard and lets the page show over the lock screen.
        if (SharedPreferencesUtils.getIntPreference(this, "screen_always_on", 0) == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_screen_lock);

        initViews();
    }

    private void initViews() {
        timeTextView = (TextView) findViewById(R.id.time_screen_lock_text_view);
        addButton = (Button) findViewById(R.id.btn_add_time_screen_lock);
        addButton.setOnClickListener(this);
        reduceButton = (Button) findViewById(R.id.btn_reduce_time_screen_lock);
        reduceButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btn_back_screen_lock);
        backButton.setOnClickListener(this);
        beginButton = (Button) findViewById(R.id.btn_begin_time_screen_lock);
        beginButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel_screen_lock);
        cancelButton.setOnClickListener(this);

        // Created here so it exists before onResume binds a countdown whose finish callback posts
        // to it.
        handler = new UIHandler(this);
    }

    /**
     * Called from onResume, so the page rebinds to the pool's first countdown each time it comes
     * forward. If the pool is empty, as when the countdown ended while the page was paused, the
     * page closes.
     */
    private void bindCountdown() {
        MyCountdown myCountdown = CountDownPool.getInstance().getFirst();
        if (myCountdown == null) {
            finish();
            return;
        }

        countdown = myCountdown;

        // 设置增加减少后的按钮文字
        addButton.setText("增加" + countdown.getAddOrReduceMin() + "分钟");
        reduceButton.setText("减少" + countdown.getAddOrReduceMin() + "分钟");
        // State 2 is the paused state, so the button offers to resume; any other state shows the
        // pause label.
        beginButton.setText(countdown.getState() == 2 ? "继续" : "暂停");

        if (countDownLife == null) {
            initCountDownLife();
        }
        countdown.setLifeListener(countDownLife);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindCountdown();
    }

    /**
     * 初始化生命周期监听者
     */
    private void initCountDownLife() {
        countDownLife = new MyCountdown.CountDownLife() {

            @Override
            public void onStart() {
            }

            @Override
            public void onTick(long leftTime) {
                // Splits milliseconds into hours, minutes and seconds; e.g. a leftTime of
                // 3,725,000 gives hou 1, min 2, sec 5 and the text 01:02:05.
                long hou = leftTime / 3600000;
                long min = (leftTime - hou * 60 * 60 * 1000) / (60 * 1000);
                long sec = (leftTime - hou * 60 * 60 * 1000 - 60 * min * 1000) / 1000;


                // Only values under 10 are zero-padded, so hours above 99 show all their digits.
                String hs = hou > 9 ? hou + "" : "0" + hou;
                String ms = min > 9 ? min + "" : "0" + min;
                String ss = sec > 9 ? sec + "" : "0" + sec;

                // 时间
                timeTextView.setText(hs + ":" + ms + ":" + ss);

                String desc = "";
                // The description counts the partial minute, so 01:02:05 reads as 剩余01小时3分钟 and
                // 00:00:30 reads as 剩余1分钟.
                if (hou <= 0) {
                    desc = "剩余" + (min + 1) + "分钟";
                } else {
                    desc = "剩余" + hs + "小时" + (min + 1) + "分钟";
                }
                timeTextView.setContentDescription(desc);

                // 减少按钮不可用状态
                if (leftTime < countdown.getAddOrReduceMin() * 60 * 1000) {
                    reduceButton.setEnabled(false);
                    reduceButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    reduceButton.setEnabled(true);
                    reduceButton.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onFinish() {
                // On finish the text shows the task's full length rather than zero, treating
                // getTaskTime as minutes; e.g. 90 gives 5,400,000 ms and 01:30:00.
                long finishTime = countdown.getTaskTime() * 60L * 1000L;
                long hou = finishTime / 3600000;
                long min = (finishTime - hou * 60 * 60 * 1000) / (60 * 1000);
                long sec = (finishTime - hou * 60 * 60 * 1000 - 60 * min * 1000) / 1000;

                String hs = hou > 9 ? hou + "" : "0" + hou;
                String ms = min > 9 ? min + "" : "0" + min;
                String ss = sec > 9 ? sec + "" : "0" + sec;

                // 时间
                timeTextView.setText(hs + ":" + ms + ":" + ss);
                timeTextView.setContentDescription("");
                // Message 2 runs attachCountdown after this callback returns, which binds the next
                // pooled countdown or closes the page if the pool is empty.
                handler.sendEmptyMessage(2);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_time_screen_lock:
                // The add button passes mode 0 and the reduce button passes mode 1 to
                // MyCountdown.adjustTime.
                adjustTime(0);
                break;
            case R.id.btn_reduce_time_screen_lock:
                adjustTime(1);
                break;
            case R.id.btn_back_screen_lock:
                finish();
                break;
            case R.id.btn_begin_time_screen_lock:
                // State 1 pauses and state 2 resumes. Any other state, or no countdown bound,
                // leaves the countdown and the label unchanged.
                if (countdown == null) break;
                int state = countdown.getState();
                if (state == 1) {
                    beginButton.setText("继续");
                    countdown.pause();
                } else if (state == 2) {
                    countdown.resume();
                    beginButton.setText("暂停");
                }
                break;
            case R.id.btn_cancel_screen_lock:
                // Stops first (when one is bound), then closes through the handler, so finish runs
                // on a later message rather than inside the click. As the list's cancel does, this
                // also clears HomeActivity's quick-start flags.
                if (countdown != null) countdown.stop();
                HomeActivity.clearQuickStartFlags();
                handler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * As in bindCountdown, an empty pool closes the page; of the button labels only the begin
     * button's is refreshed.
     */
    private void attachCountdown() {
        MyCountdown myCountdown = CountDownPool.getInstance().getFirst();
        if (myCountdown == null) {
            handler.sendEmptyMessage(1);
            return;
        }
        countdown = myCountdown;
        beginButton.setText(countdown.getState() == 2 ? "继续" : "暂停");

        if (countDownLife == null) {
            initCountDownLife();
        }
        countdown.setLifeListener(countDownLife);
    }


    /**
     * 调整定时器时间
     *
     * @param mode mode
     */
    public void adjustTime(int mode) {
        // Ignored when no countdown is bound, as after an empty pool has closed the page.
        if (countdown == null) return;

        countdown.adjustTime(mode);
    }

    /**
     * The listener refers to this page's views, so it is detached while the page is not in front;
     * onResume attaches it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countdown != null) countdown.clearLifeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the page only through a WeakReference, so a queued message does not keep a destroyed
     * page reachable. Once the page has been collected, its messages are dropped.
     */
    private static class UIHandler extends Handler {
        private WeakReference<ScreenLockActivity> activityRef;

        public UIHandler(ScreenLockActivity activity) {
            activityRef = new WeakReference<ScreenLockActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ScreenLockActivity activity = activityRef.get();
            if (activity == null) return;

            // Message 1 closes the page and message 2 rebinds to the pool's first countdown; other
            // codes are ignored.
            switch (msg.what) {
                case 1:
                    activity.finish();
                    break;
                case 2:
                    activity.attachCountdown();
                    break;

            }
        }
    }
}
