/*
 * Tests the sleep timer and the ads. The timer is opened from its menu item and set by clicking
 * rows in its dialog, and the main looper's clock is then advanced to see whether the activity
 * finishes. For the ads, a JSON file named by the system property "firebase.database.file" is the
 * database the app reads. Its Ads node turns on the banner, the interstitial and the
 * rewarded-video menu item. tearDown clears the property so a later test does not read this test's
 * file.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerAndAdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppHost host;

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
    }

    private int icon(int itemId) {
        return shadowOf(host.menu().findItem(itemId).getIcon()).getCreatedFromResId();
    }

    private ListView openTimer() {
        host.select(R.id.itemTimer);
        shadowOf(Looper.getMainLooper()).idle();
        // The timer dialog is looked up by the tag it is shown under.
        TimerDialogFragment dialog = (TimerDialogFragment) host.activity.getFragmentManager().findFragmentByTag("String Tag");
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    private void choose(ListView choices, int row) {
        // Passing a null view is enough here, and the row index serves as both position and id.
        choices.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(int seconds) {
        // idleFor advances Robolectric's clock and runs every main-looper task that falls due
        // within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sleepTimerFinishesTheActivityAfterTheChosenLengthAndOffCancelsIt() {
        host = AppHost.launch();
        choose(openTimer(), 1);
        assertEquals(R.drawable.ic_timer_on, icon(R.id.itemTimer));
        ListView choices = openTimer();
        // Reopening the dialog shows the running choice checked, and row 0 turns the timer off.
        assertEquals(1, choices.getCheckedItemPosition());
        choose(choices, 0);
        assertEquals(R.drawable.ic_timer_off, icon(R.id.itemTimer));
        // After the timer is turned off, even 1000 seconds pass without the activity finishing, so
        // the pending finish was removed.
        advance(1000);
        assertFalse(host.activity.isFinishing());

        choose(openTimer(), 1);
        advance(899);
        assertFalse(host.activity.isFinishing());
        advance(2);
        // Nothing happens at 899 s, but the activity is finishing at 901 s, so row 1 lasts more
        // than 899 and at most 901 seconds.
        assertTrue(host.activity.isFinishing());
        assertFalse(MainActivity.timerHandler.hasCallbacks(host.activity.timerRunnable));

        host.activity.onTimerSet(60000);
        host.controller.pause().stop().destroy();
        // Destroying the activity with a timer set leaves no finish callback queued.
        assertFalse(MainActivity.timerHandler.hasCallbacks(host.activity.timerRunnable));
    }

    @Test
    public void adsFromTheDatabaseShowAndARewardedVideoRemovesThem() throws Exception {
        File database = folder.newFile("database.json");
        Files.write(database.toPath(), ("{\"Ads\": {\"appID\": \"app\", \"bannerID\": \"banner\","
                + " \"popID\": \"pop\", \"rewardedVideo\": \"video\"}}").getBytes());
        System.setProperty("firebase.database.file", database.getPath());
        host = AppHost.launch();
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).create().destroy().get();
        ViewGroup container = host.activity.findViewById(R.id.adView_LayoutContainer);
        Menu menu = host.menu();
        host.waitFor(() -> menu.findItem(R.id.itemAds).isVisible());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppHost.field(closed, "adConfig"));
        float density = host.activity.getResources().getDisplayMetrics().density;
        // The banner is 50 dp high, turned into pixels with the screen density, so a density of 2
        // gives 100.
        assertEquals(Math.round(50 * density), container.getChildAt(0).getHeight());
        RecyclerView list = host.activity.findViewById(R.id.recycler_list);
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
        InterstitialAd interstitial = AppHost.field(host.activity, "interstitialAd");
        assertTrue(interstitial.isLoaded());
        ((ListView) host.activity.findViewById(R.id.lv_sliding_menu)).performItemClick(null, 1, 1);
        assertEquals(110, list.getAdapter().getItemCount());
        assertFalse(interstitial.isLoaded());
        host.waitFor(interstitial::isLoaded);

        // Watching the rewarded video disables the menu item, switches its icon off and hides the
        // banner container.
        host.select(R.id.itemAds);
        MenuItem ads = menu.findItem(R.id.itemAds);
        host.waitFor(() -> !ads.isEnabled());
        assertEquals(R.drawable.ic_ads_off, icon(R.id.itemAds));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void withoutAnAdsNodeNoAdLoads() {
        host = AppHost.launch();
        // Five seconds is longer than any ad load, so with no Ads node the menu item stays hidden
        // and the banner stays zero high.
        advance(5);
        assertFalse(host.menu().findItem(R.id.itemAds).isVisible());
        assertEquals(0, ((ViewGroup) host.activity.findViewById(R.id.adView_LayoutContainer)).getChildAt(0).getMinimumHeight());
    }
}
