/*
 * Shows a fixed six-entry settings menu in a ListView and turns each tap into a message sent to
 * HomeActivity's UI handler. The handler is fetched in onActivityCreated together with building
 * the menu, so taps are ignored until then. The adapter reports the tapped row to menuListener,
 * which passes the position to sendMenuMessage to pick the message code.
 */
package net.evnotec.countdown.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.adapter.SettingMenuAdapter;

/**
 * 功能: 设定模块的功能实现
 */
public class SettingFragment extends BaseFragment {
    private ListView listView;
    private HomeActivity homeActivity;
    private Handler handler;
    private SettingMenuAdapter menuAdapter;
    private List<PlanListFragment.Item> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        initMenu();

    }

    private void initMenu() {
        // The handler is cached here; sendMenuMessage depends on this having run.
        handler = homeActivity.getUiHandler();
        List<String> list = new ArrayList<>();
        list.add("报时助手");
        list.add("记录设置");
        list.add("新计划设置");
        list.add("播放控制");
        list.add("通知设置");
        list.add("关于我们");
        listView = (ListView) homeActivity.findViewById(R.id.lv_Seeting_fragment);
        // The adapter gets the listener and reports the tapped row's index through
        // onMenuItemSelected.
        menuAdapter = new SettingMenuAdapter(list, menuListener);
        listView.setAdapter(menuAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_fragment_setting, container, false);
    }

    private MenuitemListen menuListener = new MenuitemListen() {
        @Override
        public void onMenuItemSelected(int position) {
            sendMenuMessage(position);
        }
    };

    public interface MenuitemListen {
        void onMenuItemSelected(int position);
    }

    public void sendMenuMessage(int position) {
        // Guards against a tap before initMenu has set the handler.
        if (handler == null) {
            return;
        }
        Message message = Message.obtain();

        // Positions 1 to 4 keep their number as the code, 0 maps to 7 and 5 maps to 6; any other
        // position sends a message with what left at 0.
        if (position != 7) {
            switch (position) {
                case 0:message.what = 7;
                    break;
                case 1:message.what = 1;
                    break;
                case 2:message.what = 2;
                    break;
                case 3:message.what = 3;
                    break;
                case 4:message.what = 4;
                    break;
                case 5:message.what = 6;
                    break;
            }
        }
        // The message is posted to the activity's handler, which performs the page switch for that
        // code.
        handler.sendMessage(message);
    }

    public class SetItem {
    }
}
