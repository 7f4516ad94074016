/*
 * Drives HomeActivity under Robolectric through the ActivityController that startHome returns, and
 * checks its first screen: the plan list fragment found by its tag, the add button, and the four
 * bottom-bar buttons with their labels. A second test switches to the settings tab, recreates the
 * activity and checks which of the restored fragments are visible.
 */
package net.evnotec.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import net.evnotec.countdown.activity.HomeActivity;
import net.evnotec.countdown.fragment.PlanListFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTest {

    @Test
    public void startsOnThePlanListWithItsBottomBar() {
        HomeActivity activity = startHome().get();

        PlanListFragment list = (PlanListFragment) activity.getSupportFragmentManager().findFragmentByTag("listfragment");
        assertNotNull(list);
        assertEquals(View.VISIBLE, list.getView().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_planlist_add).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_btns).getVisibility());
        // Labels are matched as literal Chinese strings, so a change to the button texts breaks
        // these asserts.
        assertEquals("计划", ((Button) activity.findViewById(R.id.btn_home_page_planlist)).getText().toString());
        assertEquals("统计", ((Button) activity.findViewById(R.id.btn_home_page_statistics)).getText().toString());
        assertEquals("设置", ((Button) activity.findViewById(R.id.btn_home_page_setting)).getText().toString());
        assertEquals("常用", ((Button) activity.findViewById(R.id.btn_home_page_demos)).getText().toString());
    }

    @Test
    public void aRecreatedHomeShowsItsPlanListAlone() {
        ActivityController<HomeActivity> controller = startHome();
        controller.get().findViewById(R.id.btn_home_page_setting).performClick();
        idle(100);
        controller.recreate();
        idle(100);
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Each fragment must be visible exactly when its tag is listfragment, so the settings
            // page opened before the recreate must come back hidden. An untagged fragment compares
            // false and must be hidden too. The tag is the failure message.
            assertEquals(f.getTag(), "listfragment".equals(f.getTag()), f.isVisible());
        }
    }
}
