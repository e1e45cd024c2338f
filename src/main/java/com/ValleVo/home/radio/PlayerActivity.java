/*
 * Plays a stream full screen on a SurfaceView. The player exists only between onStart and onStop,
 * so each return to the foreground builds a fresh player that starts the uri from the beginning.
 */
package com.ValleVo.home.radio;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays the TV stream given in the "uri" extra full screen.
 */
public class PlayerActivity extends Activity {

    private SurfaceView surfaceView;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built here rather than in onCreate, so a new player replaces the one released in every
        // onStop.
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surfaceView);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("uri")));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees decoder and network resources while the screen is hidden; nulling the field drops
        // the released instance.
        player.release();
        player = null;
    }
}
