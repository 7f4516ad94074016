/*
 * Lists reminder choices in a ListView, one row per PlanListFragment.Item, each with a left button
 * and a right button. The right button shows only for type 1. Clicking a button adds a minute
 * value to the shared selected list and puts that button's label into selectedNames under the same
 * value. Clicking again removes both. Both collections belong to the caller and are changed in
 * place. Each item's selectState records which button is highlighted, so a reused row redraws the
 * same choice. Type 3 items store total minus item.minutes, while types 0 and 1 store item.minutes
 * itself.
 */
package net.evnotec.countdown.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;
import java.util.Map;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.PlanListFragment;

public class RemindAdapter extends BaseAdapter {

    /**
     * Stored in the row view's tag, so a reused row skips its findViewById calls.
     */
    class Holder {
        Button leftButton;
        Button rightButton;
    }

    /**
     * The value that type-3 items subtract from. For example, a total of 60 and item.minutes of 15
     * store 45.
     */
    private int total;

    private List<PlanListFragment.Item> items;
    private Context context;

    /**
     * The caller's list of chosen minute values. The click handlers check it to decide whether a
     * click selects or unselects.
     */
    private List<Integer> selected;
    /**
     * Maps each chosen value to the label of the button that chose it.
     */
    private Map<Integer,String> selectedNames;

    public RemindAdapter(Context context, List<PlanListFragment.Item> items, List<Integer> selected,
                         Map<Integer,String> selectedNames, int total) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.selectedNames = selectedNames;
        this.total = total;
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
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        View view;
        final PlanListFragment.Item item = items.get(position);
        if(convertView == null){
            holder = new Holder();
            // All three branches inflate the same layout and differ only in which labels are set.
            // On a new row, only type 1 sets the right button visible, and it labels that button
            // with item.remainMinutes.
            if(item.type == 1){
                view = LayoutInflater.from(context).inflate(R.layout.remind_list_item_plural,parent,false);
                holder.leftButton = (Button) view.findViewById(R.id.remind_list_item_left_button);
                holder.rightButton = (Button) view.findViewById(R.id.remind_list_item_right_button);
                holder.leftButton.setClickable(true);
                holder.rightButton.setClickable(true);
                holder.rightButton.setVisibility(View.VISIBLE);
                holder.leftButton.setText(item.minutes+"分钟");
                holder.rightButton.setText("剩余"+item.remainMinutes+"分钟");
            }else if(item.type == 0){
                view = LayoutInflater.from(context).inflate(R.layout.remind_list_item_plural,parent,false);
                holder.leftButton = (Button) view.findViewById(R.id.remind_list_item_left_button);
                holder.leftButton.setText(item.minutes+"分钟");
                holder.leftButton.setClickable(true);
                holder.rightButton = (Button) view.findViewById(R.id.remind_list_item_right_button);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.remind_list_item_plural,parent,false);
                holder.leftButton = (Button) view.findViewById(R.id.remind_list_item_left_button);
                holder.leftButton.setText("剩余"+item.minutes+"分钟");
                holder.leftButton.setClickable(true);
                holder.rightButton = (Button) view.findViewById(R.id.remind_list_item_right_button);
            }

