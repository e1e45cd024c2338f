package com.ValleVo.home.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's part as the app's host: it creates and starts MyService, hands its binder to
 * bindService and launches MainActivity, as Android would.
 */
public class AppHost {

    public MyService service;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public static AppHost launch() {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started before its binder is registered, so MainActivity's
        // bindService gets this very instance. startCommand passes flags 0 and startId 1.
        host.service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), host.service.onBind(null));
        // setup() runs the activity through create, start and resume.
        host.controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.activity = host.controller.get();
        // The bind result arrives through the main looper, so the clock has to run before
        // serviceBound turns true.
        host.waitFor(() -> host.activity.serviceBound);
        return host;
    }

    /** A private field of the app's, read to see what the app holds. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Only fields declared on the owner's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A wrong field name fails the test instead of returning null.
            throw new AssertionError(e);
        }
    }

    /** The options menu that MainActivity inflated (Robolectric's shadow sees no AppCompat menu). */
    public Menu menu() {
        return field(activity, "menu");
    }

    /** MyService's player, to read where playback stands. */
    public SimpleExoPlayer player() {
        return field(service, "player");
    }

    /** Selects a menu item as the action bar does. */
    public void select(int itemId) {
        activity.onOptionsItemSelected(menu().findItem(itemId));
    }

    /** Lays the station list out and returns its row at the position. */
    public View stationRow(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        // Unspecified measure specs, then a fixed 480x800 layout. Only the rows that fit become
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The child index equals the adapter position only while the list is scrolled to the top.
        return list.getChildAt(position);
    }

    /** Saves favourites the way onStationLongClick does, so that the favourite action lists them. */
    public static void saveFavorites(String... titleUrlPairs) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("versionCode", Context.MODE_PRIVATE).edit().putInt("versionCode", 9).commit();
        StringBuilder json = new StringBuilder("{\"Favorite\":[");
        for (int i = 0; i < titleUrlPairs.length; i += 2) {
            // Titles and URLs go into the JSON unescaped, so they must hold no quotes or
            // backslashes. An odd number of arguments throws on the missing URL.
            json.append(i == 0 ? "" : ",").append("{\"Title\":\"").append(titleUrlPairs[i])
                    .append("\",\"Image\":").append(R.drawable.soundwave)
                    .append(",\"Url\":\"").append(titleUrlPairs[i + 1]).append("\"}");
            // commit() writes synchronously, so the values are on disk before the activity
            // launches.
            app.getSharedPreferences("IsFavorite", Context.MODE_PRIVATE).edit()
                    .putBoolean("Favorite" + titleUrlPairs[i], true).commit();
        }
        // count is the number of pairs. For example, two titles with two URLs give 2.
        app.getSharedPreferences("IsFavorite", Context.MODE_PRIVATE).edit()
                .putInt("count", titleUrlPairs.length / 2).commit();
        // This overwrites any earlier saved list. Flags from earlier calls stay set.
        app.getSharedPreferences("Favorite", Context.MODE_PRIVATE).edit()
                .putString("spfavorite", json.append("]}").toString()).commit();
    }

    /** A WAV file of the given length: 8 kHz, mono, 16-bit silence. */
    public static byte[] wav(int seconds) {
        // 8000 samples a second × 1 channel × 2 bytes gives 16000 bytes a second. For example,
        // wav(2) has 32000 data bytes and 32044 in all.
        int dataSize = seconds * 16000;
        // A freshly allocated buffer is zero-filled, which is why the samples are silence.
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, which is 36 + data. The fmt chunk holds 16
        // bytes: PCM 1, 1 channel, 8000 Hz, 16000 bytes a second, block 2, 16 bits.
        buffer.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        return buffer.array();
    }

    /** Serves the body's bytes on 127.0.0.1 for every path and records the paths asked for. */
    public static class StreamServer {
        /**
         * A copy-on-write list, because the server thread adds to it while the test thread reads
         * it.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a test can swap the body while the server runs.
         */
        public volatile byte[] body;
        private final HttpServer server;

        public StreamServer(byte[] body) throws IOException {
            this.body = body;
            // Port 0 takes any free port, and url() reads the port actually bound.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().getPath());
                // The body is read once so that the declared length and the bytes written always
                // match.
                byte[] bytes = this.body;
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                } catch (IOException ignored) {
                    // the player or recorder closed the connection
                }
            });
            // Requests are served on the server's own thread, apart from Robolectric's main
            // looper.
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            server.stop(0);
        }
    }

    /** Moves Robolectric's clock in small steps until the condition holds (at most 10 s of real time). */
    public void waitFor(BooleanSupplier condition) {
        // The deadline is in real time because the player and the server run on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each step runs 10 ms of posted main-thread work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short real sleep lets background threads make progress between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
