/*
 * Lists preset timers, each row showing a title and an explanation taken from two parallel lists.
 * A row's add button builds an MtimerTask whose duration and repeat type come from the row's
 * position, then saves it asynchronously. On success it asks HomeActivity to reload its timers,
 * and on failure it shows a toast. Adding is refused while PlanListFragment.currentPosition is
 * above 0.
 */
package net.evnotec.countdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.MtimerTask;

import org.litepal.crud.callback.SaveCallback;

/**
 * description: Holder + Adapter for 常见时间选择列表
 */
public class DialogAdapter extends BaseAdapter{
    private Context context;
    private List<String> titles;
    private List<String> explains;
    private HomeActivity homeActivity;

    /**
     * explains must hold an entry for each title, since the row count comes from titles alone.
     */
    public DialogAdapter(Context context, List<String> titles, List<String> explains, HomeActivity homeActivity) {
        this.context = context;
        this.titles = titles;
        this.explains = explains;
        this.homeActivity = homeActivity;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        //适配器
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.module_include_dialogadapter_item, parent, false);
            holder.explainText = (TextView) view.findViewById(R.id.dialog_item_explain_text_view);
            holder.titleText = (TextView) view.findViewById(R.id.dialog_item_title_text_view);
            holder.addButton = (TextView) view.findViewById(R.id.dialog_add_button);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.titleText.setText(titles.get(position));
        holder.explainText.setText(explains.get(position));
        // The listener is reattached on each bind so a recycled row adds the preset for its
        // current position.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A currentPosition above 0 means a countdown must be stopped first, so only the
                // toast is shown and nothing is saved; 0 or below lets the preset be added.
                if (PlanListFragment.currentPosition > 0) {
                    Toast.makeText(MyApplication.getContext(), "请先停止倒计时", Toast.LENGTH_LONG).show();
                } else {
                    // The fourth argument is one more than HomeActivity's current task count, and
                    // the save callback refreshes HomeActivity's timer data only on success.
                    new MtimerTask(titles.get(position), getDuration(position), 30, homeActivity.getTimerTaskCount() + 1, "", 1, 1, 1, -1, 1, 1, 0, 1, getRepeatType(position)).saveAsync().listen(new SaveCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                homeActivity.refreshTimerData();
                            } else {
                                Toast.makeText(MyApplication.getContext(), "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * 根据position返回MtimerTask对象的duration
     *
     * @param position 当前条目位置
     * @return 相应的duration值
     */
    long getDuration(int position) {
        // Positions 0 to 5 map to 15, 30, 60, 90, 120 and 150, and any other position leaves 0;
        // e.g. the fourth row, position 3, gives 90.
        long duration = 0;
        switch (position) {
            case 0:
                duration = 15;
                break;
            case 1:
                duration = 30;
                break;
            case 2:
                duration = 60;
                break;
            case 3:
                duration = 90;
                break;
            case 4:
                duration = 120;
                break;
            case 5:
                duration = 150;
                break;
            default:break;
        }
        return duration;
    }

    /**
     * 根据position返回MtimerTask对象的repeatType
     *
     * @param position 当前条目位置
     * @return 相应的repeatType值
     */
    int getRepeatType(int position) {
        // Positions 0 to 5 map to 0, 1, 1, 2, 5 and 5, and any other position leaves 0. This table
        // and getDuration must follow the order of the titles list.
        int repeatType = 0;
        switch (position) {
            case 0:
                repeatType = 0;
                break;
            case 1:
                repeatType = 1;
                break;
            case 2:
                repeatType = 1;
                break;
            case 3:
                repeatType =2;
                break;
            case 4:
                repeatType = 5;
                break;
            case 5:
                repeatType = 5;
                break;
            default:break;
        }
        return repeatType;
    }

    /**
     * Caches the row's three views in the view tag so recycled rows skip findViewById.
     */
    class Holder {
        TextView titleText;
        TextView explainText;
        TextView addButton;
    }
}
