package com.galnedex.prinerex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.engine.core.utils.sFile;
import com.galnedex.prinerex.helpers.SBFirebaseMessagingService;
import com.galnedex.prinerex.sim.SimLanguageServer;
import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.utils.sConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The start: runs the real SBMain and MainActivity under Robolectric and plays the page and the outside world from
 * the script file named by the system property "script" (see the README for the commands). It prints every event
 * the app sends to its pages, every write a simulated device receives, every bridge return value, and each request
 * and notification the app makes of the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final AppHarness h = new AppHarness();
    private final Map<String, SimPeripheral> devices = new HashMap<>();
    private String lastTick;
    private int sameTicks;
    private boolean bluetoothOn = true;
    /** The app's request of the phone that waits for the user's answer. */
    private ShadowActivity.IntentForResult request;
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean finished;

    /** The commands that set up the world the app starts in. */
    private static final List<String> BEFORE_START = Arrays.asList("device", "characteristic", "bluetooth", "langserver",
            "cached", "language");

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "start/example.script");
        List<String> lines = Files.readAllLines(Paths.get(script));
        h.listen(this::printEvent);
        // -Dlog=true also prints the app's log
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        boolean started = false;
        try {
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+", 2);
                String rest = w.length > 1 ? w[1] : "";
                if (!started && !BEFORE_START.contains(w[0])) {
                    h.start(bluetoothOn);
                    started = true;
                    watchPhone();
                }
                step(w[0], rest);
                if (started) {
                    pump(0);
                    watchPhone();
                }
            }
            if (!started) h.start(bluetoothOn);
        } finally {
            flushTicks();
            for (SimPeripheral p : devices.values()) p.stopAdvertising();
            h.stop();
        }
    }

    private void step(String command, String rest) throws Exception {
        String[] a = rest.split("\\s+");
        switch (command) {
            case "device": // device NAME ADDRESS ADVERTISEMENT-HEX
                SimPeripheral p = new SimPeripheral(AppHarness.app(), a[1]);
                final String name = a[0];
                p.setWriteListener((peripheral, write) -> System.out.println("write " + name + " " + write));
                p.advertise(hex(a[2]));
                devices.put(name, p);
                break;
            case "characteristic": // characteristic NAME SERVICE CHARACTERISTIC PROPERTIES [VALUE-HEX]
                devices.get(a[0]).addCharacteristic(UUID.fromString(a[1]), UUID.fromString(a[2]), properties(a[3]));
                if (a.length > 4) devices.get(a[0]).setValue(UUID.fromString(a[2]), hex(a[4]));
                break;
            case "advertise": // advertise NAME [PERIOD-MS]
                devices.get(a[0]).startAdvertising(a.length > 1 ? Long.parseLong(a[1]) : 300);
                break;
            case "silence": // silence NAME
                devices.get(a[0]).stopAdvertising();
                break;
            case "notify": // notify NAME CHARACTERISTIC HEX
                devices.get(a[0]).sendNotification(UUID.fromString(a[1]), hex(a[2]));
                break;
            case "drop": // drop NAME
                devices.get(a[0]).disconnect();
                break;
            case "refuse": // refuse NAME on|off
                devices.get(a[0]).setRefuseWrites(a[1].equals("on"));
                break;
            case "call": // call API JSON
                h.call(a[0], rest.substring(a[0].length()).trim());
                break;
            case "bridge": // bridge METHOD [ARGUMENT]
                Object value = h.bridge(a[0], Arrays.copyOfRange(a, 1, a.length));
                System.out.println("return " + a[0] + " " + value);
                break;
            case "tilt": // tilt PITCH ROLL [YAW], degrees
                tilt(Double.parseDouble(a[0]), Double.parseDouble(a[1]), a.length > 2 ? Double.parseDouble(a[2]) : 0);
                break;
            case "key": // key BUTTON_A down|up
                int code = KeyEvent.class.getField("KEYCODE_" + a[0]).getInt(null);
                long now = SystemClock.uptimeMillis();
                h.activity.dispatchKeyEvent(new KeyEvent(now, now, a[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                        code, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
                break;
            case "axis": // axis X 0.5
                axis(MotionEvent.class.getField("AXIS_" + a[0]).getInt(null), Float.parseFloat(a[1]));
                break;
            case "push": // push {"data": "..."}: a message with this data map
                JSONObject data = new JSONObject(rest);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, data.getString(key));
                }
                Robolectric.setupService(SBFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(map));
                break;
            case "bluetooth": // bluetooth on|off
                // before the start it sets the adapter's state at start; after it, pump() broadcasts the change
                if (h.activity == null) bluetoothOn = a[0].equals("on");
                else if (a[0].equals("on")) AppHarness.adapter().enable();
                else AppHarness.adapter().disable();
                break;
            case "answer": // answer allow|deny: the user answers the app's request
                boolean allow = a[0].equals("allow");
                // the phone turns Bluetooth on before it answers an allowed enable request
                if (allow && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.intent.getAction())) AppHarness.adapter().enable();
                shadowOf(h.activity).receiveResult(request.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                request = null;
                break;
            case "back": // back: the user presses the phone's Back key
                h.back();
                break;
            case "langserver": // langserver FILE|off, before the start: what the language server serves, or out of reach
                if (a[0].equals("off")) AppHarness.languageServerUnreachable();
                else sConfig.HTTP_APPLANG_URL = SimLanguageServer.start(Paths.get(a[0])).url();
                break;
            case "cached": // cached FILE, before the start: the dictionary an earlier run cached in the app's files
                sFile.writeString(sFile.getPath("dictionary.json"), new String(Files.readAllBytes(Paths.get(a[0])), StandardCharsets.UTF_8));
                break;
            case "language": // language CODE, before the start: the phone's language
                Locale.setDefault(new Locale(a[0]));
                RuntimeEnvironment.setQualifiers(a[0]);
                // SBMain read the settings, the language among them, when Robolectric created the application
                // before this script ran: they are read again as SBMain reads them
                new sConfig();
                break;
            case "wait": // wait MS
                pump(Long.parseLong(a[0]));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /** Runs the app; when the adapter changed state (by the script or by the app), broadcasts it as the phone does. */
    private void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            h.pump(Math.min(50, ms));
            boolean on = AppHarness.adapter().isEnabled();
            if (h.activity != null && on != bluetoothOn) {
                bluetoothOn = on;
                broadcast(on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF);
                broadcast(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Prints each request the app makes of the phone, each notification it posts, and when the activity finishes. */
    private void watchPhone() {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(h.activity).getNextStartedActivityForResult()) != null) {
            System.out.println("request " + asked.intent.getAction());
            request = asked;
        }
        NotificationManager manager = AppHarness.app().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (notifications.add(n)) System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (!finished && h.activity.isFinishing()) {
            finished = true;
            System.out.println("finished");
        }
    }

    private void broadcast(int state) {
        AppHarness.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        h.pump(0);
    }

    private void printEvent(JSONObject event) {
        String text = event.toString();
        if ("PRINEREX_TICK".equals(event.optString("name"))) {
            if (text.equals(lastTick)) {
                sameTicks++;
                return;
            }
            flushTicks();
            lastTick = text;
        }
        System.out.println("event " + text);
    }

    private void flushTicks() {
        if (sameTicks > 0) System.out.println("event (the last tick again, " + sameTicks + " times)");
        sameTicks = 0;
    }

    /** The phone tilted: a rotation vector whose orientation is this pitch, roll and yaw. */
    private void tilt(double pitch, double roll, double yaw) {
        double[] q = multiply(multiply(quaternion(0, 0, 1, -yaw), quaternion(1, 0, 0, -pitch)), quaternion(0, 1, 0, roll));
        SensorManager sensors = AppHarness.app().getSystemService(SensorManager.class);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setValues(new float[]{(float) q[0], (float) q[1], (float) q[2], (float) q[3]}).build());
    }

    private void axis(int axis, float value) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        h.activity.dispatchGenericMotionEvent(event);
    }

    /** x, y, z, w of a rotation by the angle in degrees about the axis. */
    private static double[] quaternion(double x, double y, double z, double degrees) {
        double half = Math.toRadians(degrees) / 2, s = Math.sin(half);
        return new double[]{x * s, y * s, z * s, Math.cos(half)};
    }

    private static double[] multiply(double[] a, double[] b) {
        return new double[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    private static int properties(String list) {
        int p = 0;
        for (String s : list.split(",")) {
            switch (s) {
                case "read": p |= BluetoothGattCharacteristic.PROPERTY_READ; break;
                case "write": p |= BluetoothGattCharacteristic.PROPERTY_WRITE; break;
                case "write_nr": p |= BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE; break;
                case "notify": p |= BluetoothGattCharacteristic.PROPERTY_NOTIFY; break;
                default: throw new IllegalArgumentException("unknown property: " + s);
            }
        }
        return p;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
