package com.ValleVo.home.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.Toast;

import com.ValleVo.home.radio.stations.Station;
import com.ValleVo.home.radio.stations.StationCatalog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to audio focus changes and to both ExoPlayer event and analytics callbacks. Only
 * onPlayerStateChanged, onPlayerError, onPositionDiscontinuity and onAudioFocusChange carry logic;
 * the other listener methods are empty.
 */
public class MyService extends Service implements
        AudioManager.OnAudioFocusChangeListener,
        com.google.android.exoplayer2.analytics.AnalyticsListener, Player.EventListener {

    // Held only by apps signed like this one; every receiver here and in MainActivity requires it
    static final String BROADCAST_PERMISSION = "com.ValleVo.home.radio.permission.BROADCAST";

    /**
     * Doubles as the "session created" flag: it stays null until initMediaSession runs, and
     * onStartCommand and playReceiver test it to decide whether to create the channel, session and
     * first notification.
     */
    private MediaSessionManager sessionManager;
    private MediaSessionCompat mediaSession;
    /**
     * Controls of the session's own controller. handleActionIntent calls these, so notification
     * button presses loop back into the MediaSessionCompat.Callback set in initMediaSession.
     */
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * The updater whose loop is currently live; startProgressUpdates stops it before replacing it.
     */
    private ProgressUpdater progressTask = null;
    private File musicDirectory;
    private URL streamUrl;
    /**
     * Opened by the recording thread and closed by stopRecording's thread, so both fields are
     * shared across threads.
     */
    private FileOutputStream recordingOutput;
    private InputStream streamInput;
    /**
     * Absolute path of the file being written, assigned on the recording thread by
     * createRecordingFile and read by stopRecording for the media scan.
     */
    public String recordingPath;
    private AudioManager audioManager;
    /**
     * Starts as a copy of the station catalog and is replaced wholesale by refreshReceiver or
     * recordedFilesReceiver. Every reader indexes it with currentIndex, so it must be non-empty.
     */
    private ArrayList<Station> playlist;
    /**
     * Index into playlist of the entry that preparePlayer loads; playNext and playPrevious wrap it
     * at both ends.
     */
    private int currentIndex;
    /**
     * Set only by a transient duck loss of focus, and cleared on the other losses and after a
     * resume on focus gain.
     */
    private boolean resumeOnFocus;
    /**
     * While true, pausePlayback does not repost the notification and focus gain does not resume
     * playback. updateNotification and startPlayback clear it.
     */
    private boolean notificationDismissed;
    /**
     * The service's own record of whether playback should be running. The duck branch of
     * onAudioFocusChange deliberately leaves it true while paused.
     */
    private boolean playing;
    /**
     * URL last loaded by preparePlayer. playReceiver compares it with the picked station to choose
     * between loading a new station and toggling the current one, and recordStream opens it
     * directly. The placeholders "" and "null" make the next pick count as a new station.
     */
    private String currentUri;

    /**
     * Resume position in milliseconds. It holds C.TIME_UNSET when there is no resume point, and
     * seekReceiver overwrites it with the seek bar value.
     */
    public long playbackPosition;

    /**
     * Set at the end of onPlayerError and cleared by preparePlayer, so the next startPlayback
     * re-prepares the source.
     */
    private boolean playerError;

    /**
     * Becomes true once preparePlayer has run. The focus and notification-removal handlers test it
     * before touching player.
     */
    private boolean prepared;
    /**
     * True from the start of recordStream until stopRecording closes the files; onDestroy uses it
     * to decide whether to stop a recording.
     */
    public boolean recording;
    private String recordingState;
    private Thread recordingThread = null;
    /**
     * True while playlist holds local recordings rather than stations. It enables the seek-bar
     * broadcast and progress events in startPlayback and onPlayerStateChanged.
     */
    private boolean recordedPlaylist;

    // ExoPlayer
    private SimpleExoPlayer player;
    /**
     * Factory built with the shared bandwidth meter. HLS and progressive sources read through it,
     * and so do DASH and SmoothStreaming chunks, whose manifests use a separate factory without a
     * meter.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Adaptive track selector attached to the current player; it is cleared together with the
     * player in releasePlayer.
     */
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Makes the seek-bar maximum go out once per prepare. preparePlayer clears it and the READY
     * state sets it.
     */
    private boolean maxSeekSent = false;

    // Current media notification
    public Notification notification;


    /// BandwidthMeter shared by all players
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /// CookieManager constant used to assist with the cookies during the streams
    private static final CookieManager cookieManager = new CookieManager();

    /// Window index to resume playback from
    private int resumeWindowIndex;

    static {
        // Stores only cookies whose domain matches the server that sent them, so streams keep
        // their session cookies without picking up third-party ones.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // Binder given to clients
    private final IBinder binder = new LocalBinder();


    /**
     * Resets every flag, copies the catalog, registers the seven receivers that onDestroy later
     * unregisters, installs the cookie handler and prepares the first station without starting
     * sound.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        recordedPlaylist = false;
        prepared = false;
        recording = false;
        resumeOnFocus = false;
        notificationDismissed = false;
        playing = false;
        currentIndex = 0;
        // With no resume point, the first preparePlayer starts at the default position instead of
        // seeking.
        resetPosition();

        // Initialize list playlist using the static data
        playlist = new ArrayList<>(StationCatalog.getRadioStations());

        // Each registration passes BROADCAST_PERMISSION, so only senders holding it reach these
        // receivers.
        registerPlayReceiver();
        registerNotificationReceiver();
        registerRecordingReceiver();
        registerRecordedFilesReceiver();
        registerSeekReceiver();
        registerRefreshReceiver();
        registerRemoveNotificationReceiver();

        // Must run before preparePlayer, because createMediaSource reads this factory.
        dataSourceFactory = getDataSourceFactory(true);

        // Install the shared cookie manager for the streams
        if (CookieHandler.getDefault() != cookieManager) {
            // The default handler is process-wide and the manager is static, so the check skips
            // reinstalling it when the service is created again.
            CookieHandler.setDefault(cookieManager);
        }

        // Placeholder only; preparePlayer overwrites it at once with the first station's URL.
        currentUri = "";

        // Preparing without setting playWhenReady buffers the station but leaves it silent until
        // startPlayback.
        preparePlayer();
    }

    /**
     * Steps back one entry and wraps from the first to the last; with 5 entries, index 0 becomes
     * 4. It then builds a fresh player and starts playing.
     */
    private void playPrevious() {
        if (currentIndex < 1) {
            currentIndex = playlist.size() - 1;
        } else {
            currentIndex--;
        }

        // releasePlayer saves the old entry's position and resetPosition immediately discards it,
        // so the new entry starts from its default position.
        releasePlayer();
        resetPosition();
        preparePlayer();
        startPlayback();
    }

    private MediaSource createMediaSource(Uri uri) {

        int type = Util.inferContentType(uri);
        MediaSource mediaSource;

        switch (type) {
            case C.TYPE_DASH:
                // Chunk downloads go through the metered factory, while the manifest is fetched
                // through a second factory built without the meter.
                mediaSource = new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), this.getDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource = new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory),
                        this.getDataSourceFactory(false))
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            // RTSP shares the progressive branch here and is read with the default extractors like
            // any other single-file stream.
            case C.TYPE_RTSP: case C.TYPE_OTHER:
                mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory,
                        new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
                break;
            default: {
                // Any other type value makes preparePlayer throw out of whichever caller invoked
                // it.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Turns the action strings from createActionPendingIntent into session transport commands.
     * Matching ignores case, and a missing intent, missing action or unknown action does nothing.
     * transportControls must exist already, which onStartCommand ensures by initialising the
     * session first.
     */
    private void handleActionIntent(Intent intent) {

        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.ValleVo.home.radio.ACTION_PLAY")) {
            transportControls.play();
        } else if (action.equalsIgnoreCase("com.ValleVo.home.radio.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("com.ValleVo.home.radio.ACTION_NEXT")) {
            transportControls.skipToNext();
        } else if (action.equalsIgnoreCase("com.ValleVo.home.radio.ACTION_PREVIOUS")) {
            transportControls.skipToPrevious();
        } else if (action.equalsIgnoreCase("com.ValleVo.home.radio.ACTION_STOP")) {
            transportControls.stop();
        }
    }

    /**
     * Builds the media-style notification for the current entry, tells MainActivity which button
     * icon and position to show, posts it under id 224, and enters or leaves the foreground state
     * to match playbackStatus. It clears notificationDismissed because posting makes the
     * notification visible again.
     */
    private void updateNotification(PlaybackStatus playbackStatus) {

        notificationDismissed = false;
        int notificationAction;
        PendingIntent playButtonPendingIntent;

        // Throws if playlist is empty or currentIndex is out of range, so every caller relies on
        // those holding.
        Station currentStation = playlist.get(currentIndex);


        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = R.drawable.ic_pause_24dp;
            // While playing, the middle button becomes pause with request code 1; otherwise it
            // becomes play with request code 0.
            playButtonPendingIntent = createActionPendingIntent(1);

            // MainActivity button icon changes to pause button
            Intent buttonStatusChange = new Intent("com.ValleVo.home.radio.buttonStatusChange");
            // MainActivity receives "play" or "pause" plus the playlist index, so it can mark the
            // active row.
            buttonStatusChange.putExtra("status", "play");
            buttonStatusChange.putExtra("activeposition", currentIndex);
            sendBroadcast(buttonStatusChange);

        } else {
            notificationAction = R.drawable.ic_play_24dp;
            playButtonPendingIntent = createActionPendingIntent(0);

            // MainActivity button icon changes to play button
            Intent buttonStatusChange = new Intent("com.ValleVo.home.radio.buttonStatusChange");
            buttonStatusChange.putExtra("status", "pause");
            buttonStatusChange.putExtra("activeposition", currentIndex);
            sendBroadcast(buttonStatusChange);

        }
        // The artwork is decoded from the station's drawable resource on every update.
        Bitmap artwork = BitmapFactory.decodeResource(getResources(),
                currentStation.getImage());

        // Notification
        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this, "turkey_channel")
                .setShowWhen(false)
                // Take MediaStyle Object and set MediaSession --
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        // --Set the columns
                        .setShowActionsInCompactView(0, 1, 2))
                .setColor(getResources().getColor(R.color.ControlsBackground))
                // --Set the largeIcon refers to the album art
                .setLargeIcon(artwork)
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentTitle(currentStation.getTitle())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                // Setting the deleteIntent its triggered when the user dismisses the notification
                .setAutoCancel(true)
                .setDeleteIntent(createDeleteIntent())
                // --Set the actions
                .addAction(R.drawable.ic_previous_24dp, "previous", createActionPendingIntent(3))
                .addAction(notificationAction, "pause", playButtonPendingIntent)
                .addAction(R.drawable.ic_next_24dp, "next", createActionPendingIntent(2));

        // On notification click start MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP makes a tap reuse a MainActivity already on top of its task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier content PendingIntent with request code 224
        // each time the notification is rebuilt.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 224, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        this.notification = notificationBuilder.build();

        if (getSystemService(Context.NOTIFICATION_SERVICE) != null){
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Uses the same id 224 as startForeground, so the plain post and the foreground post
            // update one notification.
            notificationManager.notify(224, this.notification);
        }

        if (playbackStatus == PlaybackStatus.PLAYING) {
            // The service stays in the foreground only while playing. stopForeground(false) keeps
            // the notification visible but lets the user swipe it away and lets the system stop
            // the service.
            startForeground(224, this.notification);
        } else {
            stopForeground(false);
        }
    }

    /**
     * Walks the cause chain of a source error and returns true when any link is
     * BehindLiveWindowException, meaning playback fell behind the live stream's available window.
     * Errors of any other type return false.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException error) {

        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = error.getSourceException();
            while (cause != null) {
                if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                    return true;
                }
                cause = cause.getCause();
            }
        }
        return false;
    }

    /**
     * Delegates to the application's factory builder and passes the shared meter only when asked;
     * otherwise it passes null.
     */
    private DataSource.Factory getDataSourceFactory(boolean useBandwidthMeter) {
        return ((DemoApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Maps 0 to play, 1 to pause, 2 to next and 3 to previous, each as a service intent that
     * returns through onStartCommand. The action number doubles as the request code, so the four
     * PendingIntents stay distinct; any other number returns null. With flags 0, an existing
     * PendingIntent for the same code is reused.
     */
    private PendingIntent createActionPendingIntent(int action) {
        Intent intent = new Intent(this,
                MyService.class);
        PendingIntent returnValue = null;

        switch (action) {
            case 0:
                intent.setAction("com.ValleVo.home.radio.ACTION_PLAY");
                returnValue = PendingIntent.getService(this, action, intent, 0);
                break;
            case 1:
                intent.setAction("com.ValleVo.home.radio.ACTION_PAUSE");
                returnValue = PendingIntent.getService(this, action, intent, 0);
                break;
            case 2:
                intent.setAction("com.ValleVo.home.radio.ACTION_NEXT");
                returnValue = PendingIntent.getService(this, action, intent, 0);
                break;
            case 3:
                intent.setAction("com.ValleVo.home.radio.ACTION_PREVIOUS");
                returnValue = PendingIntent.getService(this, action, intent, 0);
                break;
            default:
                break;

        }
        return returnValue;
    }

    // ProgressUpdater class provides the song playing progress data
    private class ProgressUpdater implements Runnable {

        /**
         * Atomic because startProgressUpdates and onDestroy set it from threads other than the
         * loop's own.
         */
        private AtomicBoolean stopped = new AtomicBoolean(false);

        public void stop() {
            stopped.set(true);
        }

        /**
         * Once a second, posts the player position in whole seconds; for example 75400 ms becomes
         * 75. When the player is not set to play, it posts one last position and ends itself, so a
         * pause leaves the UI on the final value. It reads player off the main thread, which works
         * only because preparePlayer turns off ExoPlayer's wrong-thread exception.
         */
        @Override
        public void run() {
            long timeout = 1000;
            while (!stopped.get()) {
                try {
                    if (player.getPlayWhenReady()) {
                        // Math.max clamps a negative position to 0 before dividing.
                        postProgressEvent((int) (Math.max(0, player.getCurrentPosition()) / 1000));
                    } else {
                        postProgressEvent((int) (Math.max(0, player.getCurrentPosition()) / 1000));
                        stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Sleeps after every pass, including the last, so a stop request ends the loop
                    // within about a second.
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Posts to the default EventBus, where UI subscribers receive the position as a
     * PlaybackProgressEvent.
     */
    private void postProgressEvent(int position) {
        PlaybackProgressEvent event = new PlaybackProgressEvent(position);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Stops the previous loop before starting a new thread, so the older loop exits after its
     * current sleep instead of running alongside the new one.
     */
    public void startProgressUpdates() {
        if (progressTask != null) {
            progressTask.stop();
        }
        progressTask = new ProgressUpdater();
        new Thread(progressTask).start();
    }


    // AudioFocus
    private boolean requestAudioFocus() {

        // Also stores audioManager, which abandonAudioFocus and onDestroy depend on. The request
        // is for long-term focus on the music stream, and the result is true only when granted.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Requires audioManager to have been set by a previous requestAudioFocus call.
     */
    private boolean abandonAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    // Release exoPlayer
    private void releasePlayer() {
        // Saves the position before release and nulls player, so the next preparePlayer builds a
        // new instance. Calling it with no player does nothing.
        if (player != null) {
            saveResumePosition();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Needs a non-null player. The saved window and position let preparePlayer seek back to them
     * on the next prepare.
     */
    private void saveResumePosition() {
        resumeWindowIndex = player.getCurrentWindowIndex();
        playbackPosition = Math.max(0, player.getCurrentPosition());
    }

    /**
     * A window index of -1 tells preparePlayer there is no resume point, so the source starts from
     * its default position.
     */
    private void resetPosition() {
        resumeWindowIndex = -1;
        playbackPosition = C.TIME_UNSET;
    }

    /// Service Binder
    public class LocalBinder extends Binder {
        /**
         * Returns the running service instance, so bound clients can read public fields such as
         * recording and call startRecording or stopRecording directly.
         */
        MyService getService() {
            // Return this instance so clients can call public methods
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder.
        return binder;
    }

    private void registerPlayReceiver() {
        IntentFilter filter = new IntentFilter("com.ValleVo.home.radio.playNewAudio");
        registerReceiver(playReceiver, filter, BROADCAST_PERMISSION, null);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter("com.ValleVo.home.radio.refreshlistdata");
        registerReceiver(refreshReceiver, filter, BROADCAST_PERMISSION, null);
    }

    private void registerRemoveNotificationReceiver() {
        IntentFilter filter = new IntentFilter("com.ValleVo.home.radio.removeNotification");
        registerReceiver(removeNotificationReceiver, filter, BROADCAST_PERMISSION, null);
    }

    /**
     * Marks the notification as dismissed before removing id 224, so later pauses do not post it
     * again.
     */
    private void cancelNotification() {
        notificationDismissed = true;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(224);
    }

    // Set up a receiver to receive user clicked station
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {

        // Handles a station picked in the UI. An out-of-range "position" extra falls back to 0;
        // with 5 stations, 7 becomes 0. A new URL loads and plays that station, while the current
        // URL toggles between play and pause.
        @Override
        public void onReceive(Context context, Intent intent) {
            currentIndex = intent.getIntExtra("position", 0);

            if (currentIndex < 0 || currentIndex >= playlist.size()) {
                currentIndex = 0;
            }

            // The first pick can come before any start command, so the channel, session and paused
            // notification are created here in that case.
            if (sessionManager == null) {

                createNotificationChannel(MyService.this);
                try {
                    initMediaSession();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    stopSelf();
                }
                updateNotification(PlaybackStatus.PAUSED);
            }

            Station activeStation = playlist.get(currentIndex);

            // A different URL, including one after the "" or "null" placeholders, counts as a new
            // station.
            if (!currentUri.contentEquals(activeStation.getUrl())) {
                resetPosition();
                // Reuses the existing player if there is one and prepares it with the new source.
                preparePlayer();
                updateMediaMetadata();
                startPlayback();
            } else {
                // The same station picked again pauses it if it is set to play, and otherwise
                // starts it.
                if (player != null && player.getPlayWhenReady()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        }
    };

    // Set up a receiver to receive refreshed list data
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        // Replaces the playlist with the "data" extra and loads its first entry paused; the list
        // must hold at least one station because preparePlayer reads index 0. The "null"
        // placeholder makes the next pick of that station count as new.
        @Override
        public void onReceive(Context context, Intent intent) {
            playlist = intent.getParcelableArrayListExtra("data");
            // Decides whether the paused notification is reposted after the reload.
            notificationDismissed = intent.getBooleanExtra("DestroyNotification", false);
            recordedPlaylist = false;
            currentIndex = 0;
            currentUri = "null";

            // Pausing first keeps the notification and the MainActivity button in the paused state
            // before the player is torn down.
            pausePlayback();
            releasePlayer();
            resetPosition();
            preparePlayer();
            updateMediaMetadata();

            if (!notificationDismissed) {
                updateNotification(PlaybackStatus.PAUSED);
            }
        }
    };

    // Set up a receiver for canceling the notification
    private BroadcastReceiver removeNotificationReceiver = new BroadcastReceiver() {

        // When the extra asks for removal and a player has been prepared, it stops sound, leaves
        // the foreground while keeping the notification, and then cancels the notification.
        @Override
        public void onReceive(Context context, Intent intent) {

            notificationDismissed = intent.getBooleanExtra("destroyNotification", false);

            if (notificationDismissed && prepared) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    stopForeground(false);
                }
                cancelNotification();
            }
        }
    };

    /**
     * Gives up focus, stops the progress loop and any recording, releases the session and player,
     * unregisters the seven receivers and removes the notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            abandonAudioFocus();
        }
        if (progressTask != null) {
            progressTask.stop();
        }
        if (recording) {
            // stopRecording closes the files on its own thread, so that work can continue after
            // this method returns.
            stopRecording();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (player != null) {
            player.release();
        }
        unregisterReceiver(playReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(recordingReceiver);
        unregisterReceiver(recordedFilesReceiver);
        unregisterReceiver(seekReceiver);
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(removeNotificationReceiver);

        // true removes the foreground notification as well.
        stopForeground(true);
    }

    /**
     * Each start requests audio focus, creates the session on first use, and routes notification
     * button actions. A NullPointerException anywhere in the block stops the service. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A refusal shows a toast and asks the service to stop; the rest of the method still
            // runs.
            if (!requestAudioFocus()) {
                //Could not gain focus
                Toast.makeText(this, "ERROR at requesting audio focus", Toast.LENGTH_SHORT).show();
                stopSelf();
            }

            if (sessionManager == null) {

                createNotificationChannel(this);
                try {
                    initMediaSession();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    stopSelf();
                }
                updateNotification(PlaybackStatus.PAUSED);
            }
            // The intent is null when the system restarts the sticky service.
            if (intent != null) {
                handleActionIntent(intent);
            }

        } catch (NullPointerException e) {
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Loads playlist[currentIndex] into the player, building the player first if none exists. With
     * a saved resume point it seeks there and prepares without resetting the position; for
     * example, window 0 at 12000 ms resumes 12 s in. It then clears maxSeekSent and playerError
     * and marks the player prepared.
     */
    private void preparePlayer() {

        currentUri = playlist.get(currentIndex).getUrl();
        Uri uri = Uri.parse(currentUri);

        boolean needNewPlayer = player == null;
        if (needNewPlayer) {

            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            // ProgressUpdater and the recording thread read player off the main thread, and this
            // setting stops ExoPlayer throwing on those calls.
            player.setThrowsWhenUsingWrongThread(false);

            // Both registrations are needed: player events drive state, error and discontinuity
            // handling, while analytics events use the AnalyticsListener methods.
            player.addListener(this);
            player.addAnalyticsListener(this);
        }
        MediaSource mediaSource = createMediaSource(uri);
        boolean haveResumePosition = resumeWindowIndex != -1;
        if (haveResumePosition) {
            player.seekTo(resumeWindowIndex, playbackPosition);
        }
        // The second argument resets the position only when there is no resume point; the third
        // keeps existing player state.
        player.prepare(mediaSource, !haveResumePosition, false);
        maxSeekSent = false;

        prepared = true;
        playerError = false;
    }

    /**
     * Re-prepares the source when the player is missing, was never prepared, or failed last time,
     * then sets it to play. Recordings also get progress events, and the notification switches to
     * the playing state and the foreground.
     */
    private void startPlayback() {
        if (!prepared || player == null || playerError) {
            preparePlayer();
        }
        player.setPlayWhenReady(true);
        if (this.recordedPlaylist){
            startProgressUpdates();
        }
        playing = true;
        notificationDismissed = false;
        if (player.getPlayWhenReady()) {
            updateNotification(PlaybackStatus.PLAYING);
        }
    }

    /**
     * Does nothing when there is no player or it is already paused. The notification is updated
     * only if it has not been dismissed.
     */
    private void pausePlayback() {

        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            playing = false;

            if (!notificationDismissed) {
                updateNotification(PlaybackStatus.PAUSED);
            }
        }
    }

    /**
     * Advances one entry and wraps from the last to the first; with 5 entries, index 4 becomes 0.
     * A fresh player starts the new entry from its default position.
     */
    private void playNext() {

        if (currentIndex < playlist.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        releasePlayer();
        resetPosition();
        preparePlayer();
        startPlayback();
    }

    private void registerNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.ValleVo.home.radio.notificationBroadcastReceiver");
        registerReceiver(notificationReceiver, intentFilter, BROADCAST_PERMISSION, null);
    }

    // notificationReceiver UI gets notified by the notification destroy intent
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        // Receives the notification's delete intent and tells MainActivity to close. Only the
        // exact marker value triggers the relay.
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationRemoved = intent.getStringExtra("notification-removed");
            if (notificationRemoved.contentEquals("notification-removed")) {
                Intent destroy = new Intent("com.ValleVo.home.radio.destroyMainActivity");
                destroy.putExtra("destroy", true);
                sendBroadcast(destroy);
            }
        }
    };

    private void registerRecordingReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.ValleVo.home.radio.startRecording");
        registerReceiver(recordingReceiver, intentFilter, BROADCAST_PERMISSION, null);
    }

    private void registerRecordedFilesReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.ValleVo.home.radio.loadRecordedFiles");
        registerReceiver(recordedFilesReceiver, intentFilter, BROADCAST_PERMISSION, null);
    }

    // recordingReceiver receives the user recording choice
    public BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        // "ON" starts a recording; any other value stops it.
        @Override
        public void onReceive(Context context, Intent intent) {
            recordingState = intent.getStringExtra("Recording");
            if (recordingState.contentEquals("ON")) {
                startRecording();
            } else {
                stopRecording();
            }
        }
    };

    // Start recording
    public void startRecording() {
        // Returns at once. The outer thread only logs and calls recordStream, which starts the
        // thread that does the copying.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.log("Start Recording");
                recordStream();

            }
        }).start();
    }

    /**
     * Creates the channel the notification builder posts to on Android O and later; earlier
     * versions need no channel. Creating a channel that already exists with the same id adds no
     * duplicate.
     */
    public void createNotificationChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("turkey_channel", "Radio Turkey",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Radio Turkey Notification");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            assert manager != null;
            manager.createNotificationChannel(channel);
        }
    }

    // Create recording file
    private String createRecordingFile() {

        // Recordings go into a "Turkey Records" folder in the public Music directory, which is
        // created if missing.
        musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File recordsFolder = new File(musicDirectory, "Turkey Records");
        if (!recordsFolder.exists()) {
            recordsFolder.mkdirs();
        }

        // hh is the 12-hour clock with no AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh.mm.ss");
        String timeStamp = dateFormat.format(new Date());

        String audioName = recordsFolder.getAbsolutePath() + "/" + timeStamp + ".mp3";
        return audioName;
    }

    // Get the stream and record it
    private void recordStream() {
        // Sets recording at once, then copies the raw bytes of currentUri into a new .mp3 file on
        // the "AudioRecorder Thread". The stream is opened with java.net, separately from
        // ExoPlayer's own connection.
        recording = true;
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordingPath = createRecordingFile();

                try {
                    streamUrl = new URL(currentUri);
                    streamInput = streamUrl.openStream();
                    if (streamInput != null) {
                        // Write stream data into the file
                        recordingOutput = new FileOutputStream(recordingPath, true);
                        byte[] data = new byte[1024];

                        // The loop ends at end of stream (-1) or once the player is no longer set
                        // to play, so pausing playback also ends the copy after the current read.
                        int byteCount = 0;
                        //Stream ok, start recording
                        while ((byteCount = streamInput.read(data)) != -1 && player.getPlayWhenReady()) {
                            recordingOutput.write(data, 0, byteCount);
                            // Syncing every 1024-byte chunk forces it to storage, so the file is
                            // complete up to the last chunk if the process dies.
                            recordingOutput.getFD().sync();
                        }
                    } else {
                        // Stream stopped, send broadcast
                        Intent stopRecording = new Intent("com.OnlineRadio.home.radio.stopRecording");
                        // Reached when openStream returns null; the broadcast tells listeners that
                        // recording stopped.
                        stopRecording.putExtra("stopRecording", true);
                        sendBroadcast(stopRecording);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }, "AudioRecorder Thread");
        recordingThread.start();
    }

    /**
     * Runs on its own thread. It interrupts the recording thread, then closes the input and output
     * only when both exist and the thread is interrupted or finished. The recording flag is
     * cleared only inside that branch.
     */
    public void stopRecording() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    recordingThread.interrupt();

                    if (streamInput != null && recordingOutput != null
                            && (recordingThread.isInterrupted() || !recordingThread.isAlive())) {
                        streamInput.close();
                        recordingOutput.getFD().sync();
                        recordingOutput.close();

                        // Let the media scanner index the recording
                        File file = new File(recordingPath);
                        // The media scanner broadcast lets music apps index the new file.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                        recording = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // recordedFilesReceiver manages the list when listing files from the user Records folder
    private BroadcastReceiver recordedFilesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String[] recordedFiles = intent.getStringArrayExtra("RecordedFiles");
            musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            recordedPlaylist = true;
            playlist = new ArrayList<>();

            for (int i = 0; i < recordedFiles.length; i++) {
                Station station = new Station();
                station.setImage(R.drawable.soundwave);
                station.setTitle(recordedFiles[i]);
                station.setUrl("file://" + musicDirectory + "/Turkey Records/" + recordedFiles[i]);
                playlist.add(station);
            }

            currentIndex = 0;
            // An empty currentUri makes the next pick of a recording count as a new entry.
            currentUri = "";

            pausePlayback();
            releasePlayer();
            resetPosition();
            preparePlayer();
            updateMediaMetadata();
            updateNotification(PlaybackStatus.PAUSED);
        }
    };

    // Seek bar
    private void registerSeekReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.ValleVo.home.radio.seekTo");
        registerReceiver(seekReceiver, intentFilter, BROADCAST_PERMISSION, null);
    }

    /**
     * Seeks within the current window to the "SeekTo" milliseconds and stores that value as the
     * resume position. It needs an existing player.
     */
    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playbackPosition = intent.getIntExtra("SeekTo", 0);
            player.seekTo(playbackPosition);
        }
    };

    // Media session
    private void initMediaSession() throws RemoteException {
        // Returns early when the session already exists, so a repeat call never creates a second
        // session.
        if (sessionManager != null) {
            Toast.makeText(this, "mediasession is null", Toast.LENGTH_SHORT).show();
            return;

        }

        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Create a new Media Session
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        // The controls come from the session's own controller, so calls made through them reach
        // the callback set below.
        transportControls = mediaSession.getController().getTransportControls();

        // Activate the session, set its flags and attach the metadata
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Runs after mediaSession is assigned; updateMediaMetadata does nothing while the session
        // is null.
        updateMediaMetadata();

        // Attach callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                startPlayback();
            }

            @Override
            public void onPause() {
                super.onPause();
                pausePlayback();
            }

            // Session seek requests are not applied to the player; seeking goes through
            // seekReceiver instead.
            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            // Metadata is refreshed after playNext because currentIndex has changed.
            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                playNext();
                updateMediaMetadata();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                playPrevious();
                updateMediaMetadata();
            }

            // Removes the notification and stops the service; onDestroy then releases the player
            // and session.
            @Override
            public void onStop() {
                super.onStop();
                // Service is being stopped, remove notification
                cancelNotification();
                // Stop service
                stopSelf();
            }
        });
    }

    /**
     * Does nothing before a session exists. Otherwise it publishes the current entry's title and
     * artwork to the session.
     */
    private void updateMediaMetadata() {
        if (mediaSession == null) {
            return;
        }
        Station activeStation = playlist.get(currentIndex);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), activeStation.getImage());

        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeStation.getTitle()).build());
    }

    // Notification delete intent, relayed to MainActivity by notificationReceiver
    private PendingIntent createDeleteIntent() {
        // Fires when the user swipes the notification away. notificationReceiver turns it into a
        // request for MainActivity to close. FLAG_CANCEL_CURRENT replaces the previous delete
        // intent on every rebuild.
        Intent intent = new Intent("com.ValleVo.home.radio.notificationBroadcastReceiver");
        intent.putExtra("notification-removed", "notification-removed");
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * These player and analytics callbacks are intentionally empty; playback logic lives in the
     * state, error, discontinuity and focus handlers.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onAudioSessionIdChanged(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, int audioSessionId) {

    }

    /**
     * Acts only for recordings. At the end of a file it stops, rewinds to 0 and shows the paused
     * state. On the first READY after a prepare it sends the duration in milliseconds as the
     * seek-bar maximum, for example 185000 for 3:05, and starts progress updates.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (this.recordedPlaylist){
            switch (playbackState){
                case Player.STATE_ENDED:
                    // Reset the audio
                    player.setPlayWhenReady(false);
                    player.seekTo(0L);
                    // With play switched off, the loop posts a single position of 0 and then ends
                    // itself.
                    startProgressUpdates();
                    updateNotification(PlaybackStatus.PAUSED);
                    playing = false;
                    break;
                case Player.STATE_READY:
                    // update SeekBar Max
                    if (!maxSeekSent){
                        maxSeekSent = true;
                        Intent seekMax = new Intent("com.ValleVo.home.radio.updateSeekBar");
                        // Math.max turns an unknown duration, which is negative, into 0.
                        seekMax.putExtra("MaxSeek", (int) Math.max(0, player.getDuration()));
                        sendBroadcast(seekMax);
                        startProgressUpdates();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Shows the offline message, pauses and updates the notification. Decoder initialisation
     * failures get a specific message. A stream that fell behind the live window restarts from the
     * live default, while any other error keeps the current position for the next prepare.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Toast.makeText(this, "Station offline, please try again later", Toast.LENGTH_LONG).show();
        playing = false;
        player.setPlayWhenReady(false);
        updateNotification(PlaybackStatus.PAUSED);

        String errorString = null;

        // Only renderer errors caused by decoder initialisation produce a detailed message; other
        // errors get only the offline toast.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();

            if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;

                // A null codecInfo means no decoder was picked: the decoder query failed, a secure
                // decoder was needed, or none handles the MIME type. Otherwise the named decoder
                // failed to instantiate.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof
                            com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(
                                        R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }

        }

        if (errorString != null) {
            Toast.makeText(this, "ERROR: " + errorString, Toast.LENGTH_SHORT).show();
        }

        // Dropping the resume point lets preparePlayer rejoin the live stream at its default
        // position instead of the stale one.
        if (isBehindLiveWindowError(error)) {
            resetPosition();
            preparePlayer();
            startPlayback();
        } else {
            // Storing the window and position lets the re-prepare that playerError forces on the
            // next start resume there rather than from the start.
            saveResumePosition();
            startPlayback();
            // Set after the restart above, so that the next start prepares the source again
            playerError = true;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // After an error, every discontinuity refreshes the saved resume point so the later
        // re-prepare uses the latest position.
        if (playerError){
            saveResumePosition();
            Toast.makeText(this, "ERROR, Position Discontinuity", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onAudioInputFormatChanged(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, Format format, com.google.android.exoplayer2.decoder.DecoderReuseEvaluation decoderReuseEvaluation) {

    }

    @Override
    public void onAudioEnabled(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.decoder.DecoderCounters counters) {

    }

    @Override
    public void onAudioDisabled(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.decoder.DecoderCounters counters) {

    }

    @Override
    public void onAudioDecoderInitialized(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioUnderrun(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    /**
     * On gain, playback resumes only after a duck pause. Full and transient losses pause playback
     * and give focus back without automatic resume. A duck loss pauses playback but keeps playing
     * and resumeOnFocus true, so the next gain restarts it.
     */
    @Override
    public void onAudioFocusChange(int focusState) {
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // All three conditions come from the duck branch: resumeOnFocus set, the
                // notification still shown, and playing left true.
                if (resumeOnFocus && !notificationDismissed && playing) {
                    requestAudioFocus();
                    if (requestAudioFocus() && resumeOnFocus) {
                        // Starts only once a player has been prepared.
                        if (prepared) {
                            startPlayback();
                        }
                        resumeOnFocus = false;
                    } else {
                        requestAudioFocus();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback and give up focus
                resumeOnFocus = false;
                if (prepared) {
                    if (player.getPlayWhenReady()) {
                        pausePlayback();
                        // After focus is given back, this listener is not called when focus
                        // becomes free again, so only a user action restarts playback.
                        abandonAudioFocus();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                resumeOnFocus = false;
                if (prepared) {
                    if (player.getPlayWhenReady()) {
                        pausePlayback();
                        abandonAudioFocus();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time: pause and resume when focus returns
                resumeOnFocus = true;
                if (prepared && player.getPlayWhenReady()) {
                    pausePlayback();
                    // pausePlayback cleared playing, and it is set again here because the gain
                    // branch requires it.
                    playing = true;
                }
                break;
            default:
                break;
        }
    }
}
