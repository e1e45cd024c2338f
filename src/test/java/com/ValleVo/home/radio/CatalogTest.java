/*
 * Robolectric tests of the catalogue screens: switching drawer categories, search filtering,
 * toggling favourites by long press, and favourites surviving a relaunch. Each test launches the
 * app through AppHost, drives the views directly, and reads state from adapters, menu items,
 * toasts, preferences and the shadow notification manager.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private AppHost host;

    private RecyclerView list() {
        return host.activity.findViewById(R.id.recycler_list);
    }

    /**
     * Goes through stationRow, which lays the list out first; an unlaid RecyclerView has no child
     * rows to read.
     */
    private String title(int position) {
        return ((TextView) host.stationRow(position).findViewById(R.id.tvStation)).getText().toString();
    }

    private void chooseCategory(int row) {
        ListView drawer = host.activity.findViewById(R.id.lv_sliding_menu);
        // Passes the row as both position and id, as a user's tap on that drawer row would.
        drawer.performItemClick(null, row, row);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's notification is looked up by its id, 224; null means none is posted.
        return shadowOf(manager).getNotification(224);
    }

    @Test
    public void drawerRowsSwitchBetweenRadioRecitersAndTv() {
        host = AppHost.launch();
        Menu menu = host.menu();
        chooseCategory(1);
        // The second category lists 110 entries. Picking it puts its first entry's title into the
        // notification, which is waited for because it arrives asynchronously.
        assertEquals(110, list().getAdapter().getItemCount());
        host.waitFor(() -> notification() != null && title(0).contentEquals(
                notification().extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The third category switches to the TV layout: 24 entries, the radio image hidden, and
        // the favourite, folder and search actions gone. The notification is removed as well.
        chooseCategory(2);
        assertEquals(24, list().getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.imageRadio).getVisibility());
        assertFalse(menu.findItem(R.id.itemFavorite).isVisible());
        assertFalse(menu.findItem(R.id.itemFolder).isVisible());
        assertFalse(menu.findItem(R.id.itemSearch).isVisible());
        host.waitFor(() -> notification() == null);

        // Returning to the first category restores the full 446-entry list and its menu actions.
        chooseCategory(0);
        assertEquals(446, list().getAdapter().getItemCount());
        assertEquals("38 Kent FM", title(0));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.imageRadio).getVisibility());
        assertTrue(menu.findItem(R.id.itemFavorite).isVisible());
        assertTrue(menu.findItem(R.id.itemSearch).isVisible());
    }

    @Test
    public void searchFiltersByTitleAndClearingRestoresTheCatalog() {
        host = AppHost.launch();
        host.select(R.id.itemSearch);
        SearchView search = (SearchView) MenuItemCompat.getActionView(host.menu().findItem(R.id.itemSearch));
        // With submit false the list filters on the text change. The uppercase query still
        // matches, so matching ignores case, and every remaining title is checked for it.
        search.setQuery("KENT", false);
        int count = list().getAdapter().getItemCount();
        assertTrue(count > 0 && count < 446);
        for (int i = 0; i < count; i++) {
            assertTrue(title(i).toLowerCase().contains("kent"));
        }

        search.setQuery("KENTxyz", false);
        // A query with no match keeps the previous filtered list instead of emptying it, and shows
        // a toast.
        assertEquals(count, list().getAdapter().getItemCount());
        assertEquals("يتعذر إيجاد إذاعة بهذا الإسم", ShadowToast.getTextOfLatestToast());

        search.setQuery("", false);
        // An empty query restores all 446 entries.
        assertEquals(446, list().getAdapter().getItemCount());
    }

    @Test
    public void longPressTogglesAFavouriteAndTheFavouriteActionListsThem() throws Exception {
        host = AppHost.launch();
        host.select(R.id.itemFavorite);
        // With no favourites saved, the favourite action only shows a toast.
        assertEquals("Please select a favorite radio first", ShadowToast.getTextOfLatestToast());

        // Long-pressing the third row saves it in three places: the per-title flag and the count
        // in IsFavorite, and the JSON array under spfavorite in the Favorite preferences.
        host.stationRow(2).performLongClick();
        assertEquals(View.VISIBLE, host.stationRow(2).findViewById(R.id.imgFavorite).getVisibility());
        SharedPreferences flags = host.activity.getSharedPreferences("IsFavorite", Context.MODE_PRIVATE);
        assertTrue(flags.getBoolean("FavoriteActive Radyo", false));
        assertEquals(1, flags.getInt("count", 0));
        String saved = host.activity.getSharedPreferences("Favorite", Context.MODE_PRIVATE).getString("spfavorite", "");
        assertEquals("Active Radyo", new org.json.JSONObject(saved).getJSONArray("Favorite").getJSONObject(0).getString("Title"));

        // The favourite view lists only the saved entry and locks the drawer closed, so categories
        // cannot be switched from it.
        host.select(R.id.itemFavorite);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Active Radyo", title(0));
        DrawerLayout drawer = host.activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // A second long press in that view removes the key entirely rather than writing false, and
        // the count drops to 0.
        host.stationRow(0).performLongClick();
        assertEquals(View.GONE, host.stationRow(0).findViewById(R.id.imgFavorite).getVisibility());
        assertFalse(flags.contains("FavoriteActive Radyo"));
        assertEquals(0, flags.getInt("count", -1));
    }

    @Test
    public void savedFavouritesShowInTheCatalogAfterARelaunch() {
        // Preferences are written before launch, so the star on the fourth row shows the flags are
        // read when the adapter is created; the row before it stays unmarked.
        AppHost.saveFavorites("Ada FM", "http://127.0.0.1:9/ada");
        host = AppHost.launch();
        assertEquals(View.VISIBLE, host.stationRow(3).findViewById(R.id.imgFavorite).getVisibility());
        assertEquals(View.GONE, host.stationRow(2).findViewById(R.id.imgFavorite).getVisibility());
    }
}
