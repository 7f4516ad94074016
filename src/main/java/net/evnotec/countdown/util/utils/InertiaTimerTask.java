/*
 * Runs a fling on a WheelView as repeated timer ticks. Each run moves totalScrollY by a share of
 * the current velocity, slows the velocity by 20 and asks the view's handler to redraw. Once the
 * speed is 20 or less, it cancels the scroll and asks for a smooth scroll instead.
 */
package net.evnotec.countdown.util.utils;

import java.util.TimerTask;

import net.evnotec.countdown.util.widget.WheelView;

public class InertiaTimerTask extends TimerTask {
    float currentVelocityY;
    final float velocityY;
    final WheelView wheelView;

    public InertiaTimerTask(WheelView wheelView, float initialVelocityY) {
        super();
        this.wheelView = wheelView;
        this.velocityY = initialVelocityY;
        // Integer.MAX_VALUE marks that run has not yet read the initial velocity.
        this.currentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocityY == Integer.MAX_VALUE) {
            // The starting speed is capped at 2000 in either direction: -3500 becomes -2000, while
            // 800 stays 800.
            if (Math.abs(this.velocityY) > 2000F) {
                if (this.velocityY > 0.0F) {
                    currentVelocityY = 2000F;
                } else {
                    currentVelocityY = -2000F;
                }
            } else {
                currentVelocityY = this.velocityY;
            }
        }
        if (Math.abs(currentVelocityY) >= 0.0F && Math.abs(currentVelocityY) <= 20F) {
            wheelView.cancelScroll();
            wheelView.handler.sendEmptyMessage(MessageHandler.WHAT_SMOOTH_SCROLL);
            return;
        }
        // The step is velocity divided by 100: at 2000 that is 20, which is subtracted from
        // totalScrollY, so a positive velocity lowers the offset.
        int i = (int) ((currentVelocityY * 10F) / 1000F);
        wheelView.totalScrollY = wheelView.totalScrollY - i;
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeight;
            if (wheelView.totalScrollY <= (int) ((-wheelView.initPosition) * itemHeight)) {
                // At either end the offset is pinned and the speed is set to 40 or -40. The decay
                // below cuts that to 20 or -20, so the next run stops and smooth-scrolls instead
                // of moving.
                currentVelocityY = 40F;
                wheelView.totalScrollY = (int) ((-wheelView.initPosition) * itemHeight);
            } else if (wheelView.totalScrollY >= (int) ((wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight)) {
                wheelView.totalScrollY = (int) ((wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight);
                currentVelocityY = -40F;
            }
        }
        if (currentVelocityY < 0.0F) {
            currentVelocityY = currentVelocityY + 20F;
        } else {
            currentVelocityY = currentVelocityY - 20F;
        }
        wheelView.handler.sendEmptyMessage(MessageHandler.WHAT_INVALIDATE_LOOP_VIEW);
    }
}
