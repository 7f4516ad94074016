/*
 * Hosts every screen of the app as a fragment in one portrait container and switches between them
 * by hiding and showing fragments found by tag, keyed by integer page numbers. currentPage and
 * lastPage record where the user is and where they came from, so Back and the bottom button bar
 * can follow. Creation starts the shared helpers: the keep-alive service, sound pool, database,
 * plan and countdown managers that post to a weak-referenced UIHandler, and receivers for time
 * signals, screen state and a quick-start action. timerTaskList caches the plans from the
 * database; background tasks reload it and hand results back on the main thread. Volume-key
 * broadcasts drive one stored countdown through static flags, and vertical swipes adjust hours and
 * minutes on the edit and add pages.
 */
package net.evnotec.countdown.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityCipher;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.fragment.AddPageFragment;
import net.evnotec.countdown.fragment.DemoFragment;
import net.evnotec.countdown.fragment.DetailedFragment;
import net.evnotec.countdown.fragment.EditPageFragment;
import net.evnotec.countdown.fragment.PlanListFragment;
import net.evnotec.countdown.fragment.SettingFragment;
import net.evnotec.countdown.fragment.StatisticsFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.AboutUs;
import net.evnotec.countdown.fragment.auxiliaryfragment.LanguageSettingFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.NewPlanSettingFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.NotificationSettingFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.PlaybackControlSettingFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.SettingListFragment;
import net.evnotec.countdown.fragment.auxiliaryfragment.TimeAssistantFragment;
import net.evnotec.countdown.keeplive.KeepLiveManager;
import net.evnotec.countdown.service.DeskService;
import net.evnotec.countdown.service.LiveBroadcastReceiver;
import net.evnotec.countdown.service.TimeSignalClock;
import net.evnotec.countdown.util.CustomPlanManager;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.MtimerTask;
import net.evnotec.countdown.util.utils.CountDownManager;
import net.evnotec.countdown.util.utils.CountDownSetting;
import net.evnotec.countdown.util.utils.LogToFile;
import net.evnotec.countdown.util.utils.MyCountdown;
import net.evnotec.countdown.util.utils.MySoundPool;
import net.evnotec.countdown.util.utils.TimeAssistantManager;
import net.evnotec.countdown.util.utils.TimeHelper;
import net.evnotec.countdown.util.utils.ToastUtils;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面：多个界面作为同一个Activity中的Fragment切换显示
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener,
        EasyPermissions.PermissionCallbacks{


    /**
     * Request code given to EasyPermissions; the same code comes back through
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Set in initPlanListFragment during onCreate. Every hidePage, showPage and page callback
     * begins a transaction on it, so no page switch may run before that.
     */
    public FragmentManager fragmentManager;
    /**
     * Created and registered only inside RefreshStatistics on a worker thread, so it stays null
     * until that task has run; onDestroy checks for that.
     */
    private LiveBroadcastReceiver liveBroadcastReceiver;
    /**
     * Bottom tab bar. showPage keeps it visible only on pages 0, 1, 2 and 10 and sets it to GONE
     * on every sub page.
     */
    private LinearLayout buttonLayout;
    /**
     * The fragment fields below are caches. hidePage and showPage reassign each one from
     * findFragmentByTag before use, so each stays null until its page is first shown.
     */
    private PlanListFragment planListFragment;
    private EditPageFragment editPageFragment;
    private AddPageFragment addPageFragment;
    private StatisticsFragment statisticsFragment;//数据分析class
    private SettingFragment settingFragment;
    private SettingListFragment settingListFragment;
    private NewPlanSettingFragment newPlanSettingFragment;
    private PlaybackControlSettingFragment playbackControlSettingFragment;
    private NotificationSettingFragment notificationSettingFragment;
    private AboutUs aboutUsFragment;
    private LanguageSettingFragment languageSettingFragment;
    private TimeAssistantFragment timeAssistantFragment;
    private DemoFragment demoFragment;
    private DetailedFragment detailedFragment;

    /**
     * Application context from MyApplication, handed to the managers and used for toasts in place
     * of the activity.
     */
    private Context appContext;
    /**
     * Built in onCreate with uiHandler and customPlanManager; getCountDownManager rebuilds it the
     * same way if it is ever null.
     */
    private CountDownManager countDownManager;
    private InputMethodManager inputMethodManager;

    private KeepLiveManager keepLiveManager;
    /**
     * Managers post integer messages 1 to 9 to this handler; it reaches the activity only through
     * a weak reference.
     */
    private UIHandler uiHandler;
    private CustomPlanManager customPlanManager;
    private TimeSignalClock timeSignalClock;

    /**
     * Page shown before the latest switch, -1 until the first one. hidePage overwrites it, so
     * after showPage(3) then hidePage(2) it is 2, and Back from page 3 returns to the settings
     * page.
     */
    private int lastPage = -1;

    /**
     * Page codes: 0 plan list, 1 statistics, 2 settings, 3 to 9 settings sub pages, 10 demo, 11
     * detail, 12 edit, 13 add.
     */
    private int currentPage = 0;

    /**
     * wakeLock is created once by acquireWakeLock from the background task; until then
     * setWakeLockHeld does nothing.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * These static flags are read and cleared outside this activity too; a volume-up press that
     * starts a countdown sets lastQuickAction to 1.
     */
    public static int lastQuickAction;//1: 刚才通过音量键快捷开始了倒计时
    public static boolean volumeKeyHandled;
    public static boolean closeConfirmPending;//关闭倒计时待再次确认，5秒后复位

    /**
     * 取消倒计时后清除快捷操作标记
     */
    public static void clearQuickStartFlags() {
        // Clearing all three makes the next key press count as a first press, with no close
        // confirmation left waiting.
        closeConfirmPending = false;
        lastQuickAction = 0;
        volumeKeyHandled = false;
    }

    /**
     * Set true by every UIHandler message and set false again only by message 8.
     */
    private boolean refreshing = false;
    /**
     * Filled synchronously in onCreate and replaced in place by RefreshCacheDataForTimerTask.
     * getTimerTasks hands out this same list, and the quick-start receiver uses its size to decide
     * whether any plan exists.
     */
    private List<MtimerTask> timerTaskList = new ArrayList<>();//从数据库读入进来的元素

    //监听滑动
    float downX = 0;
    /**
     * downY is taken only on the first ACTION_DOWN after an ACTION_UP; touchReady blocks later
     * overwrites until the gesture ends.
     */
    float downY = 0;
    float upX = 0;
    float upY = 0;
    boolean touchReady = true;//可以触屏的
    List<String> stringList = new ArrayList<>();

    /**
     * Assigned at the very end of onCreate, so it is null while the earlier setup steps run.
     */
    public PlanListFragment.PageSwitching pageSwitching;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again below, so fragments saved by an earlier instance are not
        // restored on top of them.
        super.onCreate(null);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        // Orientation is locked, so the fixed pixel swipe threshold in dispatchTouchEvent always
        // measures along the same screen axis.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appContext = MyApplication.getContext();
        //初始化声音播放
        MySoundPool.getInstance();

        //保活管理
        keepLiveManager = new KeepLiveManager(appContext);
        // Started first so that getKeepLiveManager has a live instance for everything created
        // later.
        keepLiveManager.startMessengerService();

        // Created here with the application context; the quick-start receiver later calls
        // getInstance on it to speak prompts.
        TimeHelper.getInstance(getApplicationContext());
        // Uses the stored notification volume, or 1.0f when the preference has never been written.
        CountDownSetting.informVolume = SharedPreferencesUtils.getFloat(CountDownSetting.informTheVolume, 1.0f);

        // The handler must exist before customPlanManager and countDownManager, which both receive
        // it.
        uiHandler = new UIHandler(this);
        // Opens or creates the LitePal database before the DataSupport.findAll call further down
        // reads from it.
        LitePal.getDatabase();
        LogToFile.enabled = false;

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        TimeAssistantManager timeAssistantManager = new TimeAssistantManager();//时间助理管理类
        // Two custom actions delivered to timeSignalClock; onDestroy unregisters this receiver
        // unconditionally.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.KEEP_WAKE_UP");
        intentFilter.addAction("android.intent.action.TIME_SIGNAL_CLOCK");

        timeSignalClock = new TimeSignalClock();
        registerReceiver(timeSignalClock, intentFilter);

        // The time assistant is started only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            timeAssistantManager.init(getApplication());
        }

        // verifyAppSignature already swallows JAQException internally. The RuntimeException it
        // throws on a mismatch is not caught here, so creation stops.
        try {
            verifyAppSignature();
        } catch (JAQException e) {
            e.printStackTrace();
        }

        // Order matters: the plan manager gets the handler first and is then passed into the
        // countdown manager.
        customPlanManager = new CustomPlanManager(getApplicationContext());//个性化计划模式设置
        customPlanManager.setHandler(uiHandler);//传递到自定义计划模式显示的管理类里面
        countDownManager = new CountDownManager(appContext, uiHandler, customPlanManager);//倒计时列表管理类
        countDownManager.setHomeActivity(this);

        // Initial synchronous read on the main thread; the list is empty when the database has no
        // MtimerTask rows.
        timerTaskList.addAll(DataSupport.findAll(MtimerTask.class));//从数据库读入数据

       // Runs after countDownManager is built, because its background work calls
       // countDownManager.reload().
       new RefreshStatistics().execute();//广播，wakelock

        // Sets fragmentManager and adds page 0, so it must run before any page switch or callback.
        initPlanListFragment();//加载第一个fragment,初始化倒计时计划列表
        //显示底部工具栏
        initButtons();

        // The serviceTime event started here is closed by onEventEnd in onStop.
        StatService.start(this);
        StatService.onEventStart(this, "serviceTime", "使用倒计时时长");

        // Must always be registered, because onDestroy unregisters it without a null check.
        quickStartReceiver = new QuickStartBroadcastReceiver();
        IntentFilter quickStartFilter = new IntentFilter();
        quickStartFilter.addAction("android.intent.action.QUICK_START");
        registerReceiver(quickStartReceiver, quickStartFilter);

        requestPermissions();//请求权限


        //初始化页面切换回调
        pageSwitching = new PlanListFragment.PageSwitching() {
            @Override
            public void onCountdownSelected(MyCountdown countdown) {
                // Opens the detail page in its own transaction instead of through showPage. That
                // way setCountdown and refresh run on the fragment before it is shown, and for a
                // new fragment even before its add is committed.
                hideButtonBar();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                detailedFragment = (DetailedFragment) fragmentManager.findFragmentByTag("detailedftagment");
                if (detailedFragment == null) {
                    detailedFragment = new DetailedFragment();
                    transaction.add(R.id.centre_fragment, detailedFragment, "detailedftagment");
                }
                detailedFragment.setCountdown(countdown);
                transaction.show(detailedFragment);
                detailedFragment.refresh();
                // currentPage is set by hand because showPage is bypassed. hidePage(0) then sets
                // lastPage to 0, so Back from the detail page returns to the plan list. hidePage
                // commits its own transaction before this one.
                currentPage = 11;//当前页面变为11
                hidePage(0);

                transaction.commit();
            }

            @Override
            public void onPlanSelected(MtimerTask mtimerTask) {
                hideButtonBar();
                // showPage assigns editPageFragment synchronously, so setTask below always has an
                // instance, even though the add commits later.
                showPage(12);
                editPageFragment.setTask(mtimerTask);
                hidePage(0);
            }

            @Override
            public void onPlanAdded(boolean saved) {
                // Shows the list and hides the add page, leaving currentPage 0 and lastPage 13.
                switchPage(0, 13);

                if(saved){
                    // Appends the most recently saved row to the list fragment instead of
                    // reloading every plan.
                    MtimerTask task = DataSupport.findLast(MtimerTask.class);
                    planListFragment.addPlan(task);

                }else{
                    ToastUtils.showToast("添加失败", Toast.LENGTH_SHORT);
                }

            }
        };
    }

    /**
     * 获取KeepLiveManager
     * @return
     */
    public KeepLiveManager getKeepLiveManager(){
        // Returns the instance created in onCreate and throws instead of returning null.
        if(keepLiveManager!=null){
            return keepLiveManager;
        }
        else
            throw new RuntimeException("keepLiveManager has not been initialized");
    }

    public void hideInputView(View view) {
        // Hides the soft keyboard through the given view's window token, and only while the input
        // method reports itself active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public CountDownManager getCountDownManager() {
        // Lazy fallback that rebuilds the manager with the same handler and plan manager as
        // onCreate.
        if (countDownManager == null) {
            countDownManager = new CountDownManager(appContext, uiHandler, customPlanManager);
            countDownManager.setHomeActivity(this);
        }
        return countDownManager;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 1 acquires the wake lock and any other mode releases it. This does nothing until
        // the background task has created the lock.
        setWakeLockHeld(CountDownSetting.wakeLockMode);//根据设置持有或释放wakelock

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets go of the CPU lock while the activity is not in front; onResume acquires it again
        // when the mode is 1.
        if (wakeLock != null) {
            wakeLock.release();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the duration event opened in onCreate.
        StatService.onEventEnd(this, "serviceTime", "使用倒计时时长");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may still be null if RefreshStatistics has not registered it yet.
        if (liveBroadcastReceiver != null) unregisterReceiver(liveBroadcastReceiver);//后台任务注册后才有
        unregisterReceiver(quickStartReceiver);
        unregisterReceiver(timeSignalClock);
        MySoundPool.getInstance().release();//释放声音资源
        // Releases the lock and drops the reference, so nothing is left held after the activity
        // ends.
        releaseWakeLock();
    }


    private void acquireWakeLock() {
        // Creates the lock at most once; a second call with an existing lock, held or not, does
        // nothing. PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, tagged with this
        // class's name.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName()
            );
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        // Nulling the field lets a later acquireWakeLock create a new lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }



    /**
     * 从数据库重新读取计划列表并刷新界面
     */
    public void refreshTimerData() {
        // Reads the plans on a background thread and replaces timerTaskList on the main thread
        // when done.
        new RefreshCacheDataForTimerTask().execute();
    }


    public int getTimerTaskCount() {
        // Counts the cached list, not the database, so it lags until a reload has finished.
        return timerTaskList.size();
    }


    private void verifyAppSignature() throws JAQException {
        // Starts the security SDK before SecurityCipher is created from it.
        try {
            SecurityInit.Initialize(getApplicationContext()); //初始化

            ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
            ComponentName componentName = cinfo.topActivity;

            SecurityCipher securityCipher = new SecurityCipher(getApplicationContext());
            // Resolves the app label through its resource id, so the label in the current locale
            // is used.
            int resID = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).applicationInfo.labelRes;                    //获取app程序名字
            String appName = getApplication().getResources().getString(resID);

            String encryptString = "isPD6GZ39kau21En7uYgmdXXhEd+oFsNq7VBz85UFbHkGCM9giqyD/Gwt3ZcKNDsaRCpm226rU1Q1njOkqOLZekGIpZOjHKptFah+RncYNqwEZ9rwDGc+VDzhKRQcUBC";
            String decryptString = securityCipher.decryptString(encryptString, "<JAQ_CIPHER_KEY>");
            // Expected text is the package name, the label and every signature digest joined with
            // no separators; any difference throws.
            if (!decryptString.equals(componentName.getPackageName() + appName + getAppSignature(getApplication()))) {
                throw new RuntimeException();
            }
        } catch (JAQException e) {

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //获取多个签名的方法
    public static String getAppSignature(Context context) {
        // Joins one 32-character MD5 hex string per signing certificate in array order, so two
        // certificates give 64 characters. Returns null if the package cannot be found.
        PackageManager packageManager = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                sb.append(md5Hex(signature.toByteArray()));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //计算数据的MD5十六进制字符串
    public static String md5Hex(byte[] data) {
        // Each digest byte is masked to 0 to 255 and padded to two lowercase hex digits. A byte of
        // 0x0A gives "a", which becomes "0a", and -1 gives "ff". The result is an empty string if
        // MD5 is unavailable.
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] b = md.digest();
            for (int i = 0; i < b.length; i++) {
                if (Integer.toHexString(0xFF & b[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & b[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & b[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public List<MtimerTask> getTimerTasks() {
        // Returns the live cached list rather than a copy, so callers see later reloads and
        // clears.
        return timerTaskList;
    }

    /**
     * 显示倒计时计划列表
     */
    private void initPlanListFragment() {
        // Adds page 0 under the tag "listfragment", the tag every later page-0 lookup uses.
        planListFragment = new PlanListFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.centre_fragment, planListFragment, "listfragment");
        transaction.commit();
    }


    private void initButtons() {
        // All four tab buttons report to onClick, which maps their ids to page numbers.
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btns);
        Button btnPlanList = (Button) findViewById(R.id.btn_home_page_planlist);
        Button btnSetting = (Button) findViewById(R.id.btn_home_page_setting);
        Button btnAnalysis = (Button) findViewById(R.id.btn_home_page_statistics);
        Button btnDemo = (Button) findViewById(R.id.btn_home_page_demos);
        btnPlanList.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnAnalysis.setOnClickListener(this);
        btnDemo.setOnClickListener(this);
        currentPage = 0;//fist is planlist fragment
    }

    public void backToPlanFromDetail() {
        // Afterwards currentPage is 0 and lastPage is 11.
        showButtonBar();
        showPage(0);
        hidePage(11);//hide detail
    }

    public void backToPlanFromEdit() {
        showButtonBar();
        showPage(0);
        hidePage(12);//hide edit
    }

    /**
     * 切换活动界面
     * 注意改变前的状态
     * PlanList     0
     * Countdown    11
     * EditCountdown 12
     * Statistics   1
     * Setting      2
     * Demo          10
     */

    @Override
    public void onClick(View v) {
        // lastPage is saved before currentPage changes. Tapping the tab already shown returns
        // early with both values equal, so no transaction runs.
        int btnID = v.getId();
        lastPage = currentPage;
        switch (btnID) {
            case R.id.btn_home_page_planlist:
                currentPage = 0;

                if (lastPage == currentPage) return;
                break;
            case R.id.btn_home_page_statistics:
                currentPage = 1;

                if (lastPage == currentPage) return;
                break;
            case R.id.btn_home_page_setting:
                currentPage = 2;

                if (lastPage == currentPage) return;
                break;
            case R.id.btn_home_page_demos:
                currentPage = 10;
                if (lastPage == currentPage) return;
                break;
        }

        // Hides first, then shows; hidePage sets lastPage to the hidden page and showPage sets
        // currentPage to the new one.
        hidePage(lastPage);
        showPage(currentPage);
    }

    private void hidePage(int page) {

        // Fields are looked up again by tag because the cached ones may be stale. A missing
        // fragment or an unknown page number still commits an empty transaction, and lastPage is
        // recorded either way.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (page) {
            case 0://倒计时计划列表
                planListFragment = (PlanListFragment) fragmentManager.findFragmentByTag("listfragment");
                if (planListFragment != null) {
                    transaction.hide(planListFragment);
                }
                break;
            case 1://数据分析
                statisticsFragment = (StatisticsFragment) fragmentManager.findFragmentByTag("statisticalfragment");
                if (statisticsFragment != null) {
                    transaction.hide(statisticsFragment);
                }
                break;
            case 2://倒计时设置总界面
                settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("setfragment");
                if (settingFragment != null) {
                    transaction.hide(settingFragment);
                }
                break;
            case 3://倒计时设置选项列表
                settingListFragment = (SettingListFragment) fragmentManager.findFragmentByTag("settinglistfragment");
                if (settingListFragment != null) {
                    transaction.hide(settingListFragment);
                }
                break;
            case 4://计划默认设置
                newPlanSettingFragment = (NewPlanSettingFragment) fragmentManager.findFragmentByTag("newplansettingfragment");
                if (newPlanSettingFragment != null) {
                    transaction.hide(newPlanSettingFragment);
                }
                break;
            case 5://播放控制设置
                playbackControlSettingFragment = (PlaybackControlSettingFragment) fragmentManager.findFragmentByTag("playbackcontrolsettingfragment");
                if (playbackControlSettingFragment != null) {
                    transaction.hide(playbackControlSettingFragment);
                }
                break;
            case 6:
                notificationSettingFragment = (NotificationSettingFragment) fragmentManager.findFragmentByTag("notificationsettingfragment");
                if (notificationSettingFragment != null) {
                    transaction.hide(notificationSettingFragment);
                }
                break;
            case 7:
                aboutUsFragment = (AboutUs) fragmentManager.findFragmentByTag("aboutus");
                if (aboutUsFragment != null) {
                    transaction.hide(aboutUsFragment);
                }
                break;
            case 8:
                languageSettingFragment = (LanguageSettingFragment) fragmentManager.findFragmentByTag("languagesettingfragment");
                if (languageSettingFragment != null) {
                    transaction.hide(languageSettingFragment);
                }
                break;
            case 9:
                timeAssistantFragment = (TimeAssistantFragment) fragmentManager.findFragmentByTag("timeassistantfragment");
                if (timeAssistantFragment != null) {
                    transaction.hide(timeAssistantFragment);
                }
                break;
            case 10:
                demoFragment = (DemoFragment) fragmentManager.findFragmentByTag("demofragment");
                if (demoFragment != null) {
                    transaction.hide(demoFragment);
                }
                break;
            case 11:
                // The tag "detailedftagment" is spelled this way in all three places and must stay
                // identical for the lookups to match.
                detailedFragment = (DetailedFragment) fragmentManager.findFragmentByTag("detailedftagment");
                if (detailedFragment != null) {
                    transaction.hide(detailedFragment);
                }
                break;
            case 12:
                editPageFragment = (EditPageFragment) fragmentManager.findFragmentByTag("editpagefragment");
                if (editPageFragment != null) {
                    transaction.hide(editPageFragment);
                }
                break;
            case 13:
                addPageFragment = (AddPageFragment) fragmentManager.findFragmentByTag("addpagefragment");
                if (addPageFragment != null) {
                    transaction.hide(addPageFragment);
                }
                break;
        }
        transaction.commit();
        this.lastPage = page;
    }

    private void showPage(int page) {
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();

        // The bar is shown for pages 0, 1, 2 and 10 and hidden for every other page, giving sub
        // pages the full height.
        if(page !=10) {
            switch (page) {
                case 0:
                    showButtonBar();
                    break;
                case 1:
                    showButtonBar();
                    break;
                case 2:
                    showButtonBar();
                    break;
                default:
                    hideButtonBar();
                    break;
            }
        } else {
            showButtonBar();
        }



        // Each page is created and added on its first show and reused afterwards.
        switch (page) {
            case 0:
                planListFragment = (PlanListFragment) fragmentManager.findFragmentByTag("listfragment");
                if (planListFragment == null) {
                    planListFragment = new PlanListFragment();
                    transaction.add(R.id.centre_fragment, planListFragment, "listfragment");
                }
                transaction.show(planListFragment);
                break;
            case 1:
                statisticsFragment = (StatisticsFragment) fragmentManager.findFragmentByTag("statisticalfragment");
                if (statisticsFragment == null) {
                    statisticsFragment = new StatisticsFragment();
                    transaction.add(R.id.centre_fragment, statisticsFragment, "statisticalfragment");
                } else {
                    // Only a reused statistics fragment is refreshed here; one just added is not.
                    statisticsFragment.refreshData();
                }

                transaction.show(statisticsFragment);
                break;
            case 2:
                settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("setfragment");
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.centre_fragment, settingFragment, "setfragment");
                }
                transaction.show(settingFragment);
                break;
            case 3:
                settingListFragment = (SettingListFragment) fragmentManager.findFragmentByTag("settinglistfragment");
                if (settingListFragment == null) {
                    settingListFragment = new SettingListFragment();
                    transaction.add(R.id.centre_fragment, settingListFragment, "settinglistfragment");
                }
                transaction.show(settingListFragment);
                break;
            case 4:
                newPlanSettingFragment = (NewPlanSettingFragment) fragmentManager.findFragmentByTag("newplansettingfragment");
                if (newPlanSettingFragment == null) {
                    newPlanSettingFragment = new NewPlanSettingFragment();
                    transaction.add(R.id.centre_fragment, newPlanSettingFragment, "newplansettingfragment");
                }
                transaction.show(newPlanSettingFragment);
                break;
            case 5:
                playbackControlSettingFragment = (PlaybackControlSettingFragment) fragmentManager.findFragmentByTag("playbackcontrolsettingfragment");
                if (playbackControlSettingFragment == null) {
                    playbackControlSettingFragment = new PlaybackControlSettingFragment();
                    transaction.add(R.id.centre_fragment, playbackControlSettingFragment, "playbackcontrolsettingfragment");
                }
                transaction.show(playbackControlSettingFragment);
                break;
            case 6:
                notificationSettingFragment = (NotificationSettingFragment) fragmentManager.findFragmentByTag("notificationsettingfragment");
                if (notificationSettingFragment == null) {
                    notificationSettingFragment = new NotificationSettingFragment();
                    transaction.add(R.id.centre_fragment, notificationSettingFragment, "notificationsettingfragment");
                }
                transaction.show(notificationSettingFragment);
                break;
            case 7:
                aboutUsFragment = (AboutUs) fragmentManager.findFragmentByTag("aboutus");
                if (aboutUsFragment == null) {
                    aboutUsFragment = new AboutUs();
                    transaction.add(R.id.centre_fragment, aboutUsFragment, "aboutus");
                }
                transaction.show(aboutUsFragment);
                break;
            case 8:
                languageSettingFragment = (LanguageSettingFragment) fragmentManager.findFragmentByTag("languagesettingfragment");
                if (languageSettingFragment == null) {
                    languageSettingFragment = new LanguageSettingFragment();
                    transaction.add(R.id.centre_fragment, languageSettingFragment, "languagesettingfragment");
                }
                transaction.show(languageSettingFragment);
                break;
            case 9:
                timeAssistantFragment = (TimeAssistantFragment) fragmentManager.findFragmentByTag("timeassistantfragment");
                if (timeAssistantFragment == null) {
                    timeAssistantFragment = new TimeAssistantFragment();
                    transaction.add(R.id.centre_fragment, timeAssistantFragment, "timeassistantfragment");
                }
                transaction.show(timeAssistantFragment);
                break;
            case 10:
                demoFragment = (DemoFragment) fragmentManager.findFragmentByTag("demofragment");
                if (demoFragment == null) {
                    demoFragment = new DemoFragment();
                    transaction.add(R.id.centre_fragment, demoFragment, "demofragment");
                }
                transaction.show(demoFragment);
                break;
            case 11:
                detailedFragment = (DetailedFragment) fragmentManager.findFragmentByTag("detailedftagment");
                if (detailedFragment == null) {
                    detailedFragment = new DetailedFragment();
                    transaction.add(R.id.centre_fragment, detailedFragment, "detailedftagment");
                }
                transaction.show(detailedFragment);
                break;
            case 12:
                editPageFragment = (EditPageFragment) fragmentManager.findFragmentByTag("editpagefragment");
                if (editPageFragment == null) {
                    editPageFragment = new EditPageFragment();
                    transaction.add(R.id.centre_fragment, editPageFragment, "editpagefragment");
                }
                transaction.show(editPageFragment);
                break;
            case 13:
                addPageFragment = (AddPageFragment) fragmentManager.findFragmentByTag("addpagefragment");
                if (addPageFragment == null) {
                    addPageFragment = new AddPageFragment();
                    transaction.add(R.id.centre_fragment, addPageFragment, "addpagefragment");
                }
                transaction.show(addPageFragment);
                break;
        }
        // commit is asynchronous, but the fragment fields and currentPage are set at once, so
        // callers can use them straight away.
        transaction.commit();
        this.currentPage = page;
    }

    public void switchPage(int newPage, int oldPage) {
        // Showing before hiding leaves currentPage equal to newPage and lastPage equal to oldPage;
        // switchPage(0, 13) gives 0 and 13.
        showPage(newPage);
        hidePage(oldPage);
    }



    /**
     * 菜单、返回键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here alone: the default would track it and finish on key up.
        if (keyCode != KeyEvent.KEYCODE_BACK) super.onKeyDown(keyCode, event);
        // On the top pages 0, 2 and 10, Back moves the task to the background instead of finishing
        // this activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            switch (currentPage){
                case 0:
                case 2: //Setting
                case 10:
                    moveTaskToBack(false); //退到后台
                    return true;
                case 1: //Statistics
                    // While statistics is in its edit view, Back returns to its list instead of
                    // leaving.
                    if(statisticsFragment.isEditing){
                        statisticsFragment.backToList();
                        return false;
                    }
                    moveTaskToBack(false);
                    return true;
                default:
                    // Sub pages go back to lastPage. From settings sub page 3 with lastPage 2 this
                    // shows 2 and hides 3, after which lastPage is 3.
                    switchPage(lastPage,currentPage);
                    return false;
            }
        }
        // Keys other than Back are passed to super above and then reported as handled.
        return true;
    }




    /**
     * Returns the handler built in onCreate, or null before that.
     */
    public Handler getUiHandler() {
        if (uiHandler != null) {
            return uiHandler;
        }
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean skip = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                if (touchReady) {
                    downY = ev.getRawY();
                    touchReady = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getRawX();
                upY = ev.getRawY();
                touchReady = true;//允许操作

                //上下滑动调整时间
                if (currentPage == 12) {//edittimer
                    // Finger moved up: downY 900 and upY 700 differ by 200, which is at least 150,
                    // so the values increase. A 120-pixel move falls through to normal dispatch.
                    if (downY - upY >= 150) {//增加
                        if (editPageFragment.isHourViewAccessible()) {
                            editPageFragment.increaseHour();
                        }
                        if (editPageFragment.isMinViewAccessible()) {
                            editPageFragment.increaseMinute();
                        }
                        skip = true;
                        break;
                    }
                    // Finger moved down by 150 pixels or more decreases the accessible fields.
                    if (upY - downY >= 150) {
                        if (editPageFragment.isHourViewAccessible()) {
                            editPageFragment.decreaseHour();
                        }
                        //修改分钟
                        if (editPageFragment.isMinViewAccessible()) {
                            editPageFragment.decreaseMinute();
                        }
                        skip = true;
                        break;
                    }
                } else if (currentPage == 13) {//just addtimer
                    if (downY - upY >= 150) {
                        //修改小时
                        if (addPageFragment.isHourViewAccessible()) {
                            addPageFragment.increaseHour();
                        }
                        //修改分钟
                        if (addPageFragment.isMinViewAccessible()) {
                            addPageFragment.increaseMinute();
                        }

                        skip = true;
                        break;
                    }
                    if (upY - downY >= 150) {
                        //修改小时
                        if (addPageFragment.isHourViewAccessible()) {
                            addPageFragment.decreaseHour();
                        }
                        //修改分钟
                        if (addPageFragment.isMinViewAccessible()) {
                            addPageFragment.decreaseMinute();
                        }
                        skip = true;
                        break;
                    }
                }
            // A short or horizontal ACTION_UP falls through to here and is dispatched normally.
            default:
                break;
        }
        if (skip) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Consumes every touch on any view this listener is attached to.
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    private void requestPermissions() {
        // The rationale text is shown with the request; granted results need no action, since
        // onPermissionsGranted is empty.
        EasyPermissions.requestPermissions(this, "为保证倒计时能在后台正常运行，接下来需要对app权限惊醒申请", REQUEST_CODE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.VIBRATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,Manifest.permission.DISABLE_KEYGUARD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void showButtonBar(){
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public void hideButtonBar(){
        // GONE rather than INVISIBLE, so the fragment container can take the space freed by the
        // bar.
        buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);

    }


    /**
     * Writes five editable fields onto the stored row on a plain thread. The list item is
     * refreshed at once, without waiting for the save to finish.
     */
    public void updateTimerTask(MtimerTask timerTask){
        //在后台线程中把修改保存到数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads the row fresh by id so only these five columns are overwritten; other
                // stored columns keep their database values.
                MtimerTask task = DataSupport.find(MtimerTask.class, timerTask.get_Id());
                task.setTimerTaskDefaultNum(timerTask.getTimerTaskDefaultNum());
                task.setRemindMode(timerTask.getRemindMode());
                task.setAddorReducemin(timerTask.getAddorReducemin());
                task.setTimerTaskName(timerTask.getTimerTaskName());
                task.setTimerTaskTime(timerTask.getTimerTaskTime());
                task.save();
            }
        }).start();
        //刷新界面
        if (planListFragment != null) {
            planListFragment.refreshSelectedItem();
        }
    }

    public void setWakeLockHeld(int wakeLockMode) {
        // Does nothing until the background task has created the lock. The lock is not reference
        // counted, so one release frees it however many acquires came before.
        if (wakeLock == null) {
            return;
        } else {
            switch (wakeLockMode) {
                case 1:
                    wakeLock.acquire();
                    break;
                default:
                    wakeLock.release();
                    break;
            }
        }
    }

    public void startTimer(int position) {
        // position indexes the plan list fragment; these helpers do nothing, or return null, while
        // that fragment is absent.
        if (planListFragment != null) {
            planListFragment.startCountdownAt(position);
        }
    }

    public void pauseTimer(int position) {
        if (planListFragment != null) {
            planListFragment.pauseCountdownAt(position);
        }
    }

    public void resumeTimer(int position) {
        if (planListFragment != null) {
            planListFragment.resumeCountdownAt(position);
        }
    }

    public MyCountdown getCountdown(int position) {
        if (planListFragment != null) {
            return planListFragment.getCountdown(position);
        }
        return null;
    }

    public void closeTimer(int position) {
        if (planListFragment != null) {
            planListFragment.stopCountdownAt(position);
        }
    }

    /**
     * Registered in onCreate for the QUICK_START action and unregistered in onDestroy.
     */
    QuickStartBroadcastReceiver quickStartReceiver;

    /**
     * Runs on the main thread and uses the activity's cached plan list and timer helpers to
     * control one countdown from key broadcasts.
     */
    public class QuickStartBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reads the switch through the util package's preference helper, not the widget one;
            // the default 0 ignores every broadcast until the switch is stored.
            int switchState = net.evnotec.countdown.util.SharedPreferencesUtils.getIntPreference(context,"begin_quick_start",0);
            if(switchState==0)return;

            int size = timerTaskList.size();
            if(size == 0){
                ToastUtils.showToast("当前计列表中无倒计时选项，请添加后重试", Toast.LENGTH_LONG);
                return;
            }

            // Position of the countdown to control, 0 by default.
            int whichCountdown = net.evnotec.countdown.util.SharedPreferencesUtils.getIntPreference(appContext, CountDownSetting.quickStartWhich, 0);
            if (intent != null) {
                // When no key extra is present the code is 0, which is not volume up and takes the
                // close path.
                int key = intent.getIntExtra(Intent.EXTRA_KEY_EVENT, 0);
                MyCountdown countdown = getCountdown(whichCountdown);
                if (countdown == null) {
                    ToastUtils.showToast("倒计时不存在", Toast.LENGTH_LONG);
                    return;
                }
                // State 0 starts the countdown, 1 pauses it and 2 resumes it. Other states change
                // nothing, but volumeKeyHandled is still set.
                int state = countdown.getState();
                if (key == KeyEvent.KEYCODE_VOLUME_UP) {
                    //音量上键：开始、暂停或恢复倒计时
                    switch (state) {
                        case 0:
                            startTimer(whichCountdown);
                            lastQuickAction = 1;
                            break;
                        case 1:
                            pauseTimer(whichCountdown);
                            try {
                                TimeHelper.getInstance(getApplicationContext()).speak("倒计时已暂停");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            resumeTimer(whichCountdown);
                            try {
                                TimeHelper.getInstance(getApplicationContext()).speak("倒计时恢复");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    volumeKeyHandled = true;
                } else {
                    //其他按键：再次确认后关闭计时器
                    if (PlanListFragment.currentPosition <= 0){
                        return;
                    }
                    // Two-step close: the first press sets the flag, speaks a prompt and schedules
                    // a reset after 5000 ms. Presses at 0 s and 3 s close the countdown; at 0 s
                    // and 6 s the second press only starts a new wait.
                    if (!closeConfirmPending) {
                        closeConfirmPending = true;
                        try {
                            TimeHelper.getInstance(getApplicationContext()).speak("请长按再次确认关闭倒计时");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeConfirmPending = false;
                                }
                            }, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        closeTimer(whichCountdown);
                        closeConfirmPending = false;
                        volumeKeyHandled = false;
                    }
                }
            }

        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep a finished activity alive.
     * Messages 1 to 7 open settings sub pages from page 2, mapping 1→3, 2→4, 3→5, 4→6, 5→8, 6→7
     * and 7→9. Messages 8 and 9 reload the countdown data.
     */
    private static class UIHandler extends Handler {
        private WeakReference<HomeActivity> activityRef;

        public UIHandler(HomeActivity homeActivity) {
            activityRef = new WeakReference<HomeActivity>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity homeActivity = activityRef.get();
            if (homeActivity == null) {
                return;
            }
            // Set for every message; only message 8 clears it again.
            homeActivity.refreshing = true;
            switch (msg.what) {
                case 1:
                    // Showing before hiding page 2 leaves lastPage at 2, so Back returns to the
                    // settings page.
                    homeActivity.showPage(3);
                    homeActivity.hidePage(2);
                    break;
                case 2:
                    homeActivity.showPage(4);
                    homeActivity.hidePage(2);
                    break;
                case 3:
                    homeActivity.showPage(5);
                    homeActivity.hidePage(2);
                    break;
                case 4:
                    homeActivity.showPage(6);
                    homeActivity.hidePage(2);
                    break;
                case 5:
                    homeActivity.showPage(8);
                    homeActivity.hidePage(2);
                    break;
                case 6:
                    homeActivity.showPage(7);
                    homeActivity.hidePage(2);
                    break;
                case 7:
                    homeActivity.showPage(9);
                    homeActivity.hidePage(2);
                    break;
                case 8: {
                    //更新计划列表ｄａｔａｃａｃｈｅ，注意次序
                    homeActivity.countDownManager.reload();
                    // Statistics is refreshed only if that page has been opened at least once.
                    if (homeActivity.statisticsFragment != null) {
                        homeActivity.statisticsFragment.refreshData();
                    }

                    homeActivity.refreshing = false;
                    break;
                }
                case 9: {
                    //更新计划列表ｄａｔａｃａｃｈｅ，注意次序
                    homeActivity.countDownManager.reload();
                    if (homeActivity.statisticsFragment != null) {
                        homeActivity.statisticsFragment.refreshData();
                    }

                    break;
                }
            }
        }

    }


    /**
     * Raw AsyncTask: the query runs on a worker thread and the list swap runs on the main thread.
     */
    class RefreshCacheDataForTimerTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The list is read on the main thread, so it is changed only here.
            timerTaskList.clear();
            // The result is the list returned by findAll in doInBackground.
            timerTaskList.addAll((List<MtimerTask>) o);
            if (planListFragment != null) {
                planListFragment.refreshAdapter();
            }
            // This toast appears after every reload started through refreshTimerData.
            Toast.makeText(appContext, "添加成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return DataSupport.findAll(MtimerTask.class);//读入数据库
        }
    }

    /**
     * 1、获取全局WakeLock
     * ２、注册保活广播接收器并启动DeskService
     */
    class RefreshStatistics extends AsyncTask{
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected Object doInBackground(Object[] params) {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            acquireWakeLock();//获取wakelock保持CPU运行
            // Applied after acquire, so repeated acquire calls from setWakeLockHeld never stack up
            // and one release always frees the lock.
            wakeLock.setReferenceCounted(false);
            liveBroadcastReceiver = new LiveBroadcastReceiver(HomeActivity.this);//保活广播接收器，保持后台运行
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered from this worker thread, but onReceive is still delivered on the main
            // thread because no handler is given.
            registerReceiver(liveBroadcastReceiver, filter);


            Intent deskIntent = new Intent(HomeActivity.this,DeskService.class);
            deskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // DeskService is started with empty remark and target extras.
            deskIntent.putExtra("remark", "");
            deskIntent.putExtra("target","");
            startService(deskIntent);

            // Remind model is read from preferences, defaulting to 2, before the reload below,
            // which comes last.
            CountDownSetting.remindModel = SharedPreferencesUtils.getInt(CountDownSetting.remindModelKey, 2);

            countDownManager.reload();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
