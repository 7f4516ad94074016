/*
 * Builds a settings screen with two switch items. The first switch turns a time-assistant feature
 * on or off through TimeAssistantManager. The second switch sets all 25 slot items, from
 * _9OfTheClock through _21OfTheClock, on or off together. onCreate keeps the host activity and
 * creates the manager. onActivityCreated then finds every item through that activity, builds the
 * slot array and attaches both listeners, in that order. onCreateView only inflates the layout
 * that holds those items.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evnotec.countdown.R;
import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.BaseFragment;
import net.evnotec.countdown.util.MyApplication;
import net.evnotec.countdown.util.utils.TimeAssistantManager;
import net.evnotec.countdown.util.widget.LSettingItem;

public class TimeAssistantFragment extends BaseFragment {
    /**
     * Holds the same 25 items as the single fields below, in field order. It stays null until
     * bindTimeItems runs inside onActivityCreated, and both bulk loops depend on it being filled.
     */
    private LSettingItem[] timeItems;
    private LSettingItem timeItem9;
    private LSettingItem timeItem9Half;
    private LSettingItem timeItem10;
    private LSettingItem timeItem10Half;
    private LSettingItem timeItem11;
    private LSettingItem timeItem11Half;
    private LSettingItem timeItem12;
    private LSettingItem timeItem12Half;
    private LSettingItem timeItem13;
    private LSettingItem timeItem13Half;
    private LSettingItem timeItem14;
    private LSettingItem timeItem14Half;
    private LSettingItem timeItem15;
    private LSettingItem timeItem15Half;
    private LSettingItem timeItem16;
    private LSettingItem timeItem16Half;
    private LSettingItem timeItem17;
    private LSettingItem timeItem17Half;
    private LSettingItem timeItem18;
    private LSettingItem timeItem18Half;
    private LSettingItem timeItem19;
    private LSettingItem timeItem19Half;
    private LSettingItem timeItem20;
    private LSettingItem timeItem20Half;
    private LSettingItem timeItem21;
    private LSettingItem activationHelpItem;
    private LSettingItem timeHelpWorkItem;
    /**
     * Set once in onCreate. The cast assumes the fragment is only ever hosted by HomeActivity; any
     * other host throws ClassCastException.
     */
    private HomeActivity homeActivity;
    /**
     * Each fragment instance creates its own manager, and both switch callbacks use it.
     */
    private TimeAssistantManager assistantManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        homeActivity = (HomeActivity) getActivity();
        assistantManager = new TimeAssistantManager();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups go through the activity's view tree rather than the fragment's view. This works
        // because the layout from onCreateView is already attached when onActivityCreated runs.
        // The ids must be unique within the whole activity.
        activationHelpItem = homeActivity.findViewById(R.id.activation_time_help);
        timeHelpWorkItem = homeActivity.findViewById(R.id.time_help_work);
        // Binding must come before the listeners, since the second switch's callback walks
        // timeItems.
        bindTimeItems();
        activationHelpItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onSwitchChanged(boolean isChecked) {
                // The application context is passed here rather than the activity.
                if (isChecked == true) {
                    assistantManager.enable(MyApplication.getContext());
                } else {
                    assistantManager.disable(MyApplication.getContext());
                }
            }
        });
        // This switch never calls the manager; it only sets every slot item.
        timeHelpWorkItem.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void onSwitchChanged(boolean isChecked) {
                if (isChecked == true) {
                    enableAllTimeItems();
                } else {
                    disableAllTimeItems();
                }
            }
        });
    }

    /**
     * Calls setSwitch(1) on each slot in array order, 25 calls in all. Every entry must be
     * non-null.
     */
    private void enableAllTimeItems() {
        for (int i = 0; i < timeItems.length; i++) {
            timeItems[i].setSwitch(1);
        }
    }

    /**
     * Mirror of enableAllTimeItems, passing 0 to each slot.
     */
    private void disableAllTimeItems() {
        for (int i = 0; i < timeItems.length; i++) {
            timeItems[i].setSwitch(0);
        }
    }

    /**
     * Runs one lookup per slot. An id missing from the attached layout leaves a null entry, which
     * only fails later in the bulk loops.
     */
    private void bindTimeItems() {
        timeItem9 = homeActivity.findViewById(R.id._9OfTheClock);
        timeItem9Half = homeActivity.findViewById(R.id._9_5OfTheClock);
        timeItem10 = homeActivity.findViewById(R.id._10OfTheClock);
        timeItem10Half = homeActivity.findViewById(R.id._10_5OfTheClock);
        timeItem11 = homeActivity.findViewById(R.id._11OfTheClock);
        timeItem11Half = homeActivity.findViewById(R.id._11_5OfTheClock);
        timeItem12 = homeActivity.findViewById(R.id._12OfTheClock);
        timeItem12Half = homeActivity.findViewById(R.id._12_5OfTheClock);
        timeItem13 = homeActivity.findViewById(R.id._13OfTheClock);
        timeItem13Half = homeActivity.findViewById(R.id._13_5OfTheClock);
        timeItem14 = homeActivity.findViewById(R.id._14OfTheClock);
        timeItem14Half = homeActivity.findViewById(R.id._14_5OfTheClock);
        timeItem15 = homeActivity.findViewById(R.id._15OfTheClock);
        timeItem15Half = homeActivity.findViewById(R.id._15_5OfTheClock);
        timeItem16 = homeActivity.findViewById(R.id._16OfTheClock);
        timeItem16Half = homeActivity.findViewById(R.id._16_5OfTheClock);
        timeItem17 = homeActivity.findViewById(R.id._17OfTheClock);
        timeItem17Half = homeActivity.findViewById(R.id._17_5OfTheClock);
        timeItem18 = homeActivity.findViewById(R.id._18OfTheClock);
        timeItem18Half = homeActivity.findViewById(R.id._18_5OfTheClock);
        timeItem19 = homeActivity.findViewById(R.id._19OfTheClock);
        timeItem19Half = homeActivity.findViewById(R.id._19_5OfTheClock);
        timeItem20 = homeActivity.findViewById(R.id._20OfTheClock);
        timeItem20Half = homeActivity.findViewById(R.id._20_5OfTheClock);
        timeItem21 = homeActivity.findViewById(R.id._21OfTheClock);

        // Index order follows the fields: index 0 is timeItem9, index 3 is timeItem10Half and
        // index 24 is timeItem21.
        timeItems = new LSettingItem[]{
                timeItem9,
                timeItem9Half,
                timeItem10,
                timeItem10Half,
                timeItem11,
                timeItem11Half,
                timeItem12,
                timeItem12Half,
                timeItem13,
                timeItem13Half,
                timeItem14,
                timeItem14Half,
                timeItem15,
                timeItem15Half,
                timeItem16,
                timeItem16Half,
                timeItem17,
                timeItem17Half,
                timeItem18,
                timeItem18Half,
                timeItem19,
                timeItem19Half,
                timeItem20,
                timeItem20Half,
                timeItem21
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.module_fragment_time_assistant_main, container, false);
    }
}
