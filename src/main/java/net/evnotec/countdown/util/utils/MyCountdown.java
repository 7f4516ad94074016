/*
 * Runs a countdown on the main looper that can be paused, resumed, cancelled, and lengthened or
 * shortened while it runs. Remaining time is measured with SystemClock.elapsedRealtime: update
 * subtracts the time since lastMark, and every tick schedules the next one. Subclasses draw
 * through onTick, refreshDisplay and onFinish, while an optional CountDownLife listener mirrors
 * the same events to a second page. Starting adds the countdown to CountDownPool, every return to
 * state 0 removes it, and spoken feedback goes through TimeHelper.
 */
package net.evnotec.countdown.util.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.TimeUtils;
import net.evnotec.countdown.util.planhelp.MtimerTask;

/**
 * 可暂停、可增减时间的倒计时。状态：0 未开始，1 运行中，2 已暂停。
 * 运行或暂停中的倒计时在CountDownPool中，按开始的先后排序。
 * 提醒间隔由getRemindMode()给出的提醒模式决定：n 表示每 (n + 1) * 5 分钟报一次剩余时间。
 */
public abstract class MyCountdown implements Comparable<MyCountdown> {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Incremented on each start, so every countdown gets a larger startOrder than those started
     * before it; compareTo relies on this.
     */
    private static long startCounter = 0;

