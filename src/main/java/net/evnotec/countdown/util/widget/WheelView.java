package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.evnotec.countdown.util.utils.InertiaTimerTask;
import net.evnotec.countdown.util.utils.MessageHandler;
import net.evnotec.countdown.util.utils.WheelViewGestureListener;

/**
 * 滚轮选择器
 *
 * totalScrollY is the scroll offset in pixels from initPosition: item initPosition + totalScrollY /
 * itemHeight sits in the middle row. A fling runs InertiaTimerTask every 10 ms; when it slows down,
 * or when the finger lifts, smoothScroll moves the nearest item into the middle and then reports
 * the selection through the handler.
 */
public class WheelView extends View {

    public enum ACTION {
        FLING, DRAG // 惯性滚动，拖动
    }

    private static final int VISIBLE_ITEMS = 5;//可见的行数

    public final MessageHandler handler;
    public List<String> items = new ArrayList<>();
    public boolean isLoop = false;//是否循环
    public float itemHeight;//每一行的高度
    public int initPosition = 0;//初始位置
    public volatile int totalScrollY = 0;//滚动的总距离

    private int selectedItem = -1;
    private float lastY;
    private GestureDetector gestureDetector;
    private Paint paint;
    private Paint centerPaint;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        gestureDetector = new GestureDetector(context, new WheelViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        centerPaint = new Paint(paint);
        centerPaint.setColor(Color.WHITE);
        itemHeight = textSize * 2;
        setFocusable(true);
    }

    /**
     * 惯性滚动
     */
    public void fling(float velocityY) {
        cancelScroll();
        // InertiaTimerTask moves velocity * 10 / 1000 per run, so it runs every 10 ms.
        future = executor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10,
                TimeUnit.MILLISECONDS);
    }

    /**
     * 平滑滚动到最近的一项，惯性滚动(FLING)和拖动(DRAG)结束后都是如此
     */
    public void smoothScroll(ACTION action) {
        cancelScroll();
        // Distance past the item above the middle row, 0 to itemHeight.
        int offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
        offset = offset > itemHeight / 2 ? (int) (itemHeight - offset) : -offset;
        future = executor.scheduleWithFixedDelay(new SmoothScrollTask(offset), 0, 10,
                TimeUnit.MILLISECONDS);
    }

    public void cancelScroll() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * 选择项改变：更新无障碍描述
     */
    public void onItemSelected() {
        int index = getCurrentIndex();
        if (index < 0 || index == selectedItem) return;
        selectedItem = index;
        setContentDescription(items.get(index));
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * 中间一行的项，没有项时为-1
     */
    private int getCurrentIndex() {
        int size = items.size();
        if (size == 0) return -1;
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            return (index % size + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) return;
        int change = (int) Math.floor(totalScrollY / itemHeight);
        float itemOffset = totalScrollY - change * itemHeight;
        float centerY = getHeight() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = (index % size + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight - itemOffset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            canvas.drawText(items.get(index), getWidth() / 2f, y - textOffset, center ? centerPaint : paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelScroll();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY = clamp(totalScrollY + (int) dy);
                invalidate();
                break;
            default:
                if (!flung) {
                    smoothScroll(ACTION.DRAG);
                }
                break;
        }
        return true;
    }

    /**
     * 不循环时限制在第一项和最后一项之间
     */
    private int clamp(int scrollY) {
        if (isLoop || items.isEmpty()) return scrollY;
        int top = (int) (-initPosition * itemHeight);
        int bottom = (int) ((items.size() - 1 - initPosition) * itemHeight);
        return Math.max(top, Math.min(bottom, scrollY));
    }

    /**
     * 每次移动剩余距离的十分之一（至少1像素），移到后报告选择项
     */
    private class SmoothScrollTask implements Runnable {
        private int remaining;

        SmoothScrollTask(int offset) {
            remaining = offset;
        }

        @Override
        public void run() {
            if (remaining == 0) {
                cancelScroll();
                handler.sendEmptyMessage(MessageHandler.WHAT_ITEM_SELECTED);
                return;
            }
            int step = (int) (remaining * 0.1f);
            if (step == 0) {
                step = remaining < 0 ? -1 : 1;
            }
            totalScrollY = totalScrollY + step;
            remaining -= step;
            handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);
        }
    }
}
