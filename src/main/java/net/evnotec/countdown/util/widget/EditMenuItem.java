/*
 * Labelled decimal-number input row inflated from module_widget_editmenu and styled from
 * EditMenuItem XML attributes. Every edit refreshes the root layout's accessibility description as
 * the title field followed by the text. Once an edit settles, the parsed number is saved as a
 * float in shared preferences under the preferenceKey attribute. The title field starts as "收入"
 * and changes only through setTitle, separately from the visible title text.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evnotec.countdown.R;

public class EditMenuItem extends LinearLayout {
    private EditText inputEdit;
    private TextView titleView;
    private String preferenceKey = "";
    private String title = "收入";
    private LinearLayout rootLayout;

    //调用其他构造函数
    public EditMenuItem(Context context) {
        this(context, null);
    }
    //调用其他构造函数
    public EditMenuItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    //构造函数
    public EditMenuItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //加载视图
        View v = inflate(context, R.layout.module_widget_editmenu, this);
        rootLayout = findViewById(R.id.ll_rootMenuItem);

        //初始化输入框视图
        inputEdit = v.findViewById(R.id.et_right);
        //限制输入框内容
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//输入框类型
        //键盘变成数字键盘（01234xxxxx）显示键盘类型，内容， “.”模式
        //初始化textview
        titleView = v.findViewById(R.id.tv_menutext);
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditMenuItem);
        if (null != typedArray) {
            String titleStr = typedArray.getString(R.styleable.EditMenuItem_emiTitle);
            if(!TextUtils.isEmpty(titleStr)) {
                titleView.setText(titleStr);
            }
            //字体大小
            float textSize = typedArray.getFloat(R.styleable.EditMenuItem_emiTextSize, 16);
            inputEdit.setTextSize(textSize);
            titleView.setTextSize(textSize);
            //字体颜色
            int textColor = typedArray.getColor(R.styleable.EditMenuItem_emiTextColor, Color.WHITE);
            inputEdit.setTextColor(textColor);
            titleView.setTextColor(textColor);
            //保存输入值使用的键
            preferenceKey = typedArray.getString(R.styleable.EditMenuItem_emiPreferenceKey);
        }
        typedArray.recycle();

        // An empty listener still makes rootLayout clickable, since setOnClickListener turns
        // clickability on.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //监听输入内容
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before the change s still holds the old text, so the description briefly
                // reflects it until onTextChanged replaces it with the new text.
                rootLayout.setContentDescription(title + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rootLayout.setContentDescription(title + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                rootLayout.setContentDescription(title + inputEdit.getText().toString());
                // Saves on every settled edit, not only at the end: typing "12.5" stores 1.0,
                // 12.0, 12.0 (from "12.") and 12.5 in turn, while a lone "." fails to parse and
                // keeps the last saved value.
                if (preferenceKey != "" && !TextUtils.isEmpty(inputEdit.getText().toString())) {
                    try {
                        SharedPreferencesUtils.putFloat(preferenceKey, (Float.parseFloat(inputEdit.getText().toString())));
                    } catch (NumberFormatException e) {
                        // 输入尚不是完整的数字（如只有"."）时不保存
                    }
                }
            }
        });
    }

    //获取控件的内容
    public String getText() {
        return inputEdit.getText().toString();
    }

    //设置控件的内容
    public void setText(String text) {
        inputEdit.setText(text);
    }

    //设置控件的名称
    public void setTitle(String title) {
        // Affects only the accessibility description prefix from the next text change on; the
        // visible title is untouched and the current description is not refreshed.
        this.title = title;
    }
}
