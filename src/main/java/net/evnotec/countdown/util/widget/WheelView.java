/*
 * Holds a wheel picker's scroll state and drives its fling and snap. fling replaces any running
 * scroll with a repeating InertiaTimerTask on one background thread. smoothScroll stops that task,
 * rounds totalScrollY to a whole number of rows, redraws, and posts WHAT_ITEM_SELECTED through
 * handler. onItemSelected turns the scroll back into an item index, wrapping negative results, and
 * sets that item's text as the content description.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.evnotec.countdown.util.utils.InertiaTimerTask;
import net.evnotec.countdown.util.utils.MessageHandler;

/**
 * 滚轮选择器：只有InertiaTimerTask、MessageHandler和WheelViewGestureListener用到的部分。
 * totalScrollY是相对initPosition滚动的像素，惯性滚动每10毫秒运行一次InertiaTimerTask。
 */
public class WheelView extends View {

    public enum ACTION {
        FLING, DRAG // 惯性滚动，拖动
    }

    public final MessageHandler handler = new MessageHandler(this);
    public List<String> items = new ArrayList<>();
    public boolean isLoop = false;//是否循环
    public float itemHeight;//每一行的高度
    public int initPosition = 0;//初始位置
    /**
     * volatile makes every write visible to other threads, such as the executor's thread, without
     * locking.
     */
    public volatile int totalScrollY = 0;//滚动的总距离

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按手指离开时的速度惯性滚动
     */
    public void fling(float velocityY) {
        // Cancelling first keeps at most one inertia task running, so two quick flings never
        // scroll at the same time.
        cancelScroll();
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void cancelScroll() {
        if (future != null && !future.isCancelled()) {
            // cancel(true) also interrupts a run that is in progress. Clearing future makes a
            // second call do nothing.
            future.cancel(true);
            future = null;
        }
    }

    /**
     * 停在最近的一项上，然后通知选中项改变
     */
    public void smoothScroll(ACTION action) {
        cancelScroll();
        if (itemHeight > 0) {
            // With itemHeight 48 and totalScrollY 130: 130/48 ≈ 2.71 rounds to 3, giving 144. With
            // -30: -0.625 rounds to -1, giving -48. A height of zero skips the snap entirely.
            totalScrollY = Math.round(totalScrollY / itemHeight) * (int) itemHeight;
        }
        invalidate();
        handler.sendEmptyMessage(MessageHandler.WHAT_ITEM_SELECTED);
    }

    /**
     * 选中项改变：把选中的文字作为无障碍描述
     */
    public void onItemSelected() {
        // With no items there is nothing to select, and a height that is not positive gives no row
        // count.
        if (items.isEmpty() || itemHeight <= 0) return;
        // Example with 10 items, initPosition 2, totalScrollY -144 and itemHeight 48: 2 + (-3) =
        // -1, and Java's % keeps the sign, so the next line adds 10 and picks item 9. The result
        // always lies between -(size-1) and size-1, so one addition is enough.
        int position = (initPosition + Math.round(totalScrollY / itemHeight)) % items.size();
        setContentDescription(items.get(position < 0 ? position + items.size() : position));
    }
}
