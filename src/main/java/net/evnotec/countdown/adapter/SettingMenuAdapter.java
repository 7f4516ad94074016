/*
 * Fills a ListView with one LSettingItem row per string in items. When a row is clicked or its
 * switch changes, the row's position goes to the MenuitemListen given to the constructor.
 */
package net.evnotec.countdown.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.SettingFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.widget.LSettingItem;

public class SettingMenuAdapter extends BaseAdapter {

    /**
     * Stored in the row view's tag, so a reused row skips findViewById.
     */
    class Holder {

        LSettingItem item;
    }

    private List<String> items;
    private SettingFragment.MenuitemListen listener;

    public SettingMenuAdapter(List<String> items, SettingFragment.MenuitemListen listener){
        this.items = items;
        this.listener = listener;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
        View view;
        if (convertView == null) {
            holder = new Holder();
            // Inflates with the application context. The label is set on both the new and reused
            // paths, so a recycled row never keeps an old label.
            view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.module_include_list_item_setting, parent, false);
            holder.item = (LSettingItem) view.findViewById(R.id.ls_item);
            holder.item.setLeftText(items.get(position));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) convertView.getTag();
            holder.item.setLeftText(items.get(position));
        }

        // Both listeners are replaced on every call, so a reused row reports its current position.
        // The switch callback ignores isChecked and reports only the position. The listener is
        // called without a null check, so it must not be null.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemSelected(position);
            }
        });

        holder.item.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean isChecked) {
                listener.onMenuItemSelected(position);
            }
        });
        return view;
    }
}
