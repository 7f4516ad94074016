/*
 * Settings row widget with a left label, optional icons, texts and explanation, and a right-side
 * control chosen by switchStyle: arrow icon, hidden space, check box or switch. The constructor
 * finds the views, reads LSettingItem XML attributes and applies the style before attaching
 * listeners, so restoring a saved switch state skips the save path. For a switch with switchKey,
 * each checked change writes 1 or 0 to shared preferences and CountDownSetting and updates the
 * spoken description. If alarmEnabled is set, the change also sets or cancels a daily broadcast
 * alarm timed by parsing the key. Callers hear of changes through OnLSettingItemClick.
 */
package net.evnotec.countdown.util.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import net.evnotec.countdown.R;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.utils.CountDownSetting;

public class LSettingItem extends RelativeLayout {
    //log
    private String logTag = "LSettingItem";

    private RelativeLayout rootLayout;//定义视图
    /**
     * 0 right icon, 1 hidden narrow right area, 2 check box, 3 switch; read by applyStyle,
     * handleClick and setSwitch.
     */
    private int switchStyle = 0;//开关的样式
    /**
     * Updated only when applyStyle restores a style-3 switch as on, or by handleClick in styles 2
     * and 3; styles 0 and 1 report it unchanged.
     */
    private boolean checked;//开关的状态
    private View rootView;//加载视图
    private View underline;//下划线视图
    private Drawable leftIcon, rightIcon;// 左边和右边的icon

    private TextView leftTextView, rightTextView, explainView; //左边和右边的textView; 解释文字
    private ImageView leftIconView, rightIconView;//左和右的iconView
    private FrameLayout rightLayout;//右边的layout
    //右边开关
    private AppCompatCheckBox checkBox;
    private SwitchCompat switchView;

    /**
     * Static, so one count is shared by every item. It grows on each schedule or cancel made by an
     * alarmEnabled item.
     */
    static int alarmCount;// 闹钟标志
    /**
     * Gates only the instance scheduleAlarm; the static version called directly is not gated.
     */
    private boolean alarmEnabled = false; // xml属性，是否开启闹钟
    /**
     * Doubles as the preference key and, for alarm items, as the clock time in hours, e.g. "7.5".
     */
    private String switchKey = null; // xml属性，开关的保存字段

    //调用其他构造
    public LSettingItem(Context context) {
        this(context, null);
    }
    //调用其他构造
    public LSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    //构造方法
    public LSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        readAttributes(context, attrs);
        // Applies the style before any listener exists, so a switch restored to on in applyStyle
        // neither notifies mListener nor rewrites preferences or alarms.
        applyStyle(switchStyle);

