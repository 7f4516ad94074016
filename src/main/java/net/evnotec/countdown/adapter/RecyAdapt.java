/*
 * Shows each MtimerTask as a RecyclerView row that owns a MyCountdown built from the task's
 * minutes and its adjustment step. bindTask fills the row through resetItemViews, creates the
 * countdown, and wires the row's click, long-click, start and adjust buttons. The countdown's
 * onTick, onFinish and refreshDisplay callbacks write back into that same holder's views. Outside
 * callers drive countdowns by position through startCountdown, pauseCountdown, resumeCountdown and
 * stopCountdown, which find the bound holder through holderAt. Countdown states 0 (idle), 1
 * (running) and 2 (paused) decide every branch.
 */
package net.evnotec.countdown.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.utils.ToastUtils;

/**
 * Binds each MtimerTask to a row with its own MyCountdown. Every created ViewHolder is also kept
 * in viewHolders so the position-based start/pause/stop methods below can find the holder bound
 * to a position and reach its countdown.
 */
public class RecyAdapt extends RecyclerView.Adapter {
    /**
     * Kept as passed in, not copied. getItemCount and bindTask read it by position, and getTasks
     * returns this same list.
     */
    private List<MtimerTask> tasks;
    /**
     * Inflated for every row, so it must contain every id that ViewHolder looks up.
     */
    private int layoutResId;
    private HomeActivity activity;

    /**
     * The instance from MySoundPool.getInstance, used to announce a task's end when its countdown
     * finishes.
     */
    private MySoundPool soundPool;

    /**
     * Stays null until setOnClicklistener is called. Every use checks for null, so row events are
     * dropped while no listener is set.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * Holders are appended in creation order and never removed in this class. The position-based
     * methods look up the one whose adapter position matches, since recycling rebinds holders to
     * other positions.
     */
    private List<ViewHolder> viewHolders = new ArrayList<>();
    /**
     * May stay null. The add and reduce clicks then skip the vibration.
     */
    private Vibrator vibrator;
    /**
     * May stay null. A finished countdown then posts no message.
     */
    private Handler handler;
    /**
     * Carries the Lollipop requirement because bindTask has the same annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTask((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * A holder going to the pool no longer shows its task and may be bound to another, so its
     * countdown is stopped rather than left writing into the row and reporting its end with no
     * position.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        MyCountdown countdown = ((ViewHolder) viewHolder).countdown;
        if (countdown != null) countdown.stop();
    }

    /**
     * A null vibrator or handler leaves the matching field null, and the code that uses each field
     * checks for that.
     */
    public RecyAdapt(Context context, int layoutResId, Vibrator vibrator, Handler handler, List<MtimerTask> tasks, HomeActivity homeActivity) {
        this.layoutResId = layoutResId;
        this.tasks = tasks;
        this.activity = homeActivity;
        if (vibrator != null) this.vibrator = vibrator;

        soundPool = MySoundPool.getInstance();

        if (handler != null) this.handler = handler;

    }

