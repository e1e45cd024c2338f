/*
 * Application subclass whose one method builds the data source factory the player reads through.
 * The bandwidth meter is passed both to the default factory and to its HTTP factory, so transfers
 * on either path report to it.
 */
package com.ValleVo.home.radio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public class DemoApplication extends Application {

    /**
     * Opens http streams and local files. The meter, when given, measures the transfers.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                new DefaultHttpDataSource.Factory().setTransferListener(bandwidthMeter));
    }
}
