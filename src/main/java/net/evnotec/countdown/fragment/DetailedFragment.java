/*
 * Shows a single MyCountdown supplied from outside and lets the user adjust, start, pause, resume,
 * stop or leave it. A caller sets the countdown with setCountdown and then calls refresh, which
 * builds a CountDownLife callback. That callback renders the remaining time as hh:mm:ss with a
 * spoken description and disables the reduce button when less than one step remains. The callback
 * is attached at once if the page has already resumed, and otherwise by onResume. The begin
 * button's label follows the countdown's state, and TimeHelper announces each transition aloud.
 */
package net.evnotec.countdown.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.TimeHelper;

/**
 * Class Description : 倒计时详细fragment
 */
public class DetailedFragment extends BaseFragment {
    private Button addTimeButton;
    private Button reduceTimeButton;
    private Button beginButton;
    private Button backButton;
    private Button cancelButton;
    private TextView nameView;
    private TextView timeView;
    private MyCountdown countdown;
    /**
     * This is built by initCallback and stays null until refresh has run with a countdown set.
     */
    private MyCountdown.CountDownLife lifeCallback;
    private TimeHelper timeHelper;
    /**
     * This is set true on the first onResume and is only ever set to true, so every later refresh
     * attaches its callback immediately.
     */
    private boolean resumed;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_detailed_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        nameView = (TextView) activity.findViewById(R.id.detailed_name_text_view);
        timeView = (TextView) activity.findViewById(R.id.detailed_time_text_view);
        addTimeButton = (Button) activity.findViewById(R.id.detailed_add_time_button);
        reduceTimeButton = (Button) activity.findViewById(R.id.detailed_reduce_time_button);
        backButton = (Button) activity.findViewById(R.id.detailed_back_button);
        cancelButton = (Button) activity.findViewById(R.id.detailed_cancel_button);
        beginButton = (Button) activity.findViewById(R.id.detailed_begin_button);
        timeHelper = TimeHelper.getInstance(getActivity().getApplicationContext());
        addTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 0：增加时间
                countdown.adjustTime(0);
            }
        });
        reduceTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 1：减少时间
                countdown.adjustTime(1);

            }
        });
        beginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (countdown == null) {
                    return;
                }
                // 状态 0：未开始，1：运行中，2：已暂停
                switch (countdown.getState()) {
                    case 0:
                        // start is only called on API 21 and later; the announcement below plays
                        // either way.
                        if (countdown != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            countdown.start();
                        }
                        timeHelper.speak("倒计时已开始");
                        break;
                    case 1:
                        countdown.pause();
                        timeHelper.speak("倒计时已暂停");
                        break;
                    case 2:
                        countdown.resume();
                        timeHelper.speak("倒计时已恢复");
                        break;

                }
                // The state is read again after the transition so the label shows the new state;
                // for example, pausing from state 1 leaves state 2 and the label for continuing.
                updateBeginButton(countdown.getState());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // As the list's cancel does, this also clears HomeActivity's quick-start flags.
                countdown.stop();
                HomeActivity.clearQuickStartFlags();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is detached before the page switch so this page's views stop
                // receiving ticks.
                countdown.clearLifeListener();
                countdown.refreshDisplay();
                activity.backToPlanFromDetail();
            }
        });
    }

    /**
     * 更新按钮
     */
    void updateButtons(MtimerTask task) {
        // Both step buttons show the task's step in minutes; for example, a step of 5 labels them
        // with 5 minutes.
        nameView.setText(task.getTimerTaskName());
        reduceTimeButton.setText("减少" + task.getAddorReducemin() + "分钟");
        addTimeButton.setText("增加" + task.getAddorReducemin() + "分钟");
        // This uses the same state-to-label mapping as updateBeginButton, and any other state
        // leaves the label unchanged.
        switch (countdown.getState()) {
            case 0:
                beginButton.setText("开始");
                break;
            case 1:
                beginButton.setText("暂停");
                break;
            case 2:
                beginButton.setText("继续");
                break;
        }
    }

    void updateBeginButton(int state) {
        switch (state) {
            case 0:
                beginButton.setText("开始");
                break;

            case 1:
                beginButton.setText("暂停");
                break;

            case 2:
                beginButton.setText("继续");
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // countdown is used here without a null check, so setCountdown must have been called
        // before the fragment resumes.
        countdown.setLifeListener(lifeCallback);
        updateButtons(countdown.getTimerTask());
    }


    /**
     * Stores the countdown and detaches this page from the one shown before, which the back key
     * leaves attached; refresh must follow to build and attach the callback.
     */
    public void setCountdown(MyCountdown cd) {
        if (countdown != null && countdown != cd) countdown.clearLifeListener();
        countdown = cd;
    }


    public void refresh() {
        if (countdown == null) {
            return;
        }
        // A new callback is created on each refresh. Before the first resume it is only stored,
        // and onResume attaches it later.
        initCallback();
        if (resumed) {
            countdown.setLifeListener(lifeCallback);
            updateButtons(countdown.getTimerTask());
        }
    }


    void initCallback() {
        lifeCallback = new MyCountdown.CountDownLife() {
            @Override
            public void onPause() {
            }

            @Override
            public void onTick(long untilFinished) {
                //output the left time
                long hour = untilFinished / 3600000L;
                // Milliseconds are split into hours, minutes and seconds; for example, 3,725,000
                // ms gives 1 h, then 125,000 ms left gives 2 min, then 5,000 ms gives 5 s, shown
                // as 01:02:05.
                long rest = untilFinished - hour * 60 * 60 * 1000;
                long minute = rest / 60000L;
                rest = rest - 60 * minute * 1000;
                long second = rest / 1000L;
                String hourTxt, minuteString, secondString;
                // Each part is zero-padded to two digits. Hours above 99 simply print more digits.
                if (hour > 9) {
                    hourTxt = hour + "";
                } else {
                    hourTxt = "0" + hour;
                }
                if (minute > 9) {
                    minuteString = minute + "";
                } else {
                    minuteString = "0" + minute;
                }
                if (second > 9) {
                    secondString = second + "";
                } else {
                    secondString = "0" + second;
                }
                timeView.setText(hourTxt + ":" + minuteString + ":" + secondString);
                String content;
                if (hour > 0) {
                    // The spoken minute count is rounded up by adding one; for example, 01:02:05
                    // is described as 1 hour 3 minutes, and 00:00:30 as 1 minute.
                    content = "剩余" + hourTxt + "小时" + (minute + 1) + "分钟";
                } else {
                    content = "剩余" + (minute + 1) + "分钟";
                }

                timeView.setContentDescription(content);
                // The reduce button is enabled only while at least one full step remains; with a
                // 5-minute step (300,000 ms), 4:59 left disables it.
                if ((untilFinished) < countdown.getAddOrReduceMin() * 60 * 1000) {
                    reduceTimeButton.setEnabled(false);
                    reduceTimeButton.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    reduceTimeButton.setEnabled(true);
                    reduceTimeButton.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void onFinish() {

                // When the countdown finishes, the display is reset to the task's full duration;
                // for example, 90 minutes is 5,400,000 ms, shown as 01:30:00.
                long millisUntilFinished = countdown.getTaskTime() * 60L * 1000L;
                long hour = millisUntilFinished / 3600000L;
                millisUntilFinished = millisUntilFinished - hour * 60 * 60 * 1000;
                long minute = millisUntilFinished / 60000L;
                millisUntilFinished = millisUntilFinished - 60 * minute * 1000;
                long second = millisUntilFinished / 1000L;
                String hourTxt, minuteString, secondString;
                if (hour > 9) {
                    hourTxt = hour + "";
                } else {
                    hourTxt = "0" + hour;
                }
                if (minute > 9) {
                    minuteString = minute + "";
                } else {
                    minuteString = "0" + minute;
                }
                if (second > 9) {
                    secondString = second + "";
                } else {
                    secondString = "0" + second;
                }
                String content = hourTxt + ":" + minuteString + ":" + secondString;
                timeView.setText(content);
                // The spoken description is cleared, and the begin label goes back to the
                // not-started text.
                timeView.setContentDescription("");
                beginButton.setText("开始");
            }

        };
    }
}
