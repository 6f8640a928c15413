/*
 * Sends JSON reports by HTTP POST on a new thread for each call. serverUrl reads the base address
 * from preferences and caches it. reportStatus builds a MediaNo/Status/Player object and posts it
 * to the base plus "status". sendEvent posts to the cached base plus the event type, so serverUrl
 * must have run earlier in the process. The base is joined by plain concatenation, so it must end
 * with the separator these paths need.
 */
package app.core.common.util;

import android.content.Context;
import android.util.Log;

import com.zenrolin.app.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts status reports and events as JSON to the app's server, off the main thread. A failure is
 * logged and dropped.
 */
public class StatsReporter
{
    /** The server address last read; sendEvent has no Context to read it. */
    private static String server;

    /** The server address: prefs "DB" key "ServerUrl", else the string resource server_url. */
    public static String serverUrl(Context context)
    {
        // Read again on every call, so a changed preference takes effect on the next report.
        server = context.getSharedPreferences("DB", Context.MODE_PRIVATE)
                .getString("ServerUrl", context.getString(R.string.server_url));
        return server;
    }

    public static void reportStatus(Context context, String mediaNo, String status, String player)
    {
        try {
            JSONObject report = new JSONObject();
            report.put("MediaNo", mediaNo);
            report.put("Status", status);
            report.put("Player", player);
            // Only building the JSON can throw here; network failures happen later on post's
            // thread and are logged there.
            post(serverUrl(context) + "status", report);
        } catch (Exception e) {
            Log.w("StatsReporter", "Status report dropped", e);
        }
    }

    public static void sendEvent(String type, JSONObject data)
    {
        post(server + type, data);
    }

    private static void post(String url, JSONObject body)
    {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code makes the request complete; the response body is never
                // read.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                Log.w("StatsReporter", "Posting to " + url + " failed", e);
            }
        }).start();
    }
}
