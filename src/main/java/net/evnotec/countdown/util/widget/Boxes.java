/*
 * Compound view with two labelled check boxes, inflated from view_boxes and filled from Boxes XML
 * attributes. Click listeners on the boxes keep at most one of them checked. Clicking one while
 * the other is checked checks the clicked box and clears the other. Clicking while the other is
 * unchecked just toggles the clicked box, so both may end unchecked.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evnotec.countdown.R;

public class Boxes extends LinearLayout {
    //声明checkbox和textview
    private CheckBox leftCheckBox, rightCheckBox;
    private TextView leftText, rightText;

    //调用其他构造方法
    public Boxes(Context context) {
        this(context, null);
    }
    //调用其他构造方法
    public Boxes(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }
    //构造方法
    public Boxes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载视图
        LayoutInflater.from(context).inflate(R.layout.view_boxes, this, true);
        //赋值
        leftCheckBox = findViewById(R.id.boxes_left_checkbox_view);
        rightCheckBox = findViewById(R.id.boxes_right_checkbox_view);
        leftText = findViewById(R.id.boxes_left_text_view);
        rightText = findViewById(R.id.boxes_right_text_view);
        //获取xml的自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Boxes);
        if (null != ta) {
            String left = ta.getString(R.styleable.Boxes_boxesLeftMinutes);
            String right = ta.getString(R.styleable.Boxes_boxesRightMinutes);
            // Both minute attributes must be non-empty; otherwise neither label changes. E.g. left
            // "30" and right "10" give "30分钟" and "剩余10分钟".
            if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
                leftText.setText(left + "分钟");
                rightText.setText("剩余" + right + "分钟");
            }
            int defaultTextSize = 15;
            // Size is an integer from XML, defaulting to 15, and TextView.setTextSize(float)
            // treats it as sp for both labels.
            int textSize = ta.getInteger(R.styleable.Boxes_boxesTextSize, defaultTextSize);
            rightText.setTextSize(textSize);
            leftText.setTextSize(textSize);
            ta.recycle();
        }
        //右边的point
        rightCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left checked means the click moves the selection: the right box is forced
                // checked even though its own toggle already did so, and the left one is cleared.
                if (leftCheckBox.isChecked()) {//如果左边的checkbox被选中，右边的checkbox选中，左边的checkbox取消
                    rightCheckBox.setChecked(true);
                    leftCheckBox.setChecked(false);
                } else {
                    // The box has already toggled itself before this listener; keep its new state.
                    boolean isSelected = rightCheckBox.isChecked();
                    rightCheckBox.setChecked(isSelected);
                }
            }
        });
        //左边的point
        leftCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the right box with sides swapped: if right was checked, left
                // becomes the only checked box.
                if (rightCheckBox.isChecked()) {//如果右边的checkbox被选中，左边的checkbox选中，右边的checkbox取消
                    leftCheckBox.setChecked(true);
                    rightCheckBox.setChecked(false);
                } else {
                    // The box has already toggled itself before this listener; keep its new state.
                    boolean isSelected = leftCheckBox.isChecked();
                    leftCheckBox.setChecked(isSelected);
                }
            }
        });
    }
}
