/*
 * Shared fixture for the tests. Before each test an HttpServer on a free loopback port logs every
 * request and serves canned answers, the app's preferences are pointed at it, and Main's static
 * lists and flags are reset to a known four-item list. start then opens MainPlayer as Main would,
 * and the helpers read its views, send keys and count logged requests. idleFor only moves the
 * Robolectric clock, while waitUntil also sleeps for real so the server thread and the app's
 * background work can catch up.
 */
package com.zenrolin.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;
import com.zenrolin.app.activity.Main;
import com.zenrolin.app.playertype.MainPlayer;

import app.core.common.data.Category;
import app.core.common.data.MediaItem;

import e.a.b.b.f0;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A local server that records what it is sent, the list MainPlayer reads, and MainPlayer started
 * as Main starts it.
 */
public abstract class PlayerTestBase
{
    /** "METHOD /path" and, for a POST, " body". */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The text served at /playlist.json. Tests set it before building Main.
     */
    protected String playlist = "{}";
    protected HttpServer server;
    protected String base;
    protected ActivityController<MainPlayer> controller;
    protected MainPlayer activity;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back into base. The handler runs
        // on the server's thread, hence the CopyOnWriteArrayList for requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // A GET body is empty, so only POSTs gain the body part.
            requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            byte[] answer = new byte[0];
            int code = 200;
            // A two-segment HLS playlist of 30 s segments. .ts paths get 188 zero bytes, the
            // length of one MPEG-TS packet.
            if (path.endsWith(".m3u8")) answer = "#EXTM3U\n#EXTINF:30.0,\na.ts\n#EXTINF:30.0,\nb.ts\n".getBytes(UTF_8);
            else if (path.endsWith(".ts")) answer = new byte[188];
            else if (path.equals("/playlist.json")) answer = playlist.getBytes(UTF_8);
            else if (path.equals("/redirect")) {
                exchange.getResponseHeaders().add("Location", "/final.m3u8");
                code = 302;
            } else if (path.startsWith("/dead")) code = 404;
            // A length of -1 tells HttpServer there is no response body, as for the 302, the 404
            // and any unknown path.
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Written before any activity is built, so the app reads this server address.
        prefs().edit().putString("ServerUrl", base).commit();
        // Main's fields are static and outlive a test, so each one a test may change is reset
        // here.
        Main.hiddenCategoryIds.clear();
        Main.nextInterstitialTime = 0;
        Main.categoryList = new ArrayList<>(List.of(new Category("0", "All"), new Category("10", "News"), new Category("20", "Music")));
        // Built after base is set, because item puts base into each URL.
        Main.mediaList = new ArrayList<>(List.of(item("1", "One", "one.m3u8", "mainplayer", "10"),
                item("2", "Two", "two.m3u8", "defaultplayer", "20"), item("3", "Web", "web.m3u8", "webplayer", "20"),
                item("4", "Four", "four.m3u8", "mainplayer", "20")));
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    protected static android.content.SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DB", Context.MODE_PRIVATE);
    }

    /**
     * Headers is stored as a JSON string, not as an object.
     */
    protected MediaItem item(String no, String name, String path, String player, String category) throws Exception
    {
        return new MediaItem(new JSONObject().put("MediaNo", no).put("MediaName", name).put("MediaUrl", base + path)
                .put("Player", player).put("CategoryId", category).put("Headers", "{\"X-Token\":\"t\"}"));
    }

    /** Starts MainPlayer with the extras Main gives it, on item number index of Main.mediaList. */
    protected void start(int index)
    {
        // index counts in Main.mediaList, which includes Web, not in MainPlayer's list.
        MediaItem first = Main.mediaList.get(index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPlayer.class)
                .putExtra("MediaNo", first.getMediaNo()).putExtra("MediaName", first.getName())
                .putExtra("MediaUrl", first.getUrl()).putExtra("MediaType", first.getType())
                .putExtra("PlayerControl", first.getPlayerControl()).putExtra("Headers", first.getHeaders())
                .putExtra("UserAgent", first.getUserAgent());
        controller = Robolectric.buildActivity(MainPlayer.class, intent).setup();
        activity = controller.get();
    }

    protected void key(int keyCode)
    {
        // onKeyDown is called directly, so no key-up follows and the view tree's dispatch is
        // skipped.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    protected f0 player()
    {
        return (f0) ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    protected ListView list()
    {
        return activity.findViewById(R.id.MediaList);
    }

    protected long count(String request)
    {
        // Matches by prefix: "POST /event" counts all events, while a longer prefix also pins the
        // start of the body.
        return requests.stream().filter(r -> r.startsWith(request)).count();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // 500 rounds of idle plus a 10 ms sleep, at least about 5 s in all. idle runs only tasks
        // already due and does not move the clock.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /** Runs the main looper's clock forward. */
    protected static void idleFor(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
