// Stand-in for the ads service (obfuscated names kept); it fetches and shows no real ads.
package com.google.android.gms.ads;

public class AdRequest
{
}
