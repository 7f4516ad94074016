/*
 * Carries requests from other threads to the thread that built this handler. There, each what code
 * calls one WheelView method: redraw, smooth scroll or item selection.
 */
package net.evnotec.countdown.util.utils;

import android.os.Handler;
import android.os.Message;

import net.evnotec.countdown.util.widget.WheelView;

/**
 * 消息处理器类(handler子类)
 *
 * MessageHandler（处理消息） 消息类型有：
 * a. WHAT_INVALIDATE_LOOP_VIEW = 1000 该消息表示刷新view
 * b. WHAT_SMOOTH_SCROLL = 2000 平滑滚动
 * c. WHAT_ITEM_SELECTED = 3000 选择项目改变
 */
public class MessageHandler extends Handler
{

    public static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;// 刷新view
    public static final int WHAT_SMOOTH_SCROLL = 2000;// 平滑滚动
    public static final int WHAT_ITEM_SELECTED = 3000;// 选择项目改变

    final WheelView wheelView;

    public MessageHandler(WheelView wheelView)
    {
        // super() binds the handler to the constructing thread's Looper, so handleMessage runs on
        // that thread.
        super();
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // Codes other than the three constants are ignored.
        switch (msg.what)
        {
            case WHAT_INVALIDATE_LOOP_VIEW:
                wheelView.invalidate();
                break;

            case WHAT_SMOOTH_SCROLL:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;

            case WHAT_ITEM_SELECTED:
                wheelView.onItemSelected();
                break;
        }
    }

}
