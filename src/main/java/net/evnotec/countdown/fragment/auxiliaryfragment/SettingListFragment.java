/*
 * Manages timing records: switches for playing remarks, a local backup and restore of Statistics
 * rows, and clearing those rows. onActivityCreated creates uiHandler, hands it to a new
 * LocalPreservationManager and binds the views, and onResume then reads both remark switches from
 * preferences. Backup and restore each run on their own thread, started from a confirmation
 * dialog. Backup turns all Statistics rows into JSON and writes it out, while restore loads the
 * saved list, replaces the table and notifies HomeActivity's handler. uiHandler turns result codes
 * 1-5 into toasts.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.planhelp.Statistics;
import net.evnotec.countdown.util.utils.LocalPreservationManager;
import net.evnotec.countdown.util.utils.ToastUtils;
import net.evnotec.countdown.util.widget.LSettingItem;
import net.evnotec.countdown.util.widget.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.SaveCallback;

/**
 * 文件描述  管理计时选项
 * 播放结束时播放末尾备注
 * 停止计时时播放计时备注
 *
 * 本地备份 /从备份本地中恢复
 *
 * 清空记录
 *
 */

public class SettingListFragment extends BaseFragment {
    /**
     * Host activity, cast once in onActivityCreated; used for view lookups, as the dialog context
     * and, from Recover's callback, for its UI handler.
     */
    private HomeActivity homeActivity;

    /*本地备份，恢复*/
    private LocalPreservationManager localPreservationManager;
    private UIHandler uiHandler;
    private Button localBackupButton, recoveryButton, clearRecordButton;
    private LSettingItem remarkEndItem, remarkStopItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = ((HomeActivity) getActivity());
        // uiHandler must exist before the manager is built, because the manager receives it in its
        // constructor.
        uiHandler = new UIHandler(this);
        localPreservationManager=new LocalPreservationManager(uiHandler);
        bindButtons();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_frament_setrecord, container, false);
    }

    @Override
    public void onResume() {
        // Each switch state is read with the item's own key and defaults to 0 when nothing is
        // stored; remarkEndItem and remarkStopItem are non-null here only because
        // onActivityCreated, which calls bindButtons, runs before onResume.
        super.onResume();
        //从本地读取是否有播放末尾备注属性
        int remarkEndState = SharedPreferencesUtils.getInt(remarkEndItem.getItemKey(), 0);
        //从本地读取是否有播放备注属性
        int remarkStopState=SharedPreferencesUtils.getInt(remarkStopItem.getItemKey(),0);
        remarkEndItem.setSwitch(remarkEndState);
        remarkStopItem.setSwitch(remarkStopState);

    }

    /**
     * All views are looked up through the activity, so this must run after the fragment's layout
     * is inflated; each button only opens a confirmation dialog, and the work happens on its
     * positive button.
     */
    private void bindButtons() {
        //备注
        remarkEndItem = (LSettingItem) homeActivity.findViewById(R.id.ls_automatic_opening_remark_end);
        remarkStopItem=(LSettingItem)homeActivity.findViewById(R.id.ls_automatic_opening_remark_stop);
        recoveryButton = (Button) homeActivity.findViewById(R.id.recovery_local_drive_button);
        localBackupButton = (Button) homeActivity.findViewById(R.id.local_backup_button);
        clearRecordButton = (Button) homeActivity.findViewById(R.id.clear_staticRecord_button);
        localBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackUpDialog();
            }
        });
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoverDialog();
            }
        });
        clearRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearStatisticsDialog();
            }
        });
    }

    private void showClearStatisticsDialog() {
        final AlertDialog.Builder boxDialog = new AlertDialog.Builder(homeActivity);
        boxDialog.create();
        // Confirming deletes every Statistics row on the main thread, with no undo and no result
        // message; cancelling only dismisses the dialog.
        boxDialog.setTitle("清空统计数据").setMessage(R.string.is_clear_now).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空数据库
                        DataSupport.deleteAll(Statistics.class);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /*显示备份、恢复的结果*/
    private static class UIHandler extends Handler {
        /**
         * A static nested class that holds the fragment only weakly, so queued messages don't keep
         * it alive; handleMessage drops a message once the reference has been cleared.
         */
        private WeakReference<SettingListFragment> fragmentRef;

        public UIHandler(SettingListFragment fragment) {
            this.fragmentRef = new WeakReference<SettingListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Codes 1 and 2 report restore and backup success, 3 a failed backup, 4 a failed
            // restore and 5 a missing backup file; any other code, such as 9, shows nothing.
            switch (msg.what){
                case 5:
                    ToastUtils.showToast("本地备份文件未能找到",Toast.LENGTH_LONG);
                    break;
                case 4:
                    ToastUtils.showToast("恢复失败",Toast.LENGTH_LONG);
                    break;
                case 3:
                    ToastUtils.showToast("备份失败，请重新备份",Toast.LENGTH_LONG);
                    break;
                case 2:
                    ToastUtils.showToast("备份成功",Toast.LENGTH_LONG);
                    break;
                case 1:
                    ToastUtils.showToast("恢复成功",Toast.LENGTH_LONG);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    void showBackUpDialog() {
        final AlertDialog.Builder boxDialog = new AlertDialog.Builder(homeActivity);
        boxDialog.create();
        boxDialog.setTitle("本地数据备份").setMessage(R.string.backUpAlert).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MyApplication.getContext(), "数据备份中，请勿进行其他任何操作", Toast.LENGTH_SHORT).show();
                        // The database read and the file write happen in BackupThread, off the
                        // main thread, so this dialog callback returns at once.
                        BackupThread backUps = new BackupThread();
                        backUps.start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    void showRecoverDialog() {
        final AlertDialog.Builder boxDialog = new AlertDialog.Builder(homeActivity);
        boxDialog.create();
        boxDialog.setTitle("本地数据恢复").setMessage(R.string.is_recovery_local_drive).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MyApplication.getContext(), "数据恢复中，请勿进行其他任何操作", Toast.LENGTH_SHORT).show();
                        // Restore also runs on its own thread because it reads the file and clears
                        // the table before saving.
                        Recover recover=new Recover();
                        recover.start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /*子线程*/
    private class BackupThread extends Thread {
        public BackupThread() {
        }

        @Override
        public void run() {
            super.run();
            // Reads every Statistics row on this worker thread, turns the list into JSON and
            // passes it to writeToFile with false as the second argument.
            String json = localPreservationManager.toJson(DataSupport.findAll(Statistics.class));
            localPreservationManager.writeToFile(json, false);
        }
    }
    private class Recover extends Thread {
        public Recover() {
        }

        @Override
        public void run() {
            super.run();
            // The table is emptied only once the backup has been read. A missing file (null) or
            // one that fails to load leaves the table as it was.
            try {
                List commonEntityList = localPreservationManager.loadStatistics(getContext());
                if (commonEntityList == null) return;
                DataSupport.deleteAll(Statistics.class);
                // saveAllAsync returns at once; onFinish sends code 9 to HomeActivity's handler
                // whether or not success is true, so that handler, not uiHandler, hears about the
                // restore.
                DataSupport.saveAllAsync(commonEntityList).listen(new SaveCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        Message msg = Message.obtain();
                        msg.what = 9;
                        homeActivity.getUiHandler().sendMessage(msg);
                    }
                });
            } catch (IOException e) {
                // On this path no message is sent to either handler; the exception is only logged.
                e.printStackTrace();
            }

        }
    }
}
