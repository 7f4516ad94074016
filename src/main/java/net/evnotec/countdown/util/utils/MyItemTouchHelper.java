/*
 * Lets rows of the plan list be swiped left or right and passes the swiped row's adapter position
 * to the adapter. Dragging rows to reorder them is never allowed, because onMove always refuses.
 */
package net.evnotec.countdown.util.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import net.evnotec.countdown.adapter.RecyAdapt;

/**
 * 计划列表的滑动删除：左右滑动一行交给RecyAdapt.onItemRemoved，由列表确认后删除。
 * 运行中或暂停的倒计时不能滑动。
 */
public class MyItemTouchHelper extends ItemTouchHelper.Callback {
    private RecyAdapt adapter;

    public MyItemTouchHelper(RecyAdapt adapter, Context context) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        MyCountdown countdown = ((RecyAdapt.ViewHolder) viewHolder).countdown;
        // A row with no countdown, or with an idle one, can be swiped; state 1 or 2 gets no
        // directions, so the swipe never starts.
        if (countdown != null && countdown.getState() != 0) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemRemoved(viewHolder.getAdapterPosition());
    }
}
