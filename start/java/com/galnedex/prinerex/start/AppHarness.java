package com.galnedex.prinerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.engine.core.Frames;
import com.engine.core.Main;
import com.engine.core.frames.WebFrameView;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.sim.SimLanguageServer;
import com.galnedex.prinerex.utils.sConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Plays the page and the phone around the real app under Robolectric (run inside a Robolectric test): starts
 * SBMain and MainActivity, calls the bridge of the main web frame as a page would, and keeps every event the app
 * delivers to the pages (through a listening page beside the app's). Events reach the pages on the main thread, so
 * pump() runs the main Looper.
 */
public class AppHarness {
    /** The system property that points the language server setting (sConfig.HTTP_APPLANG_URL) elsewhere. */
    public static final String APPLANG_URL = "prinerex.applang.url";

    public final List<JSONObject> events = new ArrayList<>();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private EventListener listener;

    public interface EventListener {
        void onEvent(JSONObject event);
    }

    public AppHarness listen(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter adapter() {
        return app().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Starts the app as the launcher would, with Bluetooth on or off, the permissions granted and a rotation sensor. */
    public AppHarness start(boolean bluetoothOn) {
        pointLanguageServerHere();
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(bluetoothOn);
        SensorManager sensors = app().getSystemService(SensorManager.class);
        if (sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        addPage();
        controller.start().postCreate(null).resume().visible();
        activity = controller.get();
        pump(0);
        return this;
    }

    /** The page that listens: a frame beside the app's, keeping each event delivered to the pages, in order. */
    private void addPage() {
        try {
            WebFrameView page = new WebFrameView(controller.get(), new JSONObject().put("id", "harness")) {
                @Override
                public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                    collect(script);
                }
            };
            Main.instance.frames.frames.put(page.getFrameId(), page);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unless the setting already points somewhere, starts one local language server for this JVM serving
     * start/dictionary.json, and points the setting at it. Robolectric creates SBMain, which reads the setting, before
     * any test code runs, so the setting itself is pointed there too (unless it points at this machine already)
     * before the activity asks for the dictionary.
     */
    private static synchronized void pointLanguageServerHere() {
        try {
            if (System.getProperty(APPLANG_URL) == null)
                System.setProperty(APPLANG_URL, SimLanguageServer.start(Paths.get("start/dictionary.json")).url());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!sConfig.HTTP_APPLANG_URL.startsWith("http://127.0.0.1:"))
            sConfig.HTTP_APPLANG_URL = System.getProperty(APPLANG_URL);
    }

    /** Points the setting at a closed local port, as a server that can't be reached; returns the setting it had. */
    public static String languageServerUnreachable() throws IOException {
        String before = sConfig.HTTP_APPLANG_URL;
        try (ServerSocket socket = new ServerSocket(0)) {
            sConfig.HTTP_APPLANG_URL = "http://127.0.0.1:" + socket.getLocalPort();
        }
        return before;
    }

    /** Leaves the app the way its exit does: threads stopped, activity finished and destroyed. */
    public void stop() {
        if (activity == null) return;
        activity.doExit();
        controller.pause().stop().destroy();
        pump(0);
        activity = null;
    }

    /** The user presses the phone's Back key. */
    public void back() {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        pump(0);
    }

    public WebFrameView frame() {
        return (WebFrameView) Main.instance.frames.frames.get("main");
    }

    /** A page's call of the bridge: engine.call(api, json). */
    public void call(String api, String json) {
        frame().call(api, json);
        pump(0);
    }

    /** A page's call of one of the frame's other @JavascriptInterface methods; returns its value. */
    public Object bridge(String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = frame().getClass().getMethod(method, types);
        Object result = m.invoke(frame(), (Object[]) args);
        pump(0);
        return result;
    }

    /** Runs the main Looper for the given real time (at least once), keeping each event the page receives. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            last = now;
            main.idle();
            if (millis > 0) sleep(2);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until an event with this name (and passing the test) arrives; null when none came in time. */
    public JSONObject await(String name, Predicate<JSONObject> test, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int seen = 0;
        while (true) {
            for (; seen < events.size(); seen++) {
                JSONObject e = events.get(seen);
                if (name.equals(e.optString("name")) && (test == null || test.test(e))) return e;
            }
            if (System.currentTimeMillis() > end) return null;
            pump(10);
        }
    }

    public JSONObject await(String name, long timeoutMs) {
        return await(name, null, timeoutMs);
    }

    private void collect(String script) {
        String prefix = Frames.EVENT_FUNCTION + "(";
        if (!script.startsWith(prefix)) return;
        try {
            JSONObject event = new JSONObject(script.substring(prefix.length(), script.length() - 1));
            events.add(event);
            if (listener != null) listener.onEvent(event);
        } catch (JSONException e) {
            throw new IllegalStateException("not an event: " + script, e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
