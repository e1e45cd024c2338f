/*
 * Tests the TV list, whose channels come from the "TV" node of the JSON database file named by
 * "firebase.database.file". Each entry's key is the row it shows at and holds a name mapped to a
 * link. Clicking a row shows a progress dialog until the app has decided where to go. An .m3u8
 * link then starts PlayerActivity with the link as its "uri" extra. Another link starts
 * ExampleActivity, which loads the page in a WebView. The local StreamServer serves both links and
 * records which paths were requested.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TvTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // The property is cleared so other tests see no database.
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void tvRowsOpenThePlayerOrThePageFromTheDatabase() throws Exception {
        AppHost.StreamServer server = new AppHost.StreamServer(AppHost.wav(1));
        File database = folder.newFile("database.json");
        // The keys "0" and "15" are the row positions clicked at 334 and 351.
        Files.write(database.toPath(), ("{\"Ads\": {\"rewardedVideo\": \"video\"}, \"TV\": {\"0\": {\"24 TV\": \"" + server.url("/tv24.m3u8")
                + "\"}, \"15\": {\"BRTV\": \"" + server.url("/brtv") + "\"}}}").getBytes());
        System.setProperty("firebase.database.file", database.getPath());
        AppHost host = AppHost.launch();
        ((ListView) host.activity.findViewById(R.id.lv_sliding_menu)).performItemClick(null, 2, 2);

        host.stationRow(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The progress dialog must be dismissed before the next activity is started.
        host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent player = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("com.OnlineRadio.home.radio.action.VIEW", player.getAction());
        assertEquals(server.url("/tv24.m3u8"), player.getStringExtra("uri"));
        assertEquals("video", AppHost.<Map<String, String>>field(host.activity, "adConfig").get("rewardedVideo"));
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        // Setting up PlayerActivity with the intent makes it fetch the playlist from the server.
        host.waitFor(() -> server.requests.contains("/tv24.m3u8"));

        // After the activity stops and resumes, the play button opens the last chosen channel
        // again.
        host.controller.pause().stop().start().resume();
        host.activity.findViewById(R.id.imagePlay).performClick();
        host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(server.url("/tv24.m3u8"), shadowOf(host.activity).getNextStartedActivity().getStringExtra("uri"));

        host.stationRow(15).performClick();
        host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), page.getComponent().getClassName());
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, page).setup().get();
        ViewGroup content = example.findViewById(android.R.id.content);
        // The page loads in the WebView that is the first child of the content view.
        assertEquals(server.url("/brtv"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        server.stop();
    }
}
