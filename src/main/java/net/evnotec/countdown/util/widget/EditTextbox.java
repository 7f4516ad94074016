/*
 * Labelled text field inflated from module_weiget_edit_textbox that takes its title and input mode
 * from EditTextbox XML attributes. The constructor runs view setup, then attribute reading, then
 * input-type application, because each step needs what the previous one set: attributes write into
 * the found views, and the input type comes from the attributes. A text watcher keeps the
 * accessibility description of both the inflated root and its inner layout equal to title plus
 * content on every edit. The getters and setters read and write the field's text directly.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evnotec.countdown.R;

public class EditTextbox extends RelativeLayout {

    //定义字段
    private View rootView;
    private TextView titleView;
    private EditText contentEdit;
    private String titleText;
    private LinearLayout rootLayout;
    private int inputType = 0;//type

    //调用构造方法
    public EditTextbox(Context context) {
        this(context, null);
    }
    //调用构造方法
    public EditTextbox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }
    //构造方法
    public EditTextbox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        readAttributes(context, attrs);
        applyInputType();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Inside beforeTextChanged the field still holds the old text, so this first
                // description is stale until onTextChanged sets it again.
                rootView.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
                rootLayout.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rootView.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
                rootLayout.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                rootView.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
                rootLayout.setContentDescription(titleView.getText().toString() + contentEdit.getText().toString());
            }
        });
    }

    //设置输入类型
    private void applyInputType() {
        // 0 leaves the input type from the layout, 1 allows decimal numbers, 2 allows digits only;
        // any other value is ignored like 0.
        switch (inputType) {
            case 0: {
                break;
            }
            case 1: {
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            }
            case 2: {
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
        }
    }
    //获取属性
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextbox);
        // getIndexCount covers only attributes actually set in the XML, so missing ones leave the
        // title and inputType at their defaults.
        int attrCount = ta.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int index = ta.getIndex(i);
            switch (index) {
                case R.styleable.EditTextbox_etbTitle: {
                    titleText = ta.getString(index);
                    titleView.setText(titleText);
                    break;
                }
                case R.styleable.EditTextbox_etbInputType: {
                    inputType = ta.getInt(index, 0);
                    break;
                }
            }

        }
        ta.recycle();
    }
    //初始化视图
    private void initViews(Context context) {
        // With this as the parent, View.inflate attaches the layout and returns this view, so
        // rootView is the EditTextbox itself and rootLayout is the layout's inner root.
        rootView = View.inflate(context, R.layout.module_weiget_edit_textbox, this);
        titleView = rootView.findViewById(R.id.title_edit_textbox);
        contentEdit = rootView.findViewById(R.id.content_edit_textbox);
        rootLayout = rootView.findViewById(R.id.edit_textbox_rootview);
    }

    //获取text
    public String getContent() {
        return contentEdit.getText().toString();
    }

    //set text
    public void setContent(String content) {
        // Setting text fires the watcher, so the accessibility descriptions follow programmatic
        // changes too.
        contentEdit.setText(content);
    }

    //判断text是否为空
    public boolean isContentEmpty() {
        return TextUtils.isEmpty(contentEdit.getText());
    }
}
