/*
 * Resolves the playable link for an item on a new background thread. Catch-up template
 * substitution comes first, then one request that follows http(s) redirects, then a Bundle handed
 * to the caller's Handler.Callback on the main looper. The callback gets the final link with the
 * type, headers and user agent passed through unchanged, so the caller can start playback without
 * doing network work itself.
 */
package app.core.common.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Works out the link an item plays, off the main thread, and hands it to the callback on the
 * main thread.
 */
public class LinkResolver
{
    /**
     * The link is the item's URL or, with CatchupSource and CatchupDate set, CatchupSource with
     * {utc} and {duration} filled in. An http(s) link is followed through its redirects; where
     * that fails it stays as it is. The Message's data holds MediaUrl, MediaType, Headers and
     * UserAgent.
     */
    public void resolve(Context context, String mediaNo, String mediaName, String mediaUrl, String mediaType,
                        String playerType, String playerControl, String catchupDay, String catchupDuration,
                        String catchupDate, String catchupSource, String headers, String userAgent,
                        Handler.Callback callback)
    {
        // Bound to the main looper, so the callback lands on the main thread whichever thread
        // calls resolve.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String link = mediaUrl;
            if (catchupSource != null && !catchupSource.isEmpty() && catchupDate != null && !catchupDate.isEmpty()) {
                // Example: CatchupSource "path?start={utc}&len={duration}" with CatchupDate
                // "12345" and CatchupDuration "60" gives "path?start=12345&len=60"; a null
                // duration leaves len empty.
                link = catchupSource.replace("{utc}", catchupDate).replace("{duration}", catchupDuration == null ? "" : catchupDuration);
            }
            // Only http and https links are probed; any other scheme passes through as it is.
            if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    // Sends the same headers and user agent the player will send, so the probe
                    // looks like the later playback request.
                    for (Map.Entry<String, String> header : PlayerUtils.requestHeaders(headers).entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (userAgent != null && !userAgent.isEmpty()) connection.setRequestProperty("User-Agent", userAgent);
                    // Reading the response code performs the request and follows its redirects,
                    // and getURL then reports the last hop. HttpURLConnection does not follow a
                    // redirect between http and https, so such a chain stops before that hop.
                    connection.getResponseCode();
                    link = connection.getURL().toString();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w("LinkResolver", "Kept " + link, e);
                }
            }
            Bundle data = new Bundle();
            data.putString("MediaUrl", link);
            data.putString("MediaType", mediaType);
            data.putString("Headers", headers);
            data.putString("UserAgent", userAgent);
            Message message = Message.obtain();
            message.setData(data);
            // handleMessage is called directly on the main thread; only the message's data Bundle
            // carries anything.
            handler.post(() -> callback.handleMessage(message));
        }).start();
    }
}
