/*
 * Lists a plan's reminders, one row per Alert, each labelled with the minute count at the same
 * position in reminderMinutes. Long-pressing a row opens a confirm dialog. Confirming removes that
 * position from each list the adapter holds and asks CustomPlanManager to delete the alert by id,
 * and the manager's callback refreshes the list. Both initAlert and setReminderMinutes must be
 * called before the list is drawn, and the two lists must stay the same length.
 */
package net.evnotec.countdown.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.interfaceUtils.BeginListRefreshCallBack;
import net.evnotec.countdown.util.planhelp.Alert;

/**
 * description: 任务执行列表Adapter
 */
public class BeginViewListViewAdapter extends BaseAdapter {
    private Context context;
    private List<Long> reminderMinutes;
    private List<String> reminderLabels;
    private List<Alert> alerts;
    private CustomPlanManager planManager;

    public BeginViewListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Handed to deleteAlertQuest so the manager can redraw the list once its deletion is done.
     */
    BeginListRefreshCallBack refreshCallBack = new BeginListRefreshCallBack() {
        @Override
        public void refreshList() {
            notifyDataChanged();
        }
    };

    public void setReminderMinutes(List<Long> reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    /**
     * Sets the row count, since getCount and getItem read alerts directly.
     */
    public void initAlert(CustomPlanManager manager, List<Alert> alerts) {
        this.planManager = manager;
        this.alerts = alerts;
    }


    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (alerts.size() == 0){
            return null;
        }
        // The id is read at bind time and kept in the dialog's closure, so the deletion targets
        // the alert this row showed.
        final long alertId = alerts.get(position).get_Id();
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.module_list_item_remindtime_view, parent, false);
            holder.reminderTextView = (TextView) convertView.findViewById(R.id.tv_remindtime);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        //设置文本
        String reminderText = String.valueOf(reminderMinutes.get(position)) + "分钟提醒";
        holder.reminderTextView.setText(TextUtils.isEmpty(reminderText) ? "" : reminderText);
        // The listener is set again on every bind because a recycled view would otherwise keep the
        // listener for its earlier position.
        holder.reminderTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView messageView = new TextView(context);
                messageView.setText("是否要删除当前提醒");
                messageView.setTextSize(22);
                messageView.setGravity(Gravity.CENTER);
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("设置标题")
                        .setView(messageView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //移除当前提醒
                                alerts.remove(position);
                                // The parallel lists are trimmed at the same position before the
                                // delete request, so the row is gone when the refresh callback
                                // redraws.
                                reminderMinutes.remove(position);
                                // Nothing hands labels in, so the list may be unset.
                                if (reminderLabels != null) reminderLabels.remove(position);
                                planManager.deleteAlertQuest(alertId, refreshCallBack);
                            }
                        })
                        .setNegativeButton("取消", null);
                builder.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        return convertView;
    }

    class Holder {
        TextView reminderTextView;
    }

    /**
     * Public wrapper that refreshCallBack uses to redraw the rows.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
