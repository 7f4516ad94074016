/*
 * Lists the activity's timer tasks in a RecyclerView, handles row clicks, swipe-deletes behind a
 * confirmation dialog and an add button, and passes start, pause, resume and stop requests to the
 * adapter by position. The task list is taken from HomeActivity in onActivityCreated; views are
 * then looked up through the activity, the plan manager and vibrator are created, and the adapter
 * is built last because it takes the vibrator and recordHandler. Completed runs reach
 * recordHandler as messages; recordStatistics saves a record through the plan manager and asks the
 * activity's UI handler to refresh.
 */
package net.evnotec.countdown.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.adapter.RecyAdapt;
import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.TimeUtils;
import net.evnotec.countdown.util.interfaceUtils.DelTimerTaskCallBack;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.CountDownPool;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.MyItemTouchHelper;
import net.evnotec.countdown.util.utils.StatisticsItem;
import net.evnotec.countdown.util.utils.ToastUtils;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

/**
 * 功能: 显示所有计划的fragment
 */
public class PlanListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Button addButton;

    private CustomPlanManager planManager;
    /**
     * Set only when a not-yet-started row (state 0) is clicked; refreshSelectedItem redraws that
     * row later.
     */
    private int clickedPosition;
    private RecyAdapt adapter;
    private List<MtimerTask> planTasks;
    private Vibrator vibrator;
    private HomeActivity homeActivity;
    private View rootView;
    private MyItemTouchHelper touchHelper;
    private Button completeButton;
    private Button editButton;
    private LinearLayout linearLayout;
    /**
     * Static, so every instance of this fragment shares one value.
     */
    public static int currentPosition;
    private boolean dialogShowing = false;

    /**
     * Handed to the adapter, which can post message 0x102 with arg1 as the row index to have that
     * task's run recorded.
     */
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x102) {
                // arg1 indexes planTasks directly, so it must still be a valid position when the
                // message is handled.
                recordStatistics(planTasks.get(msg.arg1));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must be fetched before initViews, because the delete callback and the
        // statistics handler both index into it.
        planTasks = homeActivity.getTimerTasks();
        initViews();
    }


    /**
     * Appends to the activity's timer list, then reports the insertion at the new item's index.
     * For example, a size of 5 after adding gives index 4.
     */
    public void addPlan(MtimerTask task) {
        // Works only after onActivityCreated; before that planTasks and adapter are still null.
        planTasks.add(task);
        adapter.notifyItemInserted(planTasks.size() - 1);//刷新新加的item
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_plan_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_planlist);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        // Views are found through the activity's hierarchy, which already contains this fragment's
        // layout by the time onActivityCreated runs.
        addButton = (Button) getActivity().findViewById(R.id.btn_planlist_add);
        editButton = (Button) getActivity().findViewById(R.id.btn_palnlist_edit);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recy_planlist);
        completeButton = (Button) getActivity().findViewById(R.id.btn_planlist_complete);
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.fragment_linearlayout);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // initPlanManager must run before setupRecycler, since the vibrator it fetches is passed
        // into the adapter's constructor.
        initPlanManager();
        setupRecycler();
    }

    private void sendRefreshMessage() {
        // Message.obtain reuses a pooled message; what 8 is the refresh code the activity's UI
        // handler acts on.
        Message message = Message.obtain();
        message.what = 8;
        homeActivity.getUiHandler().sendMessage(message);
    }

    private void initPlanManager() {
        planManager = new CustomPlanManager(getContext(), adapter);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Creates the adapter, attaches swipe and drag handling and the item animator, then installs
     * the click listener and the add button's handler.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyAdapt(getContext(),
                R.layout.module_recycle_item_unstart, vibrator, recordHandler, homeActivity.getTimerTasks(), (HomeActivity) getActivity());
        touchHelper = new MyItemTouchHelper(adapter, getContext());
        // MyItemTouchHelper wraps the adapter, so swipe and drag gestures reach the adapter, which
        // can then call onItemRemove.
        ItemTouchHelper helper = new ItemTouchHelper(touchHelper);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Removals animate in 120 ms and content changes in 250 ms.
        recyclerView.getItemAnimator().setRemoveDuration(120);
        recyclerView.getItemAnimator().setChangeDuration(250);
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnClicklistener(itemClickListener);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new plan can only be created while no countdown is in the pool; otherwise a
                // long toast asks the user to stop the running countdown first.
                if (!CountDownPool.getInstance().isEmpty()) {
                    ToastUtils.showToast("倒计时正在运行，请先停止倒计时，再新建倒计时", Toast.LENGTH_LONG);
                } else {
                    activity.switchPage(13, 0);
                    homeActivity.hideButtonBar();
                }

            }
        });
    }

    /**
     * 适配器的item点击监听器
     */
    private RecyAdapt.OnItemClickListener itemClickListener = new RecyAdapt.OnItemClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onItemClick(int position, MyCountdown myCountdown
        ) {
            // State 0 opens the plan editor and state 1 opens the running countdown's detail page;
            // any other state is ignored.
            if (myCountdown.getState() == 0) {

                clickedPosition = position;
                activity.pageSwitching.onPlanSelected(myCountdown.getTimerTask());

            } else if (myCountdown.getState() == 1) {
                activity.pageSwitching.onCountdownSelected(myCountdown);
            }
        }

        @Override
        public void onStartClick(int position, MyCountdown myCountdown) {
            // MyCountdown itself keeps the pool and currentPosition up to date.
        }

        @Override
        public void onItemRemove(final int position) {
            if (dialogShowing) { //当删除正在显示的时候，不再弹出第二个
                return;
            }

            // A plain centered TextView serves as the dialog body instead of setMessage, so the
            // text size can be set.
            TextView textView = new TextView(getContext());
            textView.setText("是否要删除当前的的倒计时");
            textView.setTextSize(22);
            textView.setGravity(Gravity.CENTER);

            new AlertDialog.Builder(getActivity ())
                    .setTitle("删除倒计时")
                    .setView(textView)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion is asynchronous: the row leaves the list only when
                            // deleteCallback receives the same position back.
                            planManager.deleteTimer(planTasks.get(position).get_Id(), deleteCallback, position);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

        }

        @Override
        public void onItemLongClick(int position, MyCountdown myCountdown) {
            // Long-press opens the countdown only when the stored setting equals 1; the default of
            // 0 means nothing happens if the key is unset.
            if (SharedPreferencesUtils.getInt(CountDownSetting.LONG_CLICK_KEY, 0) == 1) {
                activity.pageSwitching.onCountdownSelected(myCountdown);
            }
        }
    };



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 刷新适配器
     */
    public void refreshAdapter() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 记录运行历史
     */
    public void recordStatistics(MtimerTask task) {

        // The elapsed minutes come from the gap between now and the task's begin time; the
        // end-time formatted string and year, month and day are all read from the current clock.
        StatisticsItem item = new StatisticsItem(task.getTimerTaskName(), task.getBegintime(),
                TimeUtils.getFormattedNow(), "", TimeUtils.getYear(), TimeUtils.getMonth(), TimeUtils.getDay(),
                TimeUtils.getMinutesBetween(TimeUtils.getFormattedNow(), task.getBegintime()), task.getTimerTaskDefaultNum(), 1);

        // The record is handed to the plan manager first, then a refresh message follows on the
        // same UI handler.
        planManager.addStatisticsWithHandler(item, homeActivity.getUiHandler());
        sendRefreshMessage();

    }

    public void stopCountdownAt(int position) {
        adapter.stopCountdown(position);
    }

    public MyCountdown getCountdown(int position) {

        return adapter.getCountdown(position);
    }

    public void refreshSelectedItem() {

        // A non-null payload makes RecyclerView deliver a partial rebind for that row rather than
        // a full rebind.
        adapter.notifyItemChanged(clickedPosition, "");
    }

    public void startCountdownAt(int position) {
        adapter.startCountdown(position);
    }

    public void resumeCountdownAt(int position) {
        adapter.resumeCountdown(position);
    }

    public void pauseCountdownAt(int position) {
        adapter.pauseCountdown(position);
    }

    /**
     * 刷新item
     */
    public interface UpdataRecy {
        void onItemChanged(int position);
    }

    /**
     * Lets other code redraw one row by position through the adapter; this class never calls it.
     */
    UpdataRecy recyUpdater = new UpdataRecy() {
        @Override
        public void onItemChanged(int position) {
            adapter.notifyItemChanged(position);
        }
    };


    /**
     * 删除计划后的回调
     */
    private DelTimerTaskCallBack deleteCallback = new DelTimerTaskCallBack() {
        @Override
        public void onDeleted(long timerid, int position) {
            // The list item is removed before notifyItemRemoved, so the adapter's count already
            // matches when the removal animation runs.
            planTasks.remove(position);
            adapter.notifyItemRemoved(position); //刷新item
        }
    };

    public interface PageSwitching {
        //跳转到对应计时器的详情界面
        void onCountdownSelected(MyCountdown countdown);

        //跳转到计时器设定界面
        void onPlanSelected(MtimerTask task);

        void onPlanAdded(boolean saved);
    }

    /**
     * Non-static inner class, so each instance is tied to a PlanListFragment instance.
     */
    public class Item {
        public int type;
        public int minutes;
        public int remainMinutes;
        public int selectState;
    }
}
