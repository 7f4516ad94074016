/*
 * Statistics row inflated from module_widget_statisticsitem with four text views: name, centre
 * time, running time and income. At construction the name, centre time and running time come from
 * RectangularView XML attributes, while income is set only through setIncome. The setters
 * overwrite any of the four texts afterwards.
 */
package net.evnotec.countdown.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evnotec.countdown.R;

public class LStatisticsItem extends RelativeLayout {




    private RelativeLayout itemLayout;
    private TextView incomeView;
    private TextView nameView;
    private TextView centerTimeView;
    private TextView runningTimeView;
    private View rootView;
    private boolean clickable = false;



    public LStatisticsItem(Context context) {
        this(context, null);
    }

    public LStatisticsItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LStatisticsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views are found before attributes are read, since readAttributes writes into them.
        initViews(context);

        readAttributes(context, attrs);


    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectangularView);
        if (null != ta) {
            String name = ta.getString(R.styleable.RectangularView_rvName);
            // An empty or missing attribute keeps the layout's own text for that view.
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
            String centerTime = ta.getString(R.styleable.RectangularView_rvCenterTime);
            if (!TextUtils.isEmpty(centerTime)) {
                centerTimeView.setText(centerTime);
            }
            String runningTime = ta.getString(R.styleable.RectangularView_rvRunningTime);
            if (!TextUtils.isEmpty(runningTime)) {
                runningTimeView.setText(runningTime);
            }
        }
        ta.recycle();
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.module_widget_statisticsitem, this);
        itemLayout = rootView.findViewById(R.id.statustucsutem_item);
        centerTimeView = rootView.findViewById(R.id.tv_center_time);
        nameView = rootView.findViewById(R.id.tv_left_name);
        runningTimeView = rootView.findViewById(R.id.tv_right_runningtime);
        incomeView = rootView.findViewById(R.id.tv_incomme);
    }


    /*
    *数据初始化
    * */
    public void setIsClick(boolean click){
        this.clickable = click;
    }
    public void setName(String name){
        // Replaces any name taken from the rvName attribute.
        nameView.setText(name);
    }
    /*
    *收入初始化
    * */
    public void setIncome(String income){
        // Income has no XML attribute, so this is its only source besides the layout.
        incomeView.setText(income);
    }
    /*
    *  运行时间初始化
    * */
    public void setRunningtime(String runningtime){
        // Replaces the running-time text set from the XML attribute, if any.
        runningTimeView.setText(runningtime);
    }
    /*
    *  中间时间初始化
    * */
    public void setBegintime(String begintime){
        // Writes to centerTimeView, the same view the rvCenterTime attribute fills, so the two
        // overwrite each other.
        centerTimeView.setText(begintime);
    }

    public interface setmOnStatisticsItem {
    }
}
