// Stand-in for the ads service (obfuscated names kept); it fetches and shows no real ads. A load answers on the main thread as AdView's does; c() shows a toast in place of the ad and
// then reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = "";
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * The AdRequest is ignored and success depends only on a non-empty ad unit id, whereas the
     * real SDK requests an ad from the network.
     */
    public void loadAd(AdRequest request)
    {
        handler.post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (adListener == null) return;
            if (loaded) adListener.d();
            else adListener.onAdFailedToLoad(1);
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean b()
    {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void c()
    {
        if (!loaded) return;
        loaded = false;
        Toast.makeText(context, "Interstitial ad", Toast.LENGTH_SHORT).show();
        handler.post(() -> {
            if (adListener != null) adListener.a();
        });
    }
}
