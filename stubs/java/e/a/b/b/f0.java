// Stand-in for the media player library's player (obfuscated name kept). It decodes nothing: it
// opens the URL with its request headers, reads the answer and runs through the playback states
// (1 idle, 2 buffering, 3 ready, 4 ended) as a player would, telling every y.b on the main thread.
package e.a.b.b;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only state changes and load errors ever reach listeners; the other y.b callbacks, such as
 * loading, timeline, tracks and seek processed, are never called, unlike the real player.
 */
public class f0 implements y
{
    /** What w() returns while the duration is unknown. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<y.b> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private long position, positionSince, duration = TIME_UNSET;
    /** Raised by every prepare and stop, so a load that was dropped reports nothing. */
    private int loadId;

    public void a(y.b listener)
    {
        listeners.add(listener);
    }

    /** Sets play-when-ready. */
    public void a(boolean playWhenReady)
    {
        if (this.playWhenReady == playWhenReady) return;
        position = U();
        positionSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public boolean J()
    {
        return playWhenReady;
    }

    public int getPlaybackState()
    {
        return state;
    }

    /** Stops: goes idle and drops the loading. */
    public void b()
    {
        loadId++;
        setState(1);
        position = 0;
    }

    /** Releases: stops and drops the listeners. */
    public void a()
    {
        b();
        listeners.clear();
    }

    /** Position in ms. */
    public long U()
    {
        long now = position;
        if (state == 3 && playWhenReady) now += SystemClock.elapsedRealtime() - positionSince;
        if (duration != TIME_UNSET && now > duration) now = duration;
        return Math.max(now, 0);
    }

    /** Duration in ms, TIME_UNSET while unknown. */
    public long w()
    {
        return duration;
    }

    /** Seeks to a position in ms. */
    public void a(long positionMs)
    {
        // Only the position and its clock change: the state stays as it is and no listener is
        // told, whereas the real player reports a seek to its listeners.
        position = positionMs;
        positionSince = SystemClock.elapsedRealtime();
    }

    /** Opens the URL off the main thread with the given request headers. */
    public void prepare(String url, Map<String, String> headers)
    {
        final int id = ++loadId;
        setState(2);
        position = 0;
        duration = TIME_UNSET;
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code < 200 || code > 299) throw new java.io.IOException("HTTP " + code);
                }
                try (PushbackInputStream in = new PushbackInputStream(connection.getInputStream(), 7)) {
                    byte[] head = new byte[7];
                    int n = in.readNBytes(head, 0, 7);
                    in.unread(head, 0, n);
                    // A playlist is read only to sum its segment durations, so the player stays
                    // ready (3) and never reaches ended (4), whereas the real player plays the
                    // segments through to the end.
                    if (new String(head, 0, n, StandardCharsets.UTF_8).equals("#EXTM3U")) {
                        long total = playlistDuration(in);
                        post(id, () -> {
                            duration = total;
                            setState(3);
                        });
                    } else {
                        post(id, () -> setState(3));
                        in.transferTo(java.io.OutputStream.nullOutputStream());
                        post(id, () -> setState(4));
                    }
                }
            } catch (Exception e) {
                post(id, () -> {
                    setState(1);
                    for (y.b listener : listeners) listener.a(new h_2(e));
                });
            }
        }).start();
    }

    /** Sums the #EXTINF seconds of an HLS playlist, in ms. */
    private static long playlistDuration(InputStream in) throws java.io.IOException
    {
        double seconds = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
        }
        return Math.round(seconds * 1000);
    }

    private void post(int id, Runnable change)
    {
        mainHandler.post(() -> {
            if (id == loadId) change.run();
        });
    }

    private void setState(int newState)
    {
        if (state == newState) return;
        position = U();
        positionSince = SystemClock.elapsedRealtime();
        state = newState;
        notifyState();
    }

    private void notifyState()
    {
        for (y.b listener : listeners) listener.a(playWhenReady, state);
    }
}