            view.setTag(holder);
        }else{
            // Visibility is set on every reuse, because the row may have shown an item of another
            // type before.
            view = convertView;
            holder = (Holder) view.getTag();
            if(item.type == 1){
                holder.rightButton.setVisibility(View.VISIBLE);
                holder.leftButton.setText(item.minutes+"分钟");
                holder.rightButton.setText("剩余"+item.remainMinutes+"分钟");
            }else if(item.type == 0){
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setText(item.minutes+"分钟");
            }else{
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setVisibility(View.VISIBLE);
                holder.leftButton.setClickable(true);
                holder.leftButton.setText("剩余"+item.minutes+"分钟");
            }
        }

        // States 1 and 2 highlight the left button, and state 3 highlights the right one. Each
        // button's spoken description is its label plus a suffix that matches its highlight.
        switch(item.selectState){
            case 0:
                holder.leftButton.setBackgroundColor(Color.BLACK);
                holder.rightButton.setBackgroundColor(Color.BLACK);
                holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                break;
            case 1:
                holder.leftButton.setBackgroundColor(Color.parseColor("#FF4081"));
                holder.rightButton.setBackgroundColor(Color.BLACK);
                holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"已选中");
                break;
            case 2:
                holder.leftButton.setBackgroundColor(Color.parseColor("#FF4081"));
                holder.rightButton.setBackgroundColor(Color.BLACK);
                holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"已选中");
                break;
            case 3:
                holder.rightButton.setBackgroundColor(Color.parseColor("#FF4081"));
                holder.leftButton.setBackgroundColor(Color.BLACK);
                holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"已选中");
                holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                break;
            default:

        }
        // A new listener is set on every getView, so a reused row acts on the item and holder of
        // its latest position.
        holder.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item.type){
                    case 0:
                        // Whether the value is already in selected decides between selecting and
                        // unselecting; selectState does not.
                        if(!selected.contains(item.minutes)){
                            holder.leftButton.setBackgroundColor(Color.parseColor("#FF4081"));
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"已选中");
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                            item.selectState = 1;
                            selected.add(item.minutes);
                            selectedNames.put(item.minutes,holder.leftButton.getText().toString());
                        }else{
                            //remove selected
                            holder.leftButton.setBackgroundColor(Color.BLACK);
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                            item.selectState = 0;
                            removeSelected(item.minutes);
                            selectedNames.remove(item.minutes);
                        }
                        break;
                    case 1:
                        if(!selected.contains(item.minutes)){
                            holder.leftButton.setBackgroundColor(Color.parseColor("#FF4081"));
                            // A type 1 left click records state 2 and clears the right highlight,
                            // because both buttons of the row share the key item.minutes.
                            item.selectState = 2;
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"已选中");
                            selected.add(item.minutes);
                            selectedNames.put(item.minutes,holder.leftButton.getText().toString());
                            holder.rightButton.setBackgroundColor(Color.BLACK);
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                        }else{
                            item.selectState = 0;
                            holder.rightButton.setBackgroundColor(Color.BLACK);
                            holder.leftButton.setBackgroundColor(Color.BLACK);
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                            removeSelected(item.minutes);
                            selectedNames.remove(item.minutes);
                        }

                        break;
                    case 3:
                        // For example, a total of 60 and item.minutes of 20 store 40, under the
                        // left button's label.
                        int left = total - item.minutes;
                        if(!selected.contains(left)){
                            holder.leftButton.setBackgroundColor(Color.parseColor("#FF4081"));
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"已选中");
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                            item.selectState = 1;
                            selected.add(left);
                            selectedNames.put(left,holder.leftButton.getText().toString());
                        }else{
                            holder.leftButton.setBackgroundColor(Color.BLACK);
                            holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                            holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                            item.selectState = 0;
                            removeSelected(left);
                            selectedNames.remove(left);
                        }
                        break;
                }


            }
        });

        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int total = RemindAdapter.this.total;
                int right = item.remainMinutes;
                // The right button uses the same key, item.minutes, as a type 1 left button. So if
                // the left button has already put 10 into selected, a right click finds 10 there,
                // clears both highlights and removes it.
                if(!selected.contains(item.minutes)){
                    holder.rightButton.setBackgroundColor(Color.parseColor("#FF4081"));
                    selected.add(item.minutes);
                    selectedNames.put(item.minutes,holder.rightButton.getText().toString());
                    item.selectState = 3;
                    holder.leftButton.setBackgroundColor(Color.BLACK);
                    holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"已选中");
                    holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                }else{
                    holder.leftButton.setBackgroundColor(Color.BLACK);
                    holder.rightButton.setBackgroundColor(Color.BLACK);
                    holder.rightButton.setContentDescription(holder.rightButton.getText().toString()+"未选中");
                    holder.leftButton.setContentDescription(holder.leftButton.getText().toString()+"未选中");
                    item.selectState =0;
                    removeSelected(item.minutes);
                    selectedNames.remove(item.minutes);
                }
            }
        });

        return view;
    }

    /**
     * Removes matching entries by index. The int argument makes List.remove take a position, not
     * an element.
     */
    public void removeSelected(int minutes){
        for(int index = 0;index<selected.size();index++){
            int selection = selected.get(index);
            if(selection ==minutes){
                selected.remove(index);
            }
        }
    }




}
