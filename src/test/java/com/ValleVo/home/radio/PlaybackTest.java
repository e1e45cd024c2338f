/*
 * Robolectric tests of playback through MyService against a local HTTP server serving two seconds
 * of WAV silence. Setup saves two favourites that point at that server, launches the app and opens
 * the favourite view, which makes the player request the first stream. Tests then act through
 * station rows, the play button, notification actions, the delete intent and audio-focus
 * callbacks. They wait until the notification's title and play/pause icon match the expected
 * state.
 */
package com.ValleVo.home.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.TransportControls.class})
public class PlaybackTest {

    private AppHost.StreamServer server;
    private AppHost host;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = new AppHost.StreamServer(AppHost.wav(2));
        AppHost.saveFavorites("Local One", server.url("/one"), "Local Two", server.url("/two"));
        host = AppHost.launch();
        manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        host.select(R.id.itemFavorite);
        // Waits for the server to log the first stream's path, so every test starts with the first
        // favourite loaded.
        host.waitFor(() -> server.requests.contains("/one"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Reads which drawable resource the play button shows, to tell the play and pause states
    // apart.
    private int playIcon() {
        ImageButton play = host.activity.findViewById(R.id.imagePlay);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        return shadowOf(manager).getNotification(224);
    }

    private void waitForNotification(String title, int playPauseIcon) {
        // All three conditions are checked together because the title and icon update
        // asynchronously and can change in separate steps.
        host.waitFor(() -> notification() != null
                && title.equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                && notification().actions[1].icon == playPauseIcon);
    }

    /** Delivers a notification action's service intent, as Android does for its PendingIntent. */
    private void press(int action) {
        // startId 2 follows the 1 that AppHost used when it started the service.
        host.service.onStartCommand(shadowOf(notification().actions[action].actionIntent).getSavedIntent(), 0, 2);
    }

    @Test
    public void tappingAStationPlaysItAndThePlayButtonPausesIt() {
        host.stationRow(0).performClick();
        waitForNotification("Local One", R.drawable.ic_pause_24dp);
        // Action index 1 is play/pause, between the two skip actions.
        assertEquals(3, notification().actions.length);
        assertEquals("Local One", ((TextView) host.activity.findViewById(R.id.tvRadio)).getText().toString());
        assertEquals(R.drawable.ic_pause_24dp, playIcon());

        host.activity.findViewById(R.id.imagePlay).performClick();
        waitForNotification("Local One", R.drawable.ic_play_24dp);
        assertEquals(R.drawable.ic_play_24dp, playIcon());
    }

    @Test
    public void notificationActionsPlayPauseSkipWrapAndStop() {
        // The first press starts the loaded first station, and the second press pauses it.
        press(1);
        waitForNotification("Local One", R.drawable.ic_pause_24dp);
        press(1);
        waitForNotification("Local One", R.drawable.ic_play_24dp);
        // With only two stations each skip lands on the other one, so one of these two moves wraps
        // around the end of the list.
        press(0);
        waitForNotification("Local Two", R.drawable.ic_pause_24dp);
        press(2);
        waitForNotification("Local One", R.drawable.ic_pause_24dp);
        assertTrue(server.requests.contains("/two"));

        // Stop arrives as a plain service intent. The service stops itself and removes its
        // notification.
        host.service.onStartCommand(new Intent(host.service, MyService.class)
                .setAction("com.ValleVo.home.radio.ACTION_STOP"), 0, 3);
        host.waitFor(() -> shadowOf(host.service).isStoppedBySelf());
        assertNull(notification());
    }

    @Test
    public void aStationThatCannotBePlayedShowsItIsOfflineAndPlaysAgainWhenItIsBack() throws Exception {
        // A second server returns bytes that are not audio, so playing from it fails.
        AppHost.StreamServer broken = new AppHost.StreamServer("not audio".getBytes());
        host.select(R.id.itemFavorite);
        AppHost.saveFavorites("Broken", broken.url("/broken"));
        host.select(R.id.itemFavorite);
        // The failure shows the offline toast. The server then gets valid WAV bytes, and the row
        // is tapped until the player reaches a state at or above STATE_READY, which includes
        // ENDED.
        host.waitFor(() -> "Station offline, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        broken.body = AppHost.wav(2);
        host.stationRow(0).performClick();
        host.stationRow(0).performClick();
        host.waitFor(() -> host.player().getPlaybackState() >= Player.STATE_READY);
        broken.stop();
    }

    @Test
    public void dismissingTheNotificationClosesTheActivity() {
        // Broadcasting the notification's delete intent, as the system does when it is swiped
        // away, makes the activity finish.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(notification().deleteIntent).getSavedIntent());
        host.waitFor(() -> host.activity.isFinishing());
    }

    @Test
    public void audioFocusLossPausesAndDuckingResumesOnGain() {
        press(1);
        waitForNotification("Local One", R.drawable.ic_pause_24dp);
        // A transient loss that allows ducking pauses playback, and a later gain resumes it. After
        // a permanent loss, a gain leaves playback paused.
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        waitForNotification("Local One", R.drawable.ic_play_24dp);
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForNotification("Local One", R.drawable.ic_pause_24dp);
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitForNotification("Local One", R.drawable.ic_play_24dp);
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(R.drawable.ic_play_24dp, notification().actions[1].icon);
    }
}
