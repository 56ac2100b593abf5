/*
 * Runs a background thread that batches values posted from other threads and delivers them about
 * every 20 ms through onPrineRexTick on the main activity's events. Channel levels and port levels
 * go into static buffers through the synchronized put methods. Each tick detaches those buffers
 * and installs fresh ones, so a posted value is delivered at most once. Device arguments stay
 * registered by address until removed and are sent with every delivery. Setting running to false
 * ends the loop.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.Control;
import com.engine.core.log.log;
import com.engine.core.utils.sConfig;
import com.engine.core.utils.sUtil;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRexTick extends Thread {

    /**
     * One port level sample; within a tick a later sample for the same address and port replaces
     * the earlier one, because ports is keyed by key(address, port).
     */
    public static class PortTick {

        public String source;
        public String address;
        public String type;
        public Integer port;
        public Object level;

        public PortTick(String address, String type, Integer port, Object level) {
            this.address = address;
            this.type = type;
            this.port = port;
            this.level = level;
        }

        /**
         * For example, address AA and port 2 give AA|2.
         */
        public static String key(String address, int port) {
            return address + "|" + port;
        }

        /**
         * Consumers get a positional array in the order address, type, port, level.
         */
        public JSONArray toJSONArray() {
            JSONArray deviceJson = new JSONArray();
            deviceJson.put(address);
            deviceJson.put(type);
            deviceJson.put(port);
            deviceJson.put(level);
            return deviceJson;
        }

    }

    private static volatile JSONObject channels = new JSONObject();
    private static volatile Map<String, PortTick> ports = new HashMap<>();
    /**
     * Keyed by device address, so registering another DeviceArguments for the same address
     * replaces the old one; unlike the other two buffers it is not cleared each tick.
     */
    private static volatile Map<String, DeviceArguments> devices = new ConcurrentHashMap<>();

    /**
     * Checked once per loop pass, so clearing it stops the thread after the current tick; volatile
     * makes a write from another thread visible to the loop.
     */
    public volatile boolean running = true;

    /**
     * Takes the class lock that run also takes while swapping buffers, so a level lands either in
     * this tick's batch or in the next one; a second put for the same channel in one tick keeps
     * only the last level.
     */
    public static synchronized void putChannel(String channel, Double level) {
        try {
            channels.put(channel, level);
        } catch (Exception e) {
        }
    }

    public static synchronized void putPort(String address, String type, Integer port, Object level) {
        try {
            ports.put(PortTick.key(address, port), new PortTick(address, type, port, level));
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static synchronized void putDeviceArguments(AbstractDeviceState abstractDeviceState, DeviceArguments deviceArguments) {
        devices.put(abstractDeviceState.getAddress(), deviceArguments);
    }

    public static synchronized void removeDeviceArguments(AbstractDeviceState abstractDeviceState) {
        devices.remove(abstractDeviceState.getAddress());
    }

    @Override
    public void run() {
        log.verbose("{ ===========================");
        log.verbose("PrineRexTick has been started");
        // Each deadline is counted from the previous wake-up time, not from the end of the tick's
        // work.
        long time = System.currentTimeMillis();
        int tickCount = 0;
        while (running) {
            sUtil.sleepTill(time + 20);
            time = System.currentTimeMillis();
            // While an OTA update runs, nothing is sent, the buffers keep collecting values and
            // tickCount does not advance.
            if (PrineRexOTAUpdater.isOtaizing) continue;
            JSONObject axis = new JSONObject();
            JSONObject channelsTmp;
            Map<String, PortTick> portsTmp;
            // Swapping in a fresh buffer under the class lock lets the rest of the tick read the
            // old one without holding the lock while producers keep posting.
            synchronized (PrineRexTick.class) {
                channelsTmp = channels;
                channels = new JSONObject();
            }
            synchronized (PrineRexTick.class) {
                portsTmp = ports;
                ports = new HashMap<>();
            }
            try {
                JSONArray portDeviceCollectionJson = new JSONArray();
                CopyOnWriteArraySet<PortTick> portTicks = new CopyOnWriteArraySet<>(portsTmp.values());
                Iterator<PortTick> it = portTicks.iterator();
                while (it.hasNext()) {
                    PortTick portDeviceJson = it.next();
                    portDeviceCollectionJson.put(portDeviceJson.toJSONArray());
                }

                // A non-empty status object counts as an event by itself and forces a send.
                JSONObject commands = Control.instance.gameController.getLastStatusObject();
                if (MainActivity.maininstance.prinerex.clinoManager != null) {
                    // Apps whose id starts with "prinerex.pro" do not pass channel values on; axis
                    // is still empty at this point.
                    if (!sConfig.APP_ID.startsWith("prinerex.pro")) {
                        MainActivity.maininstance.prinerex.clinoManager.putChannelValues(channelsTmp);
                    }
                    MainActivity.maininstance.prinerex.clinoManager.putAxisValues(axis);
                }

                JSONObject devicesObj = new JSONObject();
                // Each device's arguments are serialized under that device's address, so
                // devicesObj has one entry per registered address.
                CopyOnWriteArraySet<DeviceArguments> deviceArgumentsCopyOnWriteArraySet = new CopyOnWriteArraySet<>(devices.values());
                Iterator<DeviceArguments> deviceArgumentsIterator = deviceArgumentsCopyOnWriteArraySet.iterator();
                while (deviceArgumentsIterator.hasNext()) {
                    DeviceArguments deviceArguments = deviceArgumentsIterator.next();
                    JSONObject device = deviceArguments.toJSONObject();
                    devicesObj.put(deviceArguments.device.getAddress(), device);
                }
                boolean hasChannelEvents = channelsTmp.length() > 0;
                boolean hasAxisEvents = axis.length() > 0;
                boolean hasPortEvents = portDeviceCollectionJson.length() > 0;
                boolean hasCommandEvents = commands.length() > 0;
                // Without other events, device state is only sent every fifth tick
                if (!hasChannelEvents && !hasAxisEvents && !hasPortEvents && !hasCommandEvents) {
                    if (devicesObj.length() > 0 && tickCount % 5 == 0) {
                        MainActivity.maininstance.getEvents().onPrineRexTick(channelsTmp, axis, portDeviceCollectionJson, commands, devicesObj);
                    }
                } else {
                    MainActivity.maininstance.getEvents().onPrineRexTick(channelsTmp, axis, portDeviceCollectionJson, commands, devicesObj);
                }
            } catch (Exception e) {
                log.error(e);
            }
            // Counts every tick that was not skipped for OTA, including ones that failed.
            tickCount++;
        }
        log.verbose("PrineRexTick has been stopped");
        log.verbose("} ===========================");
    }
}
