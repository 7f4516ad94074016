/*
 * Turns taps and long presses on RecyclerView rows into onItemClick and onItemLongClick calls.
 * Every motion event the RecyclerView offers is fed into a GestureDetector. The detector's
 * listener finds the child under the touch point and passes its ViewHolder to the subclass.
 */
package net.evnotec.countdown.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * recyclerview元件的点击链接两种方法，一种是复写onTouchEvent,另外一种是使用onItemTouch监听事件，其中GestureDetector安卓
 * 自带的，辅助用于监听器的识别手势
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture, so scrolling and child views keep their
        // events. RecyclerView calls a listener's onTouchEvent only after it intercepts, so in
        // practice events arrive through this method.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override public boolean onSingleTapUp(MotionEvent motionEvent) {
            View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // A touch between or below rows finds no child, and no callback runs.
            if (view != null) {
                RecyclerView.ViewHolder viewHolder =
                    recyclerView.getChildViewHolder(view);
                onItemClick(viewHolder);
            }
            // Returns true whether or not a row was hit.
            return true;
        }

        @Override public void onLongPress(MotionEvent event) {
            View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (childView != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                onItemLongClick(vh);
            }
        }
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
}