    private final long millisInFuture;
    private final long countDownInterval;
    private long remaining;
    private long lastMark;//上次计算剩余时间时的elapsedRealtime
    /**
     * adjustTime never changes this, so reminders follow real running time: in mode 0 one fires
     * after every 5 minutes run, whatever time was added or removed.
     */
    private long runMillis;//本次运行累计的时间，用于提醒
    /**
     * Running time in ms at which the next spoken reminder is due; it starts at one interval and
     * grows by one interval per reminder.
     */
    private long nextRemind;
    private long startOrder;
    private int state = 0;
    private boolean quickStarted;
    private MtimerTask timerTask;
    private CountDownLife lifeListener;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public MyCountdown(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.remaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * 增加、减少一次的毫秒数
     */
    public abstract long getStepMillis();

    /**
     * 按当前状态重绘显示
     */
    public abstract void refreshDisplay();

    /**
     * 提醒模式
     */
    public abstract int getRemindMode();

    public int getState() {
        return state;
    }

    /**
     * 从完整时长开始倒计时，只在未开始时有效
     */
    public MyCountdown start() {
        if (state != 0) return this;
        remaining = millisInFuture;
        runMillis = 0;
        nextRemind = remindInterval();
        startOrder = ++startCounter;
        state = 1;
        lastMark = SystemClock.elapsedRealtime();
        if (timerTask != null) {
            timerTask.setBegintime(TimeUtils.getFormattedNow());
        }
        setPooled(true);
        if (lifeListener != null) lifeListener.onStart();
        refreshDisplay();
        dispatchTick();
        // Waiting for the smaller of the interval and the remaining time makes the last tick land
        // on zero: with a 1000 ms interval and 400 ms left, the next tick comes after 400 ms.
        handler.postDelayed(tickRunnable, Math.min(countDownInterval, remaining));
        return this;
    }

    public void pause() {
        if (state != 1) return;
        // Deducts the time since the last tick before the tick is removed, so the paused value is
        // exact.
        update();
        handler.removeCallbacks(tickRunnable);
        state = 2;
        if (lifeListener != null) lifeListener.onPause();
        refreshDisplay();
    }

    public void resume() {
        if (state != 2) return;
        state = 1;
        // Moving the mark to now means the paused span is never deducted from remaining or counted
        // toward reminders.
        lastMark = SystemClock.elapsedRealtime();
        refreshDisplay();
        handler.postDelayed(tickRunnable, Math.min(countDownInterval, remaining));
    }

    /**
     * 取消倒计时，回到未开始状态
     */
    public void stop() {
        if (state == 0) return;
        reset();
        speak("倒计时已取消");
        refreshDisplay();
        if (lifeListener != null) lifeListener.onFinish();
    }

    /**
     * 不再使用：静默停止并解除监听
     */
    public void destroy() {
        reset();
        lifeListener = null;
    }

    /**
     * 0：增加一个步长，1：减少一个步长（剩余不足一个步长时不减少）
     */
    public void adjustTime(int mode) {
        if (state == 0) return;
        // Brings remaining up to date first, so the step applies to the current value rather than
        // the value from the last tick.
        if (state == 1) update();
        long step = getStepMillis();
        if (mode == 0) {
            remaining += step;
            speak("已增加" + step / 60000 + "分钟");
        } else if (mode == 1 && remaining >= step) {
            remaining -= step;
            speak("已减少" + step / 60000 + "分钟");
        } else {
            return;
        }
        if (state == 1) {
            // The pending tick is replaced by an immediate one, so the new time shows at once and
            // the schedule restarts from it.
            handler.removeCallbacks(tickRunnable);
            tick();
        } else {
            dispatchTick();
        }
    }

    /**
     * 由音量键快捷开始：结束时要清除HomeActivity的快捷操作标记
     */
    public void markQuickStarted() {
        quickStarted = true;
    }

    /**
     * A paused countdown has no tick to show its time, so the new listener gets it at once.
     */
    public void setLifeListener(CountDownLife lifeListener) {
        this.lifeListener = lifeListener;
        if (lifeListener != null && state == 2) lifeListener.onTick(remaining);
    }

    public void clearLifeListener() {
        lifeListener = null;
    }

    /**
     * 剩余时间的播报文字，秒数向上取整到分钟
     */
    public String getRemainingText() {
        if (state == 1) update();
        // Example: 90 000 ms left gives hour 0 and minute 1, spoken as 2 minutes. 3 900 000 ms
        // gives hour 1 and minute 5, spoken as 1 hour 6 minutes.
        long hour = remaining / 3600000;
        long minute = (remaining - hour * 3600000) / 60000;
        if (hour <= 0) {
            return "剩余" + (minute + 1) + "分钟";
        }
        return "剩余" + hour + "小时" + (minute + 1) + "分钟";
    }

    /**
     * 计划时长（分钟）
     */
    public long getTaskTime() {
        return millisInFuture / 60000;
    }

    public int getAddOrReduceMin() {
        return (int) (getStepMillis() / 60000);
    }

    public MtimerTask getTimerTask() {
        return timerTask;
    }

    public void setTimerTask(MtimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public int compareTo(@NonNull MyCountdown o) {
        return startOrder < o.startOrder ? -1 : (startOrder == o.startOrder ? 0 : 1);
    }

    private void tick() {
        update();
        if (remaining <= 0) {
            finish();
            return;
        }
        dispatchTick();
        // A tick may pass nextRemind by part of an interval. Adding a whole remind interval keeps
        // later reminders on multiples of it: with a 5-minute interval, a tick at 300 400 ms run
        // sets the next reminder to 600 000 ms.
        if (runMillis >= nextRemind) {
            nextRemind += remindInterval();
            speak(getRemainingText());
        }
        handler.postDelayed(tickRunnable, Math.min(countDownInterval, remaining));
    }

    private void finish() {
        // reset runs first, so listeners and onFinish see state 0 and a pool that no longer holds
        // this countdown. The listener hears about the end before the subclass does.
        reset();
        if (quickStarted) {
            quickStarted = false;
            HomeActivity.lastQuickAction = 0;
            HomeActivity.volumeKeyHandled = false;
        }
        if (lifeListener != null) lifeListener.onFinish();
        onFinish();
    }

    private void reset() {
        handler.removeCallbacks(tickRunnable);
        state = 0;
        remaining = millisInFuture;
        setPooled(false);
    }

    /**
     * 按实际经过的时间扣减剩余时间
     */
    private void update() {
        long now = SystemClock.elapsedRealtime();
        remaining -= now - lastMark;
        runMillis += now - lastMark;
        lastMark = now;
    }

    private void dispatchTick() {
        onTick(remaining);
        if (lifeListener != null) lifeListener.onTick(remaining);
    }

    private long remindInterval() {
        // Computed in long arithmetic. Mode 0 gives 300 000 ms (5 minutes) and mode 2 gives 900
        // 000 ms (15 minutes).
        return (getRemindMode() + 1) * 5L * 60000L;
    }

    /**
     * 进出倒计时池，并记下是否有倒计时在运行
     */
    private void setPooled(boolean pooled) {
        if (pooled) {
            CountDownPool.getInstance().add(this);
        } else {
            CountDownPool.getInstance().remove(this);
        }
        PlanListFragment.currentPosition = CountDownPool.getInstance().isEmpty() ? 0 : 1;
    }

    private void speak(String text) {
        TimeHelper.getInstance(MyApplication.getContext()).speak(text);
    }

    /**
     * 倒计时生命周期的监听者，详情页和锁屏页用它显示同一个倒计时
     */
    public static class CountDownLife {
        public void onStart() {
        }

        public void onPause() {
        }

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
        }
    }
}
