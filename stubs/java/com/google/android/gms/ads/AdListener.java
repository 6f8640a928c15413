// Stand-in for the ads service (obfuscated names kept); it fetches and shows no real ads.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdFailedToLoad(int errorCode) { }

    /** The ad was closed. */
    public void a() { }

    /** The ad was loaded. */
    public void d() { }
}
