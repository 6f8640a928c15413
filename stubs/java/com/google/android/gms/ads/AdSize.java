// Stand-in for the ads service (obfuscated names kept); it fetches and shows no real ads.
package com.google.android.gms.ads;

public class AdSize
{
    /** The standard banner, in dp. */
    public static final AdSize m = new AdSize(320, 50);

    final int width, height;

    AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
