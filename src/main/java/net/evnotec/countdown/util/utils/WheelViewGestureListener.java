/*
 * Gesture listener that forwards only fling gestures to the WheelView it was built with, passing
 * the vertical velocity; other gestures keep the do-nothing defaults of SimpleOnGestureListener.
 */
package net.evnotec.countdown.util.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.evnotec.countdown.util.widget.WheelView;

/*
* WheelView的手势监听
* */
public class WheelViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    //声明滚轮
    final WheelView wheelView;

    //构造方法
    public WheelViewGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }
    //手指离开屏幕后，如果手指在屏幕上的滑动由加速度生成向量
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.wheelView.fling(velocityY);
        return true;
    }
}
