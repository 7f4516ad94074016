/*
 * Shows a time as two focusable TextViews side by side, hours on the left and minutes on the
 * right. Each part is zero-padded to two digits and followed by its unit. The int setters store a
 * value and then re-render only the matching part. Re-rendering rewrites the part's text and its
 * screen-reader description, and on API 21+ speaks the new value if that part holds accessibility
 * focus. The getters return the stored ints rather than parsing the text, and the two focus
 * queries tell a caller which part the screen reader is on.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 添加和编辑页面的时间显示：小时和分钟两个TextView，如“01小时 30分钟”。
 *
 * Each part can take the screen reader's focus on its own. HomeActivity changes the part that has
 * that focus when the user swipes up or down, so each part's description says so.
 */
public class ShowTimeTextView extends LinearLayout {
    private TextView hourView;//小时
    private TextView minView;//分钟
    /**
     * The stored values the text is built from. Both start at 0, which the constructor shows as
     * 00.
     */
    private int hours = 0;
    private int mins = 0;

    public ShowTimeTextView(Context context) {
        this(context, null);
    }

    public ShowTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // hourView is added before minView because a horizontal LinearLayout lays children out in
        // the order they are added, which puts hours to the left of minutes.
        hourView = createPart(context);
        minView = createPart(context);
        addView(hourView);
        addView(minView);
        // Renders the starting zeros, so both parts have text and a description before any setter
        // runs; createPart leaves them blank.
        showHours();
        showMins();
    }

    private TextView createPart(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // Converts 8dp to pixels for this screen's density, for example 8 * 2.0 = 16 px on a
        // density-2 display; the int cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        // Making each part focusable lets a screen reader stop on hours and minutes separately
        // instead of reading the row as one item.
        view.setFocusable(true);
        // A width of 0 with weight 1 splits the row's width equally between the two parts,
        // whatever the length of their text.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public int getHours() {
        return hours;
    }

    public int getMins() {
        return mins;
    }

    /**
     * There is no range check, so a value shows as given: 123 shows 123小时 and -5 shows -5小时.
     */
    public void setHours(int hours) {
        this.hours = hours;
        showHours();
    }

    public void setMins(int mins) {
        this.mins = mins;
        showMins();
    }

    /**
     * 设置小时和分钟，例如 (2, 15) 显示 “02小时 15分钟”
     */
    public void setTime(long hour, long minute) {
        // The long-to-int cast keeps only the low 32 bits, so values beyond the int range wrap
        // around.
        setHours((int) hour);
        setMins((int) minute);
    }

    private void showHours() {
        // %02d pads to two digits, so 5 shows as 05小时, while the description uses the unpadded
        // number and is read as 5.
        hourView.setText(String.format("%02d小时", hours));
        hourView.setContentDescription(hours + "小时，上下滑动调整小时");
        // Only the part that holds focus speaks, so changing the other part stays silent.
        announceIfFocused(hourView, hours + "小时");
    }

    private void showMins() {
        minView.setText(String.format("%02d分钟", mins));
        minView.setContentDescription(mins + "分钟，上下滑动调整分钟");
        announceIfFocused(minView, mins + "分钟");
    }

    /**
     * 有无障碍焦点的部分改变后读出新的值
     */
    private void announceIfFocused(TextView view, String text) {
        // isAccessibilityFocused exists only from API 21. Because && short-circuits, older
        // versions never call it and never announce.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.isAccessibilityFocused()) {
            view.announceForAccessibility(text);
        }
    }

    /**
     * 小时部分是否有读屏的无障碍焦点
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean getHourViewAccessible() {
        // Callers must check for API 21 or later before calling, as the RequiresApi mark requires.
        return hourView.isAccessibilityFocused();
    }

    /**
     * 分钟部分是否有读屏的无障碍焦点
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean getMinViewAccessible() {
        return minView.isAccessibilityFocused();
    }
}
