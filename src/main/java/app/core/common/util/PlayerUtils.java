/*
 * Glue between stored item fields and the player. play turns a Headers JSON text and a user agent
 * into a request header map and hands it to the player with the URL. requestHeaders does that
 * parsing for both play and LinkResolver, and startService picks the start call that fits the
 * platform version. createAdRequest ignores its context.
 */
package app.core.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import e.a.b.b.f0;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlayerUtils
{
    /**
     * Hands the URL to the player with the request headers of the Headers JSON object and a
     * User-Agent (the item's, else the app's name). autoPlay "true" starts playback when ready.
     */
    public static void play(Context context, f0 player, String url, String type, String headers, String userAgent, String autoPlay)
    {
        Map<String, String> requestHeaders = requestHeaders(headers);
        // Set after the parsed headers, so it replaces any User-Agent key from the JSON; e.g.
        // {"Referer":"r","User-Agent":"x"} with an empty userAgent sends Referer r and the app's
        // label as User-Agent.
        requestHeaders.put("User-Agent", userAgent != null && !userAgent.isEmpty()
                ? userAgent : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        player.prepare(url, requestHeaders);
        // Only the exact text "true" passes true; null, "TRUE" or "1" pass false.
        player.a("true".equals(autoPlay));
    }

    /** The request headers of a Headers JSON object; none when it is empty or malformed. */
    static Map<String, String> requestHeaders(String headers)
    {
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null && !headers.isEmpty()) {
            try {
                JSONObject json = new JSONObject(headers);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getString turns non-string values into text, so {"X-Id":5} gives the header
                    // value "5".
                    requestHeaders.put(key, json.getString(key));
                }
            } catch (Exception e) {
                Log.w("PlayerUtils", "Headers ignored: " + headers, e);
                // Drops any pairs added before the failure, so the result holds all of the headers
                // or none.
                requestHeaders.clear();
            }
        }
        return requestHeaders;
    }

    public static AdRequest createAdRequest(Context context)
    {
        return new AdRequest();
    }

    public static void startService(Context context, Intent intent)
    {
        // From Android O, a service started this way must call startForeground soon after, as
        // PopupPlayer does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
