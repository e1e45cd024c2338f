/*
 * Checks the state right after a first launch through AppHost. It covers the 446-entry radio list,
 * the three drawer categories, the play button, the menu actions, the bound service and the launch
 * counter.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsRadioListDrawerAndPlayerBoundToService() {
        AppHost host = AppHost.launch();
        MainActivity activity = host.activity;
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        assertEquals(446, list.getAdapter().getItemCount());
        // Idling the main looper lets the pending layout pass run, so the list gains a height and
        // child rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
        TextView firstTitle = host.stationRow(0).findViewById(R.id.tvStation);
        assertEquals("38 Kent FM", firstTitle.getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_sliding_menu)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imagePlay).getVisibility());
        Menu menu = host.menu();
        assertTrue(menu.findItem(R.id.itemSearch).isVisible());
        assertTrue(menu.findItem(R.id.itemFavorite).isVisible());
        assertTrue(menu.findItem(R.id.itemFolder).isVisible());
        assertTrue(menu.findItem(R.id.itemTimer).isVisible());
        // The ads action starts hidden while the other four actions are visible.
        assertFalse(menu.findItem(R.id.itemAds).isVisible());
        assertTrue(activity.serviceBound);
        // The activity's musicService is the same instance AppHost created and bound.
        assertSame(host.service, AppHost.field(activity, "musicService"));
        // The launch_tracker counter reads 1 on the first launch with fresh preferences.
        assertEquals(1, activity.getSharedPreferences("launch_tracker", 0).getInt("launches", 0));
    }
}