    /**
     * Inflates without attaching to the parent because RecyclerView attaches the view itself. The
     * holder is recorded so that holderAt can find it later.
     */
    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View view = inflater.inflate(layoutResId, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolders.add(viewHolder);
        return viewHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindTask(final ViewHolder holder, final int position) {
        // An empty list binds nothing, and the row keeps whatever it showed before.
        if (tasks.size() == 0) return;

        MtimerTask timerTask = tasks.get(position);
        // Minutes to milliseconds, e.g. 90 min gives 5,400,000 ms.
        final long timerMillis = timerTask.getTimerTaskTime() * 60l * 1000l;
        // The step in minutes for both adjust buttons. It is also the least remaining time at
        // which reduce stays enabled.
        final int adjustmin = timerTask.getAddorReducemin();
        final int remindMode = timerTask.getRemindMode();
        final String taskName = timerTask.getTimerTaskName();
        // Put the row in its idle look before the new countdown exists, so it shows the full time
        // and hides the adjust buttons.
        resetItemViews(holder, timerMillis, taskName, adjustmin);

        // A new MyCountdown is built on every bind and replaces the holder's previous one.
        holder.countdown = new MyCountdown(timerMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into hours, minutes and seconds. For example,
                // 3,725,000 ms gives 1 h, 2 min and 5 s, which is shown as 01:02:05.
                long hour = millisUntilFinished / (3600 * 1000);
                long minute = (millisUntilFinished - hour * 60 * 60 * 1000) / (60 * 1000);
                long second = (millisUntilFinished - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
                String hh = hour > 9 ? hour + "" : "0" + hour;
                String mm = minute > 9 ? minute + "" : "0" + minute;
                String ss = second > 9 ? second + "" : "0" + second;
                holder.timeView.setText(hh + ":" + mm + ":" + ss);
                // The spoken text adds one to the minutes so that a partial minute counts as a
                // whole one. For example, 00:02:05 is announced as 3 minutes, and the hour part
                // appears only when it is above zero.
                String talkBackInfo = "";
                if (hour <= 0) {
                    talkBackInfo = "剩余" + (minute + 1) + "分钟";
                } else {
                    talkBackInfo = "剩余" + hh + "小时" + (minute + 1) + "分钟";
                }
                holder.timeView.setContentDescription(talkBackInfo);

                //判断当前时间是否小于增减时间的最小值，小于则关闭减少
                if (millisUntilFinished < adjustmin * 60 * 1000) {
                    holder.reduceButton.setEnabled(false);
                    holder.reduceButton.setTextColor(MyApplication.getContext().getResources().getColor(R.color.gray));
                } else {
                    holder.reduceButton.setEnabled(true);
                    holder.reduceButton.setTextColor(MyApplication.getContext().getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onFinish() {
                // Restores the idle row, announces the task name, and then posts message 0x102
                // with the row's position as arg1. The position is read at finish time, so it
                // follows moves of the row.
                resetItemViews(holder, timerMillis, taskName, adjustmin);
                soundPool.announceEnd(taskName, 1);
                if (handler != null) {
                    handler.obtainMessage(0x102, holder.getAdapterPosition(), 0).sendToTarget();
                }
            }

            @Override
            public long getStepMillis() {
                // One adjustment step in milliseconds. For example, a step of 5 minutes gives
                // 300,000.
                return adjustmin * 60 * 1000;
            }

            @Override
            public void refreshDisplay() {
                //状态：0 未开始，1 运行中，2 已暂停
                switch (holder.countdown.getState()) {
                    case 0:
                        resetItemViews(holder, timerMillis, taskName, adjustmin);
                        break;
                    case 1:
                    case 2:
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.reduceButton.setVisibility(View.VISIBLE);
                        holder.startButton.setText("取消");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getRemindMode() {
                return remindMode;
            }
        };

        holder.countdown.setTimerTask(timerTask);


        //设置列表点击事件
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition(), holder.countdown);
                }
            }
        });


        //设置开始按钮的点击事件
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the statistics call and the start. The same button
                // either starts an idle countdown or cancels a running or paused one.
                int state = holder.countdown.getState();
                StatService.start(MyApplication.getContext());
                switch (state) {
                    case 0:
                        holder.countdown.start();
                        // Reads the state again after start() so the buttons match what the
                        // countdown actually reached.
                        updateButtons(holder, holder.countdown.getState());
                        if (itemClickListener != null) {
                            // Passes the position captured at bind time, unlike the other listener
                            // calls, which read getAdapterPosition.
                            itemClickListener.onStartClick(position, holder.countdown);
                        }
                        break;
                    case 1:
                    case 2:
                        // Cancelling also clears HomeActivity's quick-start flags and puts the row
                        // back to its idle look.
                        holder.countdown.stop();
                        HomeActivity.clearQuickStartFlags();
                        resetItemViews(holder, timerMillis, taskName, adjustmin);
                        break;
                    default:
                        break;
                }
            }
        });

        //设置列表项的长按事件
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a running countdown (state 1) blocks the long press; paused and idle rows
                // go on to the listener. Returning true consumes the press in both cases.
                if (holder.countdown.getState() == 1) {
                    ToastUtils.showToast("倒计时运行中，无法删除请关闭倒计时再试", Toast.LENGTH_LONG);
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(holder.getAdapterPosition(), holder.countdown);
                    }
                }
                return true;
            }
        });

        //设置显示的“增加时间”按钮的点击事件
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button passes 0 to adjustTime, and the reduce button below passes 1.
                // Each press then vibrates for 80 ms when a vibrator was given.
                holder.countdown.adjustTime(0);
                if (vibrator != null) {
                    vibrator.vibrate(80);
                }
            }
        });

        //设置显示的“减少时间”按钮的点击事件
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.countdown.adjustTime(1);

                if (vibrator != null) {
                    vibrator.vibrate(80);
                }
            }
        });

        // The tag holds the bind-time position.
        holder.itemLayout.setTag(position);
    }

    /**
     * Only states 1 and 2 change the views. Any other state, such as a start() that left the
     * countdown at 0, keeps the idle row set by resetItemViews.
     */
    void updateButtons(ViewHolder holder, int state) {

        switch (state) {
            case 1:
            case 2:
                holder.addButton.setVisibility(View.VISIBLE);
                holder.reduceButton.setVisibility(View.VISIBLE);
                holder.startButton.setText("取消");
                break;



            default:
                break;
        }
    }


    /**
     * 恢复item所显示的内容
     *
     * @param timerMillis 定时器时间（毫秒为单位）
     */
    private void resetItemViews(ViewHolder holder, long timerMillis, String taskName, int adjustmin) {
        //设置每条发条的名字
        holder.nameView.setText(taskName);
        //将倒计时的时间设置到列表中  -- 小时／分钟
        long timerHour = timerMillis / (3600 * 1000);
        // Takes the remainder after whole hours, in minutes, and drops the seconds. For example,
        // 5,400,000 ms gives 1 hour and then 30 minutes.
        long timerMinut = (timerMillis - timerHour * 60 * 60 * 1000) / (60 * 1000);
        holder.timeView.setText(String.format("%d小时%d分钟", timerHour, timerMinut));
        // Clears the spoken text that onTick set, so that the idle row is read from its visible
        // text.
        holder.timeView.setContentDescription("");
        //获取在Plan中设置的增加时间的值
        holder.addButton.setText("增加" + adjustmin + "分");
        //获取在Plan中设置的减少时间的值
        holder.reduceButton.setText("减少" + adjustmin + "分");

        holder.startButton.setText("开始");
        // An idle row hides both adjust buttons. updateButtons or refreshDisplay shows them again
        // once the countdown runs.
        holder.reduceButton.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Returns the live list that the adapter reads. Changes to it must be followed by a notify
     * call before rows reflect them.
     */
    public List<MtimerTask> getTasks() {
        return tasks;
    }

    public String buildLabel(int hour, int min) {
        return null;
    }

    public void onItemRemoved(int position) {
        // The swiped row comes back; it leaves the list only once the deletion is confirmed.
        notifyItemChanged(position, "");
        if (itemClickListener != null) {
            itemClickListener.onItemRemove(position);
        }
    }

    /**
     * The holder now bound to position, or null when that row is not bound. Holders in the recycled
     * pool have no adapter position.
     */
    private ViewHolder holderAt(int position) {
        // Scans every holder ever created. Holders that are not bound have no adapter position, so
        // they never match a valid position.
        for (ViewHolder holder : viewHolders) {
            if (holder.getAdapterPosition() == position) return holder;
        }
        return null;
    }

    /**
     * A position whose row is not bound does nothing. Only an idle countdown (state 0) is started;
     * below Lollipop nothing happens and no toast is shown.
     */
    public void startCountdown(int position) {
        ViewHolder holder = holderAt(position);
        if (holder == null) return;
        // The countdown is marked as quick-started right after it starts. The buttons are not
        // redrawn here.
        if (holder.countdown != null && holder.countdown.getState() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.countdown.start();
                holder.countdown.markQuickStarted();
            }
        } else {
            ToastUtils.showToast("倒计时运行中或已暂停", Toast.LENGTH_LONG);
        }
    }


    /**
     * Returns null when the row at that position is not bound.
     */
    public MyCountdown getCountdown(int position) {
        ViewHolder holder = holderAt(position);
        if (holder == null) return null;
        return holder.countdown;
    }

    /**
     * Pauses a countdown that is running (state 1); any other state, or a row that is not bound,
     * only shows a toast.
     */
    public void pauseCountdown(int position) {
        ViewHolder holder = holderAt(position);
        if (holder != null && holder.countdown != null && holder.countdown.getState() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.countdown.pause();
            }
        } else {
            ToastUtils.showToast("倒计时未运行", Toast.LENGTH_LONG);
        }
    }

    /**
     * Resumes only a paused countdown (state 2). Any other state, or a row that is not bound,
     * shows a toast instead.
     */
    public void resumeCountdown(int position) {
        ViewHolder holder = holderAt(position);
        if (holder != null && holder.countdown != null && holder.countdown.getState() == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.countdown.resume();
            }
        } else {
            ToastUtils.showToast("倒计时正在运行或未开始运行", Toast.LENGTH_LONG);
        }
    }

    /**
     * Stops a running or paused countdown. Unlike cancelling through the start button, it neither
     * resets the row here nor clears the quick-start flags.
     */
    public void stopCountdown(int position) {
        ViewHolder holder = holderAt(position);
        if (holder != null && holder.countdown != null && (holder.countdown.getState() == 2
                || holder.countdown.getState() == 1)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.countdown.stop();
            }
        } else {
            ToastUtils.showToast("倒计时正在运行或未开始运行", Toast.LENGTH_LONG);
        }
    }

    public void setOnClicklistener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up each child view once, when the holder is created. The two adjust controls are cast
     * only to TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameView;
        TextView timeView;
        Button startButton;
        TextView addButton;
        TextView reduceButton;
        /**
         * Null until the first bind, and replaced on every later bind by bindTask.
         */
        public MyCountdown countdown = null;
        Boolean checked = false;

        public ViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.recy_item);
            nameView = (TextView) view.findViewById(R.id.tv_planname);
            timeView = (TextView) view.findViewById(R.id.tv_plantime);
            startButton = (Button) view.findViewById(R.id.btn_start);
            addButton = (TextView) view.findViewById(R.id.btn_add_plantime);
            reduceButton = (TextView) view.findViewById(R.id.btn_reduce_planlist);
        }

    }

    /**
     * Every method receives an adapter position, except onStartClick, which receives the position
     * captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, MyCountdown countdown);

        void onStartClick(int position, MyCountdown countdown);

        void onItemLongClick(int position, MyCountdown countdown);

        void onItemRemove(int position);
    }
}