        //点击事件
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        //单选框的点击事件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mListener may be null when none was set; the check box only reports its state
                // and saves nothing.
                if (null != mListener) {
                    //回调接口
                    mListener.onSwitchChanged(isChecked);
                }
            }
        });
        //开关的状态改变事件
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mListener) {
                    mListener.onSwitchChanged(isChecked);
                }
                // Without a switchKey the switch only notifies; with one, each change is
                // persisted, mirrored into CountDownSetting and, for alarm items, passed to
                // scheduleAlarm as 1 for on and 0 for off.
                if (switchKey != null) {
                    if (isChecked) {//改变后的状态
                        SharedPreferencesUtils.putInt(switchKey, 1);// 保存为开
                        storeSwitchValue(switchKey, 1);// 全局使用
                        // The description pairs the label with 已选中 or 未选中 so screen readers
                        // announce the state.
                        rootLayout.setContentDescription(leftTextView.getText().toString() + "已选中");
                        scheduleAlarm(switchKey, 1);
                    } else {
                        SharedPreferencesUtils.putInt(switchKey, 0);// 保存为关
                        storeSwitchValue(switchKey, 0);// 全局使用
                        rootLayout.setContentDescription(leftTextView.getText().toString() + "未选中");
                        scheduleAlarm(switchKey, 0);
                    }
                }
            }
        });
    }

    /*
    * 设置或取消报时闹钟
    * */
    private void scheduleAlarm(String clock, int value) {
        // 如果未开启闹钟，return,不设置闹钟
        if (!alarmEnabled)
            return;
        scheduleAlarm(getContext(), clock, value);
    }

    /*
    * 设置或取消报时闹钟，TimeAssistantManager也使用
    * */
    public static void scheduleAlarm(Context context, String clock, int value) {
        alarmCount++;
        long now = System.currentTimeMillis();
        // clock must parse as a decimal hour count or Double.parseDouble throws
        // NumberFormatException; e.g. "7.5" gives 7.5 hours and 450 minutes.
        double clockHours = Double.parseDouble(clock);//转为double
        double clockInMinutes = clockHours * 60;
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(System.currentTimeMillis());// 设置时间已为当前
        // The zone is fixed to GMT+8 before the fields are set, so the hour and minute below are
        // wall-clock time there whatever the device zone.
        before.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置时区为东八区
        // For 450 minutes: hour 450/60 = 7, minute 450 % 60 = 30, seconds 0; milliseconds keep the
        // current value.
        before.set(Calendar.HOUR_OF_DAY, (int) (clockInMinutes / 60));//设置小时
        before.set(Calendar.MINUTE, (int) (clockInMinutes % 60));
        before.set(Calendar.SECOND, 0);
        // A time already passed today moves to the same time tomorrow: at 08:00, a "7.5" clock
        // targets 07:30 the next day.
        if (now > before.getTimeInMillis()) {// 如果当前时间已超过,改为明天
            before.add(Calendar.DAY_OF_MONTH, 1);//加一天
        }
        AlarmManager am = (AlarmManager) MyApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // 广播报时
        Intent timeSignalIntent = new Intent("android.intent.action.TIME_SIGNAL_CLOCK");
        timeSignalIntent.putExtra("CLOCK", clock);
        // The request code is the minute count (450 for "7.5"), so each clock time has its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the CLOCK extra when the same time is
        // scheduled again. PendingIntent matching ignores extras, so the cancel branch finds it
        // too.
        PendingIntent operation = PendingIntent.getBroadcast(MyApplication.getContext(), (int) clockInMinutes,
                timeSignalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (value == 1) {//设置的开关
            // On value 1, Lollipop and later also get a keep-awake alarm clock three minutes
            // before the main alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleWakeUp(before, context, clockHours);//保持cpu唤醒
            }
            // N and later use an alarm clock, M uses a one-second RTC_WAKEUP window, older
            // versions an exact RTC_WAKEUP alarm, each firing the TIME_SIGNAL_CLOCK broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(before.getTimeInMillis(), null), operation);//设置闹钟
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setWindow(AlarmManager.RTC_WAKEUP, before.getTimeInMillis(), 1000, operation);//设置睡眠唤醒
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, before.getTimeInMillis(), operation);//精确闹钟
            }
        } else {//关闭
            am.cancel(operation);//关闭闹钟
            // The keep-awake alarm clock of scheduleWakeUp goes with it.
            am.cancel(PendingIntent.getBroadcast(context, (int) (clockHours*57), new Intent("android.intent.action.KEEP_WAKE_UP"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /*
    * 保持cpu唤醒
    * */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleWakeUp(Calendar calendar, Context mContext, double clockHours){
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService( Context.ALARM_SERVICE );
        Intent alarmIntent = new Intent("android.intent.action.KEEP_WAKE_UP");
        // Request code (int)(clockHours*57), e.g. (int)427.5 = 427 for 7.5 hours; the cancel
        // branch of scheduleAlarm rebuilds the same code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) (clockHours*57), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //设置闹钟提前三分钟唤醒
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() - 60000*3, null);
        // The trigger is the calendar time minus 180000 ms; setAlarmClock replaces any earlier
        // alarm registered with the same PendingIntent.
        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
    }


    /**
     * Single listener, replaced by each setmOnLSettingItemClick call; null means changes are not
     * reported.
     */
    private OnLSettingItemClick mListener;//接口

    /*
    * 设置item的监听事件
    * */
    public void setmOnLSettingItemClick(OnLSettingItemClick mListener) {
        this.mListener = mListener;
    }

    /*
    * 开关的唯一键
    * */
    public void setSwitchKey(String key) {
        // A key set after construction is used for later switch changes, but its saved state is
        // read back only when applyStyle runs again, for example via setSwitchStyle.
        this.switchKey = key;
    }

    /*
    * 获取自定义的属性
    * */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LSettingItem);
        // Only attributes present in the XML are visited; switchStyle, switchKey and alarmEnabled
        // are just stored here and take effect in applyStyle or the listeners.
        int attrCount = ta.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int index = ta.getIndex(i);//自定义属性的id
            switch (index) {
                case R.styleable.LSettingItem_lsLeftText: {//左字体
                    leftText = ta.getString(index);
                    leftTextView.setText(leftText);
                    break;
                }
                case R.styleable.LSettingItem_lsLeftIcon: {//左icon
                    leftIcon = ta.getDrawable(index);
                    if (leftIcon != null) {
                        leftIconView.setImageDrawable(leftIcon);//设置图标
                        leftIconView.setVisibility(VISIBLE);//设置为可见
                    }
                    break;
                }
                case R.styleable.LSettingItem_lsLeftIconSize: {//左边图标的大小
                    // 自定义的图标尺寸
                    iconSize = (int) ta.getDimension(index, 16);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftIconView.getLayoutParams();
                    lp.width = iconSize;
                    lp.height = iconSize;
                    leftIconView.setLayoutParams(lp);
                    break;
                }
                case R.styleable.LSettingItem_lsLeftTextMargin: {//左边字体的边距
                    // 自定义的文字边距
                    int leftTextMargin = (int) ta.getDimension(index, 8);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
                    lp.leftMargin = leftTextMargin;
                    leftTextView.setLayoutParams(lp);
                    break;
                }
                case R.styleable.LSettingItem_lsRightIcon: {//右边图标
                    rightIcon = ta.getDrawable(index);
                    // Unlike the left icon, the right one is set even when null, and its
                    // visibility is left to applyStyle.
                    rightIconView.setImageDrawable(rightIcon);
                    break;
                }
                case R.styleable.LSettingItem_lsLeftTextSize: {//左边字体的大小
                    float leftTextSize = ta.getFloat(index, 16);
                    leftTextView.setTextSize(leftTextSize);
                    break;
                }
                case R.styleable.LSettingItem_lsLeftTextColor: {//字体的颜色
                    leftTextColor = ta.getColor(index, Color.LTGRAY);
                    leftTextView.setTextColor(leftTextColor);
                    break;
                }
                case R.styleable.LSettingItem_lsSwitchStyle: {//开关的样式
                    switchStyle = ta.getInt(index, 0);
                    break;
                }

                case R.styleable.LSettingItem_lsShowUnderline: {//是否显示下划线
                    boolean showLine = ta.getBoolean(index, true);
                    // The underline stays visible unless the attribute is explicitly false.
                    if (!showLine) {
                        underline.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.styleable.LSettingItem_lsShowRightText: {//是否显示右边的文字
                    boolean showRightText = ta.getBoolean(index, false);
                    if (showRightText) {
                        rightTextView.setVisibility(View.VISIBLE);//设置可见
                    }
                    break;
                }

                case R.styleable.LSettingItem_lsRightText: {//右字体
                    rightTextView.setText(ta.getString(index));
                    break;
                }
                case R.styleable.LSettingItem_lsRightTextSize: {//右字体的大小
                    rightTextSize = ta.getFloat(index, 14);
                    rightTextView.setTextSize(rightTextSize);
                    break;
                }
                case R.styleable.LSettingItem_lsRightTextColor: {//右字体的颜色
                    rightTextColor = ta.getColor(index, Color.GRAY);
                    rightTextView.setTextColor(rightTextColor);
                    break;
                }
                case R.styleable.LSettingItem_lsSwitchKey: {//开关的key
                    switchKey = ta.getString(index);
                    break;
                }
                case R.styleable.LSettingItem_lsAlarmEnabled: {
                    alarmEnabled = ta.getBoolean(index, false);
                    break;
                }
                case R.styleable.LSettingItem_lsExplainText: {
                    String explainText = ta.getString(index);
                    // An empty explanation hides the explanation view; otherwise the text is shown
                    // in white.
                    if (TextUtils.isEmpty(explainText)) {
                        explainView.setVisibility(GONE);
                    } else {
                        explainView.setText(explainText);
                        explainView.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                }

            }
        }
        ta.recycle();
    }

    /*
    * 设置开关样式
    * */
    public void setSwitchStyle(int switchStyle) {
        this.switchStyle = switchStyle;
        applyStyle(switchStyle);
    }

    /*
    * 对开关进行判断
    * */
    private void applyStyle(int switchStyle) {
        switch (switchStyle) {
            case 0: {//无操作
                rightIconView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                switchView.setVisibility(View.GONE);
                break;
            }
            case 1: {//通知
                // Style 1 only hides rightLayout and narrows it, leaving the inner controls'
                // visibility as an earlier style set it.
                rightLayout.setVisibility(INVISIBLE);
                // 38 is in pixels, written into the current layout params.
                rightLayout.getLayoutParams().width = 38;
                break;
            }
            case 2: {//选择框
                rightIconView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                break;
            }
            case 3: {//开关
                rightIconView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                //是否保存了开关的状态
                if (!TextUtils.isEmpty(switchKey)) {
                    int status = SharedPreferencesUtils.getInt(switchKey, 0);//获取状态
                    if (status == 1) {
                        switchView.setChecked(true);//选中
                        checked = true;//改变状态

                        storeSwitchValue(switchKey, status);// 保存到全局,使用于无障碍朗读
                    }
                }
                // The description follows checked, not the switch itself.
                if (checked) {
                    rootLayout.setContentDescription(leftTextView.getText().toString() + "已选中");
                    break;
                }
                rootLayout.setContentDescription(leftTextView.getText().toString() + "未选中");
                break;
            }
        }
    }

    //接口定义
    public interface OnLSettingItemClick {
        void onSwitchChanged(boolean checked);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.settingitem, this);

        rootLayout = rootView.findViewById(R.id.rootLayout);

        underline = rootView.findViewById(R.id.underline);
        leftTextView = rootView.findViewById(R.id.tv_lefttext);
        rightTextView =  rootView.findViewById(R.id.tv_righttext);
        leftIconView = rootView.findViewById(R.id.iv_lefticon);
        rightIconView = rootView.findViewById(R.id.iv_righticon);
        rightLayout = rootView.findViewById(R.id.rightlayout);
        checkBox = rootView.findViewById(R.id.rightcheck);
        switchView = rootView.findViewById(R.id.rightswitch);

        explainView = rootView.findViewById(R.id.explain_text_view);
    }

    public void handleClick() {
        // Styles 0 and 1 just report checked to the listener. Styles 2 and 3 toggle their control,
        // whose change listener then notifies mListener and, for the switch, persists the state.
        switch (switchStyle) {
            case 0:
            case 1: {
                if (null != mListener) {
                    mListener.onSwitchChanged(checked);
                }
                break;
            }
            case 2: {
                checkBox.setChecked(!checkBox.isChecked());
                checked = checkBox.isChecked();
                break;
            }
            case 3: {
                switchView.setChecked(!switchView.isChecked());
                checked = switchView.isChecked();
                // Repeats the description the switch listener sets, so it also holds when no
                // switchKey is set.
                if (switchView.isChecked()) {// 无障碍朗读
                    rootLayout.setContentDescription(leftTextView.getText().toString() + "已选中");
                } else {
                    rootLayout.setContentDescription(leftTextView.getText().toString() + "未选中");
                }

                break;
            }
        }
    }

    //获取rootlayout
    public RelativeLayout getmRootLayout() {
        return rootLayout;
    }

    /*
    * 根据id改变左边字提
    * */
    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    /*
    * 根据id改变右边字提
    * */
    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }
    /*
    * 设置switchView的状态
    * */
    public void setSwitch(int value) {
        // Acts only on a keyed switch-style item; setChecked fires the change listener only when
        // the state really changes, which then saves it and, for alarm items, reschedules.
        if (switchStyle != 3 || switchKey == null) {
            return;
        }
        if (value == 1) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }
    }


    private int iconSize, leftTextColor, rightTextColor;
    private String leftText;
    private float rightTextSize;

    /**
     * 返回开关保存使用的 switch key
     * @return switch key
     */
    public String getItemKey() {
        return switchKey;
    }

    /**
     * 保存 switch value 到 CountdownSetting
     */
    private void storeSwitchValue(String key, int value){
        // Only the three known keys reach CountDownSetting; any other key is saved in preferences
        // alone. A Java switch on a null String throws NullPointerException, so callers check
        // switchKey first.
        switch (key) {
            case "open_play_schedule": {
                CountDownSetting.openPlayScheduleValue = value;
                break;
            }
            case "close_play_timer_end": {
                CountDownSetting.closePlayTimerEndValue = value;
                break;
            }
            case "screen_always_on": {
                CountDownSetting.screenAlwaysOnValue = value;
                break;
            }
        }
    }
}
