/*
 * Shows saved statistics in three list tabs, two backed by the day map and one by the month map,
 * plus an edit view that acts as a fourth tab. onActivityCreated runs initData before initViews,
 * because initViews hands the maps that initData loads to the three adapters. onResume then calls
 * refreshData, which reloads the data and refreshes the adapters at once and again after a delay.
 * Tab changes go through the currentTab and previousTab fields: each handler stores the old tab,
 * sets the new one and calls switchTab. Edits and deletes come back from the adapters through
 * statisticsListener.
 */
package net.evnotec.countdown.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.adapter.StatisticsAdapter;
import net.evnotec.countdown.adapter.StatisticsDayAdapter;
import net.evnotec.countdown.adapter.StatisticsMonthAdapter;
import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.TimeUtils;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.StatisticsItem;
import net.evnotec.countdown.util.widget.EditMenuItem;
import net.evnotec.countdown.util.widget.EditTextbox;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class StatisticsFragment extends BaseFragment {

    /**
     * Shares the dayStatistics map with dayAdapter, so a removal from that map shows in both lists
     * once each adapter is notified.
     */
    StatisticsAdapter statisticsAdapter;
    StatisticsDayAdapter dayAdapter;
    StatisticsMonthAdapter monthAdapter;

    /**
     * Each key's first six characters are a key into monthStatistics, which onItemDelete relies
     * on; for example, a key "20180101" gives the month key "201801".
     */
    Map<String, List<Statistics>> dayStatistics;
    private Map<String, List<Statistics>> monthStatistics;

    /**
     * Within this class it is set by onItemEdit and cleared by backToList; it is public, so code
     * outside the fragment can read it.
     */
    public boolean isEditing = false;
    /**
     * Guards showList so the list-mode controls are restored only after onItemEdit has hidden
     * them.
     */
    private boolean isListShown = true;
    /**
     * Indexed by the STATISTICS_TAB_ constants: entries 0 to 2 are the three tab views and entry 3
     * is the item edit view. tabViews therefore has four entries, while tabButtons has three.
     */
    private List<View> tabViews = new ArrayList<>();
    private List<Button> tabButtons = new ArrayList<>();

    /**
     * The record handed to onItemEdit; the save handler edits it in place and ignores clicks while
     * it is null.
     */
    private Statistics editingStatistics = null;
    private Map<String, Statistics> statisticsMap = new IdentityHashMap<>();

    /**
     * Positions in tabViews and tabButtons; TAB_4 is the edit view, which has no button.
     */
    private static final int STATISTICS_TAB_1 = 0;
    private static final int STATISTICS_TAB_2 = 1;
    private static final int STATISTICS_TAB_3 = 2;
    private static final int STATISTICS_TAB_4 = 3;

    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;

    private View tabView1;
    private View tabView2;
    private View tabView3;
    private View itemSetView;
    private View buttonBar;

    /**
     * switchTab hides previousTab and shows currentTab, so every caller copies the old value into
     * previousTab before assigning currentTab.
     */
    private int currentTab;
    private int previousTab;
    /**
     * Database id of editingStatistics, used as the row id by the save handler's update.
     */
    private long editingId;
    private int editingPosition;

    private EditMenuItem incomeItem;
    private EditMenuItem timeItem;

    private TextView saveIncomeView;
    private TextView refreshView;
    private TextView titleView;
    private TextView addStatisticsView;

    private ListView statisticsListView;
    private ListView dayListView;
    private ListView monthListView;

    private CustomPlanManager customPlanManager;

    private EditTextbox nameBox;
    private EditTextbox incomeBox;
    private EditTextbox minuteBox;
    private EditTextbox dateBox;

    private HomeActivity homeActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * init view
     */
    private void initViews() {
        // Every view, including those in the fragment's own layout, is found through the activity,
        // so this must run once the fragment view is attached to it, as it is in
        // onActivityCreated.
        homeActivity = (HomeActivity) getActivity();
        titleView = homeActivity.findViewById(R.id.sta_title_text_view);

        /*editMenu*/
        incomeItem = homeActivity.findViewById(R.id.emi_income_set);
        timeItem = homeActivity.findViewById(R.id.emi_time_set);

        timeItem.setTitle("总时间");
        saveIncomeView = homeActivity.findViewById(R.id.tv_save_income);

        tabButton1 = (Button) getActivity().findViewById(R.id.tab1);
        tabButton2 = (Button) getActivity().findViewById(R.id.tab2);
        tabButton3 = (Button) getActivity().findViewById(R.id.tab3);
        buttonBar = homeActivity.findViewById(R.id.btns);

        itemSetView = homeActivity.findViewById(R.id.include_statistics_item_set);
        tabView1 = getActivity().findViewById(R.id.include_statistics_tab_1);
        tabView2 = getActivity().findViewById(R.id.include_statistics_tab_2);
        tabView3 = getActivity().findViewById(R.id.include_statistics_tab_3);

        /*listview*/
        statisticsListView = (ListView) getActivity().findViewById(R.id.list_tag1);
        dayListView = (ListView) getActivity().findViewById(R.id.list_tag2);
        monthListView = (ListView) getActivity().findViewById(R.id.list_tag3);

        // statisticsAdapter and dayAdapter get the same dayStatistics map, which initData must
        // already have loaded.
        statisticsAdapter = new StatisticsAdapter(dayStatistics, statisticsListener);
        statisticsListView.setAdapter(statisticsAdapter);

        dayAdapter = new StatisticsDayAdapter(dayStatistics, statisticsListener);
        dayListView.setAdapter(dayAdapter);

        monthAdapter = new StatisticsMonthAdapter(monthStatistics, statisticsListener);
        monthListView.setAdapter(monthAdapter);

        addStatisticsView = (TextView) getActivity().findViewById(R.id.addSta);

        refreshView = (TextView) getActivity().findViewById(R.id.redata_textview);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // The add dialog is built only on Lollipop and later; on older versions this click does
        // nothing.
        addStatisticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            /*初始化加载的view*/
                final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.module_dialog_add_statis_view, null);
                incomeBox = dialogView.findViewById(R.id.income_edit_text_box);
                dateBox = dialogView.findViewById(R.id.data_edit_text_box);
                minuteBox = dialogView.findViewById(R.id.min_edit_text_box);
                nameBox = dialogView.findViewById(R.id.name_edit_text_box);
                // The date box is prefilled with the current date stamp from TimeUtils.
                dateBox.setContent(TimeUtils.getDateStamp());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
                    normalDialog.setTitle("添加自定义统计数据")
                            .setView(dialogView)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    final AlertDialog addStatisDialog = normalDialog.create();
                    addStatisDialog.setCanceledOnTouchOutside(false);
                    addStatisDialog.show();

                    // This listener is set on the button after show(), so a click runs the checks
                    // below and the dialog closes only when dismiss is called here. The listener
                    // passed to setPositiveButton earlier has an empty body.
                    addStatisDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String dateText = dateBox.getContent();
                            // All four boxes must be filled, otherwise control falls through to
                            // the empty-field toast. A date that is not exactly eight characters
                            // long is cleared and rejected.
                            if (!dateBox.isContentEmpty() && !minuteBox.isContentEmpty() && !incomeBox.isContentEmpty() && !nameBox.isContentEmpty()) {
                                if (dateText.length() != 8) {
                                    dateBox.setContent("");
                                    Toast.makeText(MyApplication.getContext(), "填写的时间有误，格式应为例如20180101", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The name, date, minutes and income come from the dialog.
                                    // Both timestamps come from the current time. A date, minutes
                                    // or income that is not a number keeps the dialog open.
                                    final StatisticsItem statisticsItem;
                                    try {
                                        // The date is split by position: for "20180315", the year
                                        // is 2018, the month is parseInt("03") = 3 and the day is
                                        // 15. Minutes are parsed as a long and income as a double;
                                        // the last argument is 1.
                                        statisticsItem = new StatisticsItem(nameBox.getContent(), TimeUtils.getCurrentDateTime(), TimeUtils.getCurrentDateTime(), "", Integer.parseInt(dateText.substring(0, 4)), Integer.parseInt(dateText.substring(4, 6)), Integer.parseInt(dateText.substring(6, 8)), Long.parseLong(minuteBox.getContent()), Double.parseDouble(incomeBox.getContent()), 1);
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(MyApplication.getContext(), "填写的数据有误，请检查后提交", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The record is added through CustomPlanManager with the
                                    // activity's UI handler, and the refresh below runs on a fixed
                                    // delay rather than when the add completes.
                                    customPlanManager.addStatisticsWithHandler(statisticsItem, homeActivity.getUiHandler());

                                    // After 4000 ms the activity's handler receives a message
                                    // whose what is 8, and statisticsAdapter refreshes its data.
                                    new Handler().postDelayed(new Runnable() {//延迟4秒刷新界面
                                        public void run() {
                                            Message message = Message.obtain();
                                            message.what = 8;
                                            homeActivity.getUiHandler().sendMessage(message);
                                            statisticsAdapter.refresh();
                                        }
                                    }, 4000);

                                    homeActivity.hideInputView(dialogView);
                                    addStatisDialog.dismiss();
                                    return;
                                }
                            }

                            // Reached only when a field is empty, because the date-length and
                            // parse failures return earlier.
                            Toast.makeText(MyApplication.getContext(), "存在空字段，请检查后提交", Toast.LENGTH_SHORT).show();
                        }
                    });

                    normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String dateText = dateBox.getContent();
                            if (dateText.length() != 8) {
                                Toast.makeText(MyApplication.getContext(), "填写的时间有误，格式应为20180101", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                final StatisticsItem statisticsItem = new StatisticsItem(nameBox.getContent(), TimeUtils.getCurrentDateTime(), TimeUtils.getCurrentDateTime(), "", Integer.parseInt(dateText.substring(0, 4)), Integer.parseInt(dateText.substring(4, 6)), Integer.parseInt(dateText.substring(6, 8)), Long.parseLong(minuteBox.getContent()), Double.parseDouble(incomeBox.getContent()), 1);
                                customPlanManager.addStatisticsWithHandler(statisticsItem, homeActivity.getUiHandler());

                                new Handler().postDelayed(new Runnable() {//延迟4秒刷新界面
                                    public void run() {
                                        Message message = Message.obtain();
                                        message.what = 8;
                                        homeActivity.getUiHandler().sendMessage(message);
                                        statisticsAdapter.refresh();
                                    }
                                }, 4000);
                            }
                        }
                    });
                }

            }
        });

        // The order of these adds must match the STATISTICS_TAB_ values that are used as indexes.
        tabViews.add(tabView1);
        tabViews.add(tabView2);
        tabViews.add(tabView3);
        tabViews.add(itemSetView);

        tabButtons.add(tabButton1);
        tabButtons.add(tabButton2);
        tabButtons.add(tabButton3);

        // Only tab 1 also calls showList, which restores the list-mode title and controls that the
        // edit view hides.
        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousTab = currentTab;
                currentTab = STATISTICS_TAB_1;
                /*进入到统计列表并隐藏自定义状态*/
                switchTab();
                showList();
            }
        });

        tabButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousTab = currentTab;
                currentTab = STATISTICS_TAB_2;
                switchTab();
            }
        });

        tabButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousTab = currentTab;
                currentTab = STATISTICS_TAB_3;
                switchTab();
            }
        });
        saveIncomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a record selected through onItemEdit, the click is ignored.
                if (editingStatistics != null) {
                    // The shared Statistics object is updated in place before the database write.
                    // Adapters holding the same object then show the new values when notified.
                    // Text that is not a number keeps the edit view open and changes nothing.
                    Double income;
                    long runtime;
                    try {
                        income = Double.parseDouble(incomeItem.getText());
                        runtime = Long.parseLong(timeItem.getText());
                    } catch (NumberFormatException e) {
                        Toast.makeText(MyApplication.getContext(), "填写的数据有误，请检查后提交", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    editingStatistics.setIncome(income);
                    editingStatistics.setRuntime(runtime);

                    // The database values are the raw item texts; the parse above only makes sure
                    // they are numeric before anything is written.
                    ContentValues values = new ContentValues();
                    values.put("income", incomeItem.getText());
                    values.put("runtime", timeItem.getText());

                    // The update of row editingId runs asynchronously, and the three lists are
                    // notified from its callback, so they redraw after the write.
                    DataSupport.updateAsync(Statistics.class, values, editingId).listen(new UpdateOrDeleteCallback() {

                        @Override
                        public void onFinish(int rowsAffected) {
                            //此处无需数据逻辑更新
                            statisticsAdapter.notifyDataSetChanged();//需要在数据库更新的回调中执行才可刷新
                            dayAdapter.notifyDataSetChanged();//需要在数据库更新的回调中执行才可刷新
                            monthAdapter.notifyDataSetChanged();//需要在数据库更新的回调中执行才可刷新
                        }
                    });
                    // Returns to tab 1 and brings back the activity's button bar and the list
                    // controls.
                    previousTab = currentTab;
                    currentTab = STATISTICS_TAB_1;
                    homeActivity.showButtonBar();
                    /*进入到统计列表并隐藏自定义状态*/
                    switchTab();
                    showList();
                }
            }
        });
    }


    /**
     * Leaves the edit view for the first list tab, shows the activity's button bar and the list
     * controls again, and clears isEditing; it is public, so code outside the fragment can call
     * it.
     */
    public void backToList() {
        previousTab = currentTab;
        currentTab = STATISTICS_TAB_1;
        homeActivity.showButtonBar();
        /*进入到统计列表并隐藏自定义状态*/
        switchTab();
        showList();
        isEditing = false;
    }

    /**
     * Handed to all three adapters, which pass back the item's position, its date key and the
     * Statistics object.
     */
    StatisticsListener statisticsListener = new StatisticsListener() {

        @Override
        public void onItemEdit(int position, String dateKey, Statistics statistics) {
            //填入对应的数据item
            isEditing = true;
            previousTab = currentTab;
            currentTab = STATISTICS_TAB_4;
            switchTab();
            incomeItem.setText(statistics.getIncome() + "");
            timeItem.setText(statistics.getRuntime() + "");
            // Hides the list-mode controls; showList restores them because isListShown is set to
            // false below.
            buttonBar.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            addStatisticsView.setVisibility(View.GONE);
            titleView.setText(R.string.edit_sta);
            homeActivity.hideButtonBar();
            isListShown = false;
            editingPosition = position;
            // These fields tie the later save click to this record.
            editingStatistics = statistics;
            editingId = statistics.getId();
        }

        @Override
        public void onItemDelete(final int position, final String dateKey, final Statistics statistics) {
            new AlertDialog.Builder(getActivity()).setTitle("是否删除该记录？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //步骤为1：数据逻辑处理，2：数据库操作，3：界面刷新。
                            //1作用于全局变量dayStatistics和monthStatistics,2作用于数据库
                            dayStatistics.get(dateKey).remove(statistics);
                            statisticsAdapter.notifyDataSetChanged();

                            String monthKey = dateKey.substring(0, 6);
                            monthStatistics.get(monthKey).remove(statistics);
                            if (dayAdapter != null) {
                                dayAdapter.notifyDataSetChanged();
                            }
                            if (monthAdapter != null) {
                                monthAdapter.notifyDataSetChanged();
                            }

                            // The row is deleted after the in-memory removal and with no
                            // completion callback, so the lists do not wait for the database.
                            DataSupport.deleteAsync(Statistics.class, statistics.getId()).listen(null);

                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

    };

    /**
     * Implemented by statisticsListener and handed to each adapter to route edit and delete
     * requests back to this fragment.
     */
    public interface StatisticsListener {

        void onItemEdit(int position, String dateKey, Statistics statistics);

        void onItemDelete(int position, String dateKey, Statistics statistics);
    }

    /**
     * Restores the list title, the button bar and the refresh and add controls, but only if
     * onItemEdit hid them.
     */
    private void showList() {
        if (isListShown == false) {
            isListShown = true;
            buttonBar.setVisibility(View.VISIBLE);
            titleView.setText("统计列表");
            refreshView.setVisibility(View.VISIBLE);
            addStatisticsView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated here, but its views are looked up through the activity in
        // initViews.
        return inflater.inflate(R.layout.module_fragment_statistics, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first, because initViews builds the adapters from the maps it loads
        // and uses the customPlanManager it creates.
        initData();
        initViews();
    }

    /**
     * homeActivity is set here as well as in initViews, so it is available from this point on.
     */
    private void initData() {

        homeActivity = (HomeActivity) getActivity();
        // The fragment keeps references to countDownManager's maps and changes them directly when
        // a record is deleted.
        dayStatistics = countDownManager.getDailyStatistics();
        monthStatistics = countDownManager.getMonthlyStatistics();

        customPlanManager = new CustomPlanManager(MyApplication.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onActivityCreated, so the data is
        // reloaded each time the fragment returns.
        refreshData();
    }

    /**
     * tab must be 0 to 3, the positions in tabViews; a view that was not found in the layout is
     * stored as null and skipped here.
     */
    void hideTab(int tab) {
        if (tabViews.get(tab) != null) {
            View v = tabViews.get(tab);
            v.setVisibility(View.GONE);
        }
    }

    void showTab(int tab) {
        if (tabViews.get(tab) != null) {
            View v = tabViews.get(tab);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns before any lookup when the edit view is involved, since tabButtons has only three
     * entries. Otherwise the new tab's button gets the highlight colour and the old one turns
     * black; going from tab 1 to tab 2, tab2 is highlighted and tab1 turns black.
     */
    void updateTabButtons(int tab, int prevtab) {
        if (tab == STATISTICS_TAB_4 || prevtab == STATISTICS_TAB_4) {
            return;
        }
        if (tabButtons.get(tab) != null) {
            tabButtons.get(tab).setBackgroundColor(Color.parseColor("#FFC125"));
        }
        if (tabButtons.get(prevtab) != null) {
            tabButtons.get(prevtab).setBackgroundColor(Color.BLACK);
        }
    }

    public void refreshData() {
        countDownManager.reload();
        // reload() rebuilds the maps at once, so the adapters' date lists follow at once, or a
        // list drawn before the delayed refresh looks up a date that is gone.
        if (statisticsAdapter != null) {
            statisticsAdapter.refresh();
            dayAdapter.refresh();
            monthAdapter.refresh();
            statisticsAdapter.notifyDataSetChanged();
            dayAdapter.notifyDataSetChanged();
            monthAdapter.notifyDataSetChanged();
        }
        // The lists are set again 3000 ms after reload() is called.
        new Handler().postDelayed(new Runnable() {//延迟3秒刷新界面
            // The delayed pass refreshes each adapter again and sets it on its ListView anew, so
            // the lists are rebuilt from the reloaded data.
            public void run() {
                statisticsAdapter.refresh();
                dayAdapter.refresh();
                monthAdapter.refresh();
                statisticsListView.setAdapter(statisticsAdapter);
                dayListView.setAdapter(dayAdapter);
                monthListView.setAdapter(monthAdapter);
                statisticsAdapter.notifyDataSetChanged();
                dayAdapter.notifyDataSetChanged();
                monthAdapter.notifyDataSetChanged();
            }
        }, 3000);

    }

    /**
     * Callers must set previousTab and currentTab first, because the hide, the show and the button
     * colours all read those two fields.
     */
    void switchTab() {
        hideTab(previousTab);
        showTab(currentTab);
        updateTabButtons(currentTab, previousTab);
    }
}
