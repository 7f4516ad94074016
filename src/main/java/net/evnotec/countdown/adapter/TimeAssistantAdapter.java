/*
 * Backs a list of setting rows, each an LSettingItem labelled from leftTexts and bound to the
 * switch key at the same index of switchKeys. getView uses the holder pattern: a newly inflated
 * row keeps its LSettingItem in a Holder set as the view's tag, and a recycled row is only rebound
 * to the new position.
 */
package net.evnotec.countdown.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.widget.LSettingItem;

public class TimeAssistantAdapter extends BaseAdapter {


    private List<String> leftTexts;//每行展示的文字
    /**
     * Indexed in step with leftTexts, so it needs at least as many entries as leftTexts, whose
     * size is the row count.
     */
    private List<String> switchKeys;//每行开关项的KEY

    public TimeAssistantAdapter(List<String> leftTexts, List<String> switchKeys) {
        this.leftTexts = leftTexts;
        this.switchKeys = switchKeys;
    }

    @Override
    public int getCount() {
        // getCount reads leftTexts without the null check that getView has, so the constructor
        // must be given a list.
        return leftTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return leftTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // If either list is null, getView logs a warning and returns a null row.
        if (leftTexts == null || switchKeys == null) {
            Log.w("TimeAssistantAdapter", "getView: TimeAssistantAdapter");
            return null;
        }
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(MyApplication.getContext())
                    .inflate(R.layout.module_include_listview_item_timeassistant,
                            parent, false);
            holder.settingItem = (LSettingItem) convertView.findViewById(R.id.ls_timeassistant_item);
            holder.settingItem.setLeftText(leftTexts.get(position));
            holder.settingItem.setSwitchKey(switchKeys.get(position));
            convertView.setTag(holder);
        } else {
            // A recycled row must be rebound, or it would keep the label and switch key of the
            // position it showed before.
            holder = (Holder) convertView.getTag();
            holder.settingItem.setLeftText(leftTexts.get(position));
            holder.settingItem.setSwitchKey(switchKeys.get(position));
        }
        holder.settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.settingItem
                .setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void onSwitchChanged(boolean isChecked) {
                    }
                });
        return convertView;
    }

    /**
     * Lets recycled rows skip findViewById by keeping the row's LSettingItem.
     */
    class Holder {
        LSettingItem settingItem;
    }
}
