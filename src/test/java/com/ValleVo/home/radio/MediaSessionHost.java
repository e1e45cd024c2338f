/*
 * Robolectric shadows that connect MediaController transport calls to the MediaSession callback.
 * Session stores the callback the app registers, and each TransportControls method posts the
 * matching call on that callback to the main looper. A single static field holds the callback, so
 * the last session to register receives every command.
 */
package com.ValleVo.home.radio;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The system's media session service, which Robolectric lacks: it hands a controller's transport
 * commands to the callback that the session registered, later on the main thread.
 */
public class MediaSessionHost {

    private static MediaSession.Callback callback;

    private static void deliver(Runnable command) {
        // Posting rather than calling directly means commands run only when a test idles the main
        // looper, as AppHost.waitFor does.
        new Handler(Looper.getMainLooper()).post(command);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            // The handler argument is ignored; delivery always happens on the main looper.
            callback = sessionCallback;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class TransportControls {
        @Implementation
        protected void play() {
            deliver(() -> callback.onPlay());
        }

        @Implementation
        protected void pause() {
            deliver(() -> callback.onPause());
        }

        @Implementation
        protected void skipToNext() {
            deliver(() -> callback.onSkipToNext());
        }

        @Implementation
        protected void skipToPrevious() {
            deliver(() -> callback.onSkipToPrevious());
        }

        @Implementation
        protected void stop() {
            deliver(() -> callback.onStop());
        }
    }
}
