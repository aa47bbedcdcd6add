/*
 * Checks that the launcher intent resolves to MainActivity and that its bottom bar switches
 * fragments. Each tab label must be present as text; clicking a label's parent selects that tab.
 * The fragment tagged with the label must then be of the expected class, not hidden and on screen,
 * while the fragment shown before is hidden rather than removed.
 */
package com.mivarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.mivarex.activity.MainActivity;
import com.mivarex.fragment.ActivityFragment;
import com.mivarex.fragment.CourseFragment;
import com.mivarex.fragment.HomeFragment;
import com.mivarex.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheTabShellAndSwitchesTabs() throws Exception {
        // The launch intent comes from the package manager, so this also checks that MainActivity
        // is the manifest's launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivarex");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTestSupport.idleFor(500);
        View root = activity.getWindow().getDecorView();
        for (String label : new String[]{"首页", "课程", "发布", "活动", "我的"}) {
            assertNotNull(label, AppTestSupport.findText(root, label));
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // The home tab is the one shown on start, before any tap.
        assertShown(manager, "首页", HomeFragment.class);

        select(root, "课程");
        assertShown(manager, "课程", CourseFragment.class);
        // The old fragment is still found by its tag but hidden, so switching tabs hides fragments
        // and keeps them.
        assertTrue(manager.findFragmentByTag("首页").isHidden());
        select(root, "活动");
        assertShown(manager, "活动", ActivityFragment.class);
        select(root, "我的");
        assertShown(manager, "我的", MineFragment.class);
        assertTrue(manager.findFragmentByTag("课程").isHidden());
    }

    /**
     * The click goes to the label's parent view, not the TextView, then a short idle lets the
     * fragment switch complete.
     */
    private static void select(View root, String label) throws InterruptedException {
        TextView tab = AppTestSupport.findText(root, label);
        ((View) tab.getParent()).performClick();
        AppTestSupport.idleFor(300);
    }

    private static void assertShown(FragmentManager manager, String tag, Class<? extends Fragment> type) {
        Fragment fragment = manager.findFragmentByTag(tag);
        assertTrue(tag, type.isInstance(fragment));
        assertFalse(tag, fragment.isHidden());
        // isShown needs the view and all of its ancestors visible and attached, so a view still
        // inside a hidden container fails here.
        assertTrue(tag, fragment.getView().isShown());
    }
}
