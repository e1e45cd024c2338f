// Stand-in for Google Mobile Ads' AdView (the ad network is a service not rebuilt here):
// a loaded banner is a plain coloured placeholder of the ad size's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Unlike the real AdView, which throws when size or unit id is unset, this returns
        // silently.
        if (adUnitId == null || adSize == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (destroyed) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumHeight(Math.round(adSize.height * density));
            setBackgroundColor(Color.LTGRAY);
        }, AdRequest.LOAD_MILLIS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A banner takes the width it is given and only its own height: none until an ad loads.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void destroy() {
        destroyed = true;
        setBackground(null);
        setMinimumHeight(0);
    }
}
