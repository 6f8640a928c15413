// Stand-in for the ads service (obfuscated names kept); it fetches and shows no real ads. A grey box of the banner's size; a load answers on the main thread: loaded when an ad unit
// id is set, failed (code 1) when it is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private AdSize adSize = AdSize.m;
    private String adUnitId = "";
    private AdListener adListener;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            // An ad unit id that was never set gets a failure callback here, while the real AdView
            // throws IllegalStateException from loadAd.
            if (adUnitId == null || adUnitId.isEmpty()) adListener.onAdFailedToLoad(1);
            else adListener.d();
        });
    }

    /** Destroys the banner. */
    public void a()
    {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }
}
