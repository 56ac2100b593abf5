/*
 * Keeps the connection state of one brick or hub and turns the application's commands into calls
 * on the hub library. The constructor hands this object to the device as its state callback, and
 * connect() sets the connecting flag before asking the device to connect; the library then answers
 * through connected(), connectionFailed() or disconnected(). connected() attaches listeners that
 * write each reading into the shared DeviceArguments, which is published to PrineRexTick,
 * withdrawn again on failure or disconnect, and MainActivity's event sink is told of each
 * transition. The drive methods map integer values onto each hub family's calls, while
 * setSensorActive keeps the per-port sensors, irTxes and servoMotors arrays in step through
 * stopPreviousSensorIfNeeds and checkSetNewSensor.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.prinerex.libsbrick.AccelerationListener;
import com.prinerex.libsbrick.Accelerometer;
import com.prinerex.libsbrick.BasicPf1Hub;
import com.prinerex.libsbrick.BatteryVoltageListener;
import com.prinerex.libsbrick.BatteryVoltageSensor;
import com.prinerex.libsbrick.BuWizz;
import com.prinerex.libsbrick.BuWizz3;
import com.prinerex.libsbrick.BuWizzNotifyAvailable;
import com.prinerex.libsbrick.BuWizzNotifyListener;
import com.prinerex.libsbrick.BuWizzPortAvailable;
import com.prinerex.libsbrick.BuWizzPortListener;
import com.prinerex.libsbrick.ButtonStatusAvailable;
import com.prinerex.libsbrick.ButtonStatusListener;
import com.prinerex.libsbrick.ColorListener;
import com.prinerex.libsbrick.CurrentListener;
import com.prinerex.libsbrick.CurrentSensor;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GamepadAxis;
import com.prinerex.libsbrick.GamepadAxisListener;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.prinerex.libsbrick.Gyroscope;
import com.prinerex.libsbrick.IrTx;
import com.prinerex.libsbrick.LegoBoostColorProximitySensor;
import com.prinerex.libsbrick.LegoColor;
import com.prinerex.libsbrick.LegoControlPlusHub;
import com.prinerex.libsbrick.LegoControlPlusLMotor;
import com.prinerex.libsbrick.LegoPf1Motor;
import com.prinerex.libsbrick.LegoPf2Wedo2Hub;
import com.prinerex.libsbrick.LegoWedo2ProximitySensor;
import com.prinerex.libsbrick.LegoWedo2SmartHub;
import com.prinerex.libsbrick.LegoWedo2TiltSensor;
import com.prinerex.libsbrick.LegoWedoProximitySensor;
import com.prinerex.libsbrick.LegoWedoTiltSensor;
import com.prinerex.libsbrick.Motor;
import com.prinerex.libsbrick.MotorPositionListener;
import com.prinerex.libsbrick.MotorSpeedListener;
import com.prinerex.libsbrick.OrientationListener;
import com.prinerex.libsbrick.OrientationSensor;
import com.prinerex.libsbrick.Pf2ProtocolVersionListener;
import com.prinerex.libsbrick.Pf2Wedo2PortEventListener;
import com.prinerex.libsbrick.Pf2Wedo2VersionListener;
import com.prinerex.libsbrick.ProximityListener;
import com.prinerex.libsbrick.Renamable;
import com.prinerex.libsbrick.RotationSpeedListener;
import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.PrinerexInterface;
import com.prinerex.libsbrick.PrinerexLight;
import com.prinerex.libsbrick.PrinerexPlus;
import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.PrinerexStateCallback;
import com.prinerex.libsbrick.Sensor;
import com.prinerex.libsbrick.SmartMotorCalibrator;
import com.prinerex.libsbrick.TemperatureListener;
import com.prinerex.libsbrick.TemperatureSensor;
import com.prinerex.libsbrick.TiltAngleListener;
import com.prinerex.libsbrick.TiltListener;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.PrineRex;
import com.galnedex.prinerex.prinerex.DeviceArguments;
import com.galnedex.prinerex.prinerex.DeviceArguments.KEYS;
import com.galnedex.prinerex.prinerex.PrineRexTick;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Base state object handed to the library as the device's state callback, so the library's
 * connected, connectionFailed and disconnected notifications land in the overrides below.
 */
public abstract class AbstractDeviceState extends PrinerexStateCallback {
    /**
     * Period of the telemetry timer in milliseconds: RSSI is fetched every 2 s, and a plain
     * Prinerex also fetches connection parameters on every third tick.
     */
    private final static long TELEMETRY_REFRESH_INTERVAL = 2000;
    /**
     * The library device this state wraps; every listener, drive and sensor call is made on it or
     * on objects built from it.
     */
    final DeviceInterface device;
    /**
     * Used in log lines, in getDetails for both address keys, and as the identifier sent with
     * calibration and tilt events; setAddress here does nothing, so it must be filled elsewhere.
     */
    public volatile String address;
    public volatile String name;
    /**
     * The three connection flags are volatile so that writes made from library callbacks are seen
     * by threads that read them, such as getDetails or the application.
     */
    public volatile boolean connected = false;
    public volatile boolean connecting = false;
    public volatile boolean disconnecting = false;
    PrineRex instance;
    /**
     * One motor slot per port 0 to 3, filled only by the constructor for PF1 and PF2/WeDo 2.0
     * hubs; drive and the doMotor methods read it, and a null slot means nothing is driven.
     */
    Motor[] peripherals = new Motor[4];
    DeviceArguments args;
    /**
     * Per-port flag set when a LegoControlPlusLMotor was started with the SERVOMOTOR method; while
     * true, drive sends the value as a target position through doMotorPosition instead of as
     * power.
     */
    Boolean[] servoMotors = new Boolean[]{false, false, false, false};
    /**
     * Per-port IR transmitter, set only when a color/proximity sensor is started in IR_TRANSMITTER
     * mode and cleared when stopPreviousSensorIfNeeds stops the port's sensor; driveIR does
     * nothing while a slot is null.
     */
    IrTx[] irTxes = new IrTx[4];
    public volatile boolean otaConnect = false;
    /**
     * Channel to state map written by addDriveSequence and emptied by clearDrives; a second put
     * for the same channel replaces the first value.
     */
    Map<Integer, Integer> toDriveValues = new HashMap<>();
    /**
     * Per-port active sensor object; on Prinerex-style and generic devices a non-null entry blocks
     * drive on that port, so a port is either a sensor or a motor output.
     */
    Sensor[] sensors = new Sensor[4];
    long logCounter = 0;
    public volatile boolean visible = false;
    /**
     * Reported as lastseen in getDetails; set from outside through setLastSeenMillis.
     */
    volatile long lastSeenMillis = 0;
    /**
     * Wall-clock time of the last transition handled by disconnected(boolean).
     */
    volatile long lastDisconnectedMillis = 0;
    /**
     * Created in connected() through startTelemetryUpdater and cancelled and nulled in
     * disconnected(boolean); null while no timer runs.
     */
    private Timer telemetryUpdaterTimer;

    /**
     * The callback is registered first, then args is built with a back-reference to this state;
     * refreshBatteryValue must come after, because it writes into args.
     */
    public AbstractDeviceState(PrineRex instance, DeviceInterface device) {
        this.instance = instance;
        this.device = device;
        this.device.setStateCallback(this);
        args = new DeviceArguments(this);
        refreshBatteryValue();
        // Only PF1 and PF2/WeDo 2.0 hubs get ready-made motors in all four slots. For other
        // devices the slots stay null, and drive() skips null slots on Prinerex-style and generic
        // devices.
        if (device instanceof BasicPf1Hub) {
            // PF1 hubs get a LegoPf1Motor on each of ports 0 to 3, which stopPreviousSensorIfNeeds
            // later sets to zero power when a port changes use.
            for (int i = 0; i < 4; i++) {
                peripherals[i] = new LegoPf1Motor((BasicPf1Hub) device, i);
            }
        } else if (device instanceof LegoPf2Wedo2Hub) {
            // On a WeDo 2.0 hub slot 0 is filled too, but drive and driveIR shift the port by one
            // and only reach slots 1 and 2.
            LegoPf2Wedo2Hub dev = (LegoPf2Wedo2Hub) device;
            for (int i = 0; i < 4; i++) {
                peripherals[i] = new LegoControlPlusLMotor(dev, i);
            }
        }
    }

    public DeviceArguments getArgs() {
        return args;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public long getLastSeenMillis() {
        return lastSeenMillis;
    }

    public void setLastSeenMillis(long lastSeenMillis) {
        this.lastSeenMillis = lastSeenMillis;
    }

    public long getLastDisconnectedMillis() {
        return lastDisconnectedMillis;
    }

    public void setLastDisconnectedMillis(long lastDisconnectedMillis) {
        this.lastDisconnectedMillis = lastDisconnectedMillis;
    }

    public DeviceInterface getDevice() {
        return device;
    }

    public void setAddress() {
    }

    @Override
    public void otaProgress(int addr) {
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceType() {
        return "DEVICE_ABSTRACT";
    }

    /**
     * The anomaly flag is computed by each caller from the state it does not expect; for example
     * connect() passes true when the device is not visible or is already connecting, connected or
     * disconnecting, and the line then starts with ANOMALY.
     */
    public String logStatus(boolean anomaly) {
        return (anomaly ? "ANOMALY" : "") + " visible=" + visible + ", connecting=" + connecting + ", connected=" + connected + ", disconnecting=" + disconnecting;
    }

    /**
     * Shorthand for a normal, non-OTA connection with a 5000 ms timeout value.
     */
    public boolean connect() {
        return connect(5000, false);
    }

    /**
     * Sets connecting and clears disconnecting before the library call, so that connected() or
     * connectionFailed() find the expected state; the return value is whatever the device's
     * connect call returns.
     */
    public boolean connect(int timeout, boolean otaConnect) {
        log.debug("brick=" + address + ", " + logStatus(!visible || connecting || connected || disconnecting));
        connecting = true;
        disconnecting = false;
        this.otaConnect = otaConnect;
        if (device instanceof LegoPf2Wedo2Hub) {
            LegoPf2Wedo2Hub dev = (LegoPf2Wedo2Hub) device;
            // Registered before the connect call, so it is in place for any plug or unplug event
            // the hub raises once the link is up.
            dev.setPf2Wedo2PortEventListener(new Pf2Wedo2PortEventListener() {
                @Override
                public void onPlug(int port, int typeId) {
                    // The WeDo 2.0 hub reports ports from 1, so subtracting one stores them under
                    // 0-based ports in args; hub port 1 becomes port 0.
                    if (device instanceof LegoWedo2SmartHub) {
                        port -= 1;
                    }
                    log.debug("########## PLUG: port: " + port + ", type: " + typeId);
                    // The type id is stored under plugged, and onUnplug writes 0, so 0 in this key
                    // means an empty port.
                    args.put(port, DeviceArguments.KEYS.plugged, typeId);
                }

                @Override
                public void onUnplug(int port) {
                    if (device instanceof LegoWedo2SmartHub) {
                        port -= 1;
                    }
                    log.debug("########## UNPLUG: port: " + port);
                    args.put(port, DeviceArguments.KEYS.plugged, 0);
                }
            });
        }
        boolean connect = this.device.connect(5000);
        log.debug("connect res=" + connect);
        return connect;
    }

    //  ________________________________________
    // |  Connection management
    // |________________________________________

    @Override
    public void connected() {
        // Flags are set first and the application is told last. Every listener is therefore
        // registered, and the args published to PrineRexTick, before onPrineRexConnected fires.
        log.debug("brick=" + address + ", " + logStatus(!visible || !connecting || connected || disconnecting));
        // A successful connection also marks the device visible, since it is plainly in range.
        connected = true;
        connecting = false;
        visible = true;
        disconnecting = false;
        // Starts the 2 s RSSI timer; it runs until disconnected(boolean) calls
        // stopTelemetryUpdater.
        startTelemetryUpdater();

        if (device instanceof BasicPf1Hub) {
            ((BasicPf1Hub) device).startDrive();
        }
        // One BuWizz notification carries all seven values, so battery, temperature and the three
        // acceleration keys are overwritten together on each message.
        if (device instanceof BuWizzNotifyAvailable) {
            // buwizz
            ((BuWizzNotifyAvailable) device).setBuWizzNotifyListener(new BuWizzNotifyListener() {
                @Override
                public void onNotify(String fw, String hw, float battVolt, int temp, float accX, float accY, float accZ) {
                    log.verbose("hardware=" + hw + ", firmware=" + fw + ", voltage=" + battVolt + ", temperature=" + temp + ", accel_x=" + accX + ", accel_y=" + accY + ", accel_z=" + accZ);
                    args.put(KEYS.hardware, hw);
                    args.put(KEYS.firmware, fw);
                    args.put(KEYS.battery, battVolt);
                    args.put(KEYS.temperature, temp);
                    args.put(KEYS.accel_x, accX);
                    args.put(KEYS.accel_y, accY);
                    args.put(KEYS.accel_z, accZ);
                }
            });
        }
        if (device instanceof BuWizzPortAvailable) {
            // buwizz ports
            BuWizzPortAvailable dev = (BuWizzPortAvailable) device;
            // Each of the four ports gets its own listener, and portId is copied into a final
            // local so the anonymous listener keeps its own port number; only the relative
            // position is stored, the absolute one is only logged.
            for (int i = 0; i < 4; i++) {
                final int portId = i;
                dev.setBuWizzPortListener(portId, new BuWizzPortListener() {
                    @Override
                    public void onPort(int plugged, int motorVelocity, int absolutePosition, int relativePosition) {
                        log.verbose("portId=" + portId + ", plugged=" + plugged + ", velocity=" + motorVelocity + ", absolutePosition=" + absolutePosition + ", position=" + relativePosition);
                        args.put(portId, DeviceArguments.KEYS.plugged, plugged);
                        args.put(portId, DeviceArguments.KEYS.motor_speed, motorVelocity);
                        args.put(portId, DeviceArguments.KEYS.motor_position, relativePosition);
                    }
                });
            }
        }

        // Orientation angles go to tilt_x, tilt_y and tilt_z after passing through
        // sUtil.getRound2; the listener is attached before the sensor is started so no reading is
        // missed.
        if (device instanceof OrientationSensor.HasOne) {
            log.verbose("OrientationSensor.HasOne");
            OrientationSensor dev = ((OrientationSensor.HasOne) device).getOrientationSensor();
            dev.setOrientationListener(new OrientationListener() {
                @Override
                public void onOrientation(double x, double y, double z) {
                    args.put(KEYS.tilt_x, sUtil.getRound2(x));
                    args.put(KEYS.tilt_y, sUtil.getRound2(y));
                    args.put(KEYS.tilt_z, sUtil.getRound2(z));
                }
            });
            dev.startOrientationSensor();
            log.verbose("");
        }
        // Rotation speeds are stored under gyro_x, gyro_y and gyro_z in the same way; the listener
        // is set before startGyroscope.
        if (device instanceof Gyroscope.HasOne) {
            log.verbose("LegoPf2InternalGyroscope.HasOne");
            Gyroscope dev = ((Gyroscope.HasOne) device).getGyroscope();
            dev.setRotationSpeedListener(new RotationSpeedListener() {
                @Override
                public void onRotationSpeed(double x, double y, double z) {
                    args.put(KEYS.gyro_x, sUtil.getRound2(x));
                    args.put(KEYS.gyro_y, sUtil.getRound2(y));
                    args.put(KEYS.gyro_z, sUtil.getRound2(z));
                }
            });
            dev.startGyroscope();
            log.verbose("");
        }

        // The button state is stored as the enum's ordinal, so the stored number depends on the
        // order of the ButtonStatus constants.
        if (device instanceof ButtonStatusAvailable) {
            log.verbose("ButtonStatusAvailable");
            ((ButtonStatusAvailable) device).setButtonStatusListener(new ButtonStatusListener() {
                @Override
                public void onButtonStatus(ButtonStatus status) {
                    log.debug("buttonStatus=" + status);
                    args.put(KEYS.btn_pressed, status.ordinal());
                }
            });
            log.verbose("");
        }
        // Writes the same temperature key as the BuWizz notification, so a device with both
        // reports the latest of either.
        if (device instanceof TemperatureSensor.HasOne) {
            // TemperatureSensor.HasOne
            log.verbose("TemperatureSensor.HasOne");
            TemperatureSensor dev = ((TemperatureSensor.HasOne) device).getTemperatureSensor();
            dev.setTemperatureListener(new TemperatureListener() {
                @Override
                public void onTemperature(double temp) {
                    args.put(KEYS.temperature, sUtil.getRound2(temp));
                }
            });
            dev.startTemperatureSensor();
            log.verbose("");
        }
        if (device instanceof BatteryVoltageSensor.HasOne) {
            // BatteryVoltageSensor.HasOne
            log.verbose("BatteryVoltageSensor.HasOne");
            BatteryVoltageSensor dev = ((BatteryVoltageSensor.HasOne) device).getBatteryVoltageSensor();
            dev.setBatteryVoltageListener(new BatteryVoltageListener() {
                @Override
                public void onBatteryVoltage(double voltage) {
                    args.put(KEYS.battery, sUtil.getRound2(voltage));
                }
            });
            dev.startBatteryVoltageSensor();
            log.verbose("");
        }
        if (device instanceof CurrentSensor.HasOne) {
            // CurrentSensor.HasOne
            log.verbose("CurrentSensor.HasOne");
            CurrentSensor dev = ((CurrentSensor.HasOne) device).getCurrentSensor();
            dev.setCurrentListener(new CurrentListener() {
                @Override
                public void onCurrent(double current) {
                    args.put(KEYS.current_sensor, sUtil.getRound2(current));
                }
            });
            dev.startCurrentSensor();
            log.verbose("");
        }
        if (device instanceof Accelerometer.HasOne) {
            // Accelerometer.HasOne
            log.verbose("Accelerometer.HasOne");
            Accelerometer dev = ((Accelerometer.HasOne) device).getAccelerometer();
            dev.setAccelerationListener(new AccelerationListener() {
                @Override
                public void onAcceleration(double x, double y, double z) {
                    args.put(KEYS.accel_x, sUtil.getRound2(x));
                    args.put(KEYS.accel_y, sUtil.getRound2(y));
                    args.put(KEYS.accel_z, sUtil.getRound2(z));
                }
            });
            // The tilt direction is stored as the enum object itself, not as a number.
            dev.setTiltListener(new TiltListener() {
                @Override
                public void onTilt(Direction direction) {
                    log.error("########## TILT DIRECTION: " + direction);
                    args.put(KEYS.tilt_direction, direction);
                }
            });
            if (!(device instanceof OrientationSensor.HasOne)) {
                // no orientation sensor: take the tilt angles from the accelerometer
                dev.setTiltAngleListener(new TiltAngleListener() {
                    @Override
                    public void onTiltAngle(double x, double y) {
                        log.error("########## TILT DIRECTION: " + x + " " + y);
                        args.put(KEYS.tilt_x, sUtil.getRound2(x));
                        args.put(KEYS.tilt_y, sUtil.getRound2(y));
                    }
                });
                dev.startTiltAngleSensor();
            }
            // Tilt and acceleration streams are started only after all their listeners are
            // attached.
            dev.startTiltSensor();
            dev.startAccelerometer();
            log.verbose("");
        }
        // Every axis gets a listener that writes one of two keys: axis 0 goes to leftcontrol and
        // every other index to rightcontrol, so with three axes the third would also overwrite
        // rightcontrol.
        if (device instanceof GamepadAxis.HasSome) {
            log.verbose("GamepadAxis.HasOne");
            GamepadAxis[] gamepadAxes = ((GamepadAxis.HasSome) device).getGamepadAxes();
            for (int i = 0; i < gamepadAxes.length; ++i) {
                final int axisIndex = i;
                gamepadAxes[i].setGamepadAxisListener(new GamepadAxisListener() {
                    @Override public void onAxisValue( int value ){
                        KEYS key = axisIndex == 0 ? KEYS.leftcontrol : KEYS.rightcontrol;
                        args.put( key, value );
                }
              } );
                gamepadAxes[i].startGamepadAxis();
            }
            log.verbose( "" );
        }
        if (device instanceof LegoPf2Wedo2Hub) {
            LegoPf2Wedo2Hub dev = (LegoPf2Wedo2Hub) device;
            dev.setPf2Wedo2FirmwareVersionListener(new Pf2Wedo2VersionListener() {
                @Override
                public void onVersion(int major, int minor, int maintenance, int patch) {
                    log.debug("########## FW: " + major + "." + minor + "." + maintenance + "." + patch);
                    args.put(KEYS.firmware, major + "." + minor + "." + maintenance + "." + patch);
                }
            });
            dev.setPf2Wedo2HardwareVersionListener(new Pf2Wedo2VersionListener() {
                @Override
                public void onVersion(int major, int minor, int maintenance, int patch) {
                    log.debug("########## HW: " + major + "." + minor + "." + maintenance + "." + patch);
                    args.put(KEYS.hardware, major + "." + minor + "." + maintenance + "." + patch);
                }
            });
            dev.setPf2Wedo2SoftwareVersionListener(new Pf2Wedo2VersionListener() {
                @Override
                public void onVersion(int major, int minor, int maintenance, int patch) {
                    log.debug("########## SW: " + major + "." + minor + "." + maintenance + "." + patch);
                    args.put(KEYS.software, major + "." + minor + "." + maintenance + "." + patch);
                }
            });
        }
        // The protocol version is stored as "major.minor", for example 3 and 0 as "3.0", under the
        // lwp key.
        if (device instanceof GenericLegoPf2Hub) {
            GenericLegoPf2Hub dev = (GenericLegoPf2Hub) device;
            dev.setPf2ProtocolVersionListener(new Pf2ProtocolVersionListener() {
                @Override
                public void onPf2ProtocolVersion(int major, int minor) {
                    System.out.println("########## LWP: " + major + "." + minor);
                    args.put(KEYS.lwp, major + "." + minor);
                }
            });
        }
        PrineRexTick.putDeviceArguments(this, args);
        MainActivity.maininstance.getEvents().onPrineRexConnected( this );
    }

    @Override
    public void connectionFailed() {
        // The failure path does not raise onPrineRexDisconnected; it raises onPrineRexConnectionFailed
        // instead.
        log.debug("brick=" + address + ", " + logStatus(!connecting || (connected || disconnecting)));
        // All three flags are cleared, so a later connect starts from a neutral state.
        connected = false;
        connecting = false;
        disconnecting = false;
        // release motors
        if (device instanceof PrinerexInterface) ((PrinerexInterface) device).stopDrive();
        // Withdraws the args that connected() would have published, so PrineRexTick keeps no entry
        // for a device that never came up.
        PrineRexTick.removeDeviceArguments(this);
        MainActivity.maininstance.getEvents().onPrineRexConnectionFailed( this );
    }

    @Override
    public void rssiRead(int rssi) {
    }

    public void disconnect() {
        // The anomaly flag is raised when disconnect is called on a device that is not visible,
        // not connected, still connecting or already disconnecting.
        log.debug("brick=" + address + ", " + logStatus(!visible || connecting || !connected || disconnecting));
        log.debug("device.class=" + device.getClass());
        log.debug("device.class=" + ((device instanceof PrinerexLight)));
        // On every other device each of the four ports is driven with 0 first; through drive's
        // mapping that means a brake on Prinerex-style devices and stop then brake on PF2 hubs.
        if (!((device instanceof PrinerexLight) || (device instanceof PrinerexPlusLight)|| (device instanceof BuWizz) || (device instanceof BuWizz3))) {
            for (int port = 0; port < 4; ++port)
                drive(port, 0);
        }
        this.device.disconnect();
        // disconnecting is set only briefly: disconnected(false) on the next lines clears it again
        // together with the other flags.
        disconnecting = true;
        connecting = false;
        PrineRexTick.removeDeviceArguments(this);
        // Called directly rather than waiting for the library, so onPrineRexDisconnected is raised
        // here when the device was connected; the library's own later disconnected() then finds
        // connected false and stays silent.
        disconnected(false);
    }

    @Override
    public void disconnected() {
        log.debug("");
        disconnected(false);
    }

    public void disconnected(boolean error) {
        log.debug("brick=" + address + ", error=" + error + ", " + logStatus(connecting || !connected));
        // Only a transition from connected raises onPrineRexDisconnected. A second call, such as the
        // library's disconnected() after disconnect(), finds connected already false and stays
        // silent.
        boolean wasConnected = connected;
        connected = false;
        connecting = false;
        disconnecting = false;
        // Recorded on every call, including the silent second one, so it holds the time of the
        // most recent call.
        lastDisconnectedMillis = System.currentTimeMillis();
        // release motors
        if (device instanceof PrinerexInterface) ((PrinerexInterface) device).stopDrive();
        stopTelemetryUpdater();
        // All four ports are marked unplugged so stale plug states are not shown for a
        // disconnected device.
        for (int i = 0; i < 4; ++i) {
            args.put(i, DeviceArguments.KEYS.plugged, 0);
        }
        PrineRexTick.removeDeviceArguments(this);
        if (wasConnected) {
            MainActivity.maininstance.getEvents().onPrineRexDisconnected( this );
        }
    }

    public JSONObject getDetails() {
        JSONObject json = new JSONObject();
        // Any exception, such as one from a library getter, is logged and the JSON built so far is
        // still returned.
        try {
            json.put("device_type", getDeviceType());
            json.put("address", getAddress());
            json.put("galnedexAddress", getAddress());
            json.put("lastseen", lastSeenMillis);
            json.put("visible", visible);
            json.put("connecting", connecting);
            json.put("connected", connected);
            json.put("disconnecting", disconnecting);
            json.put("namebyuser", name);
            json.put("rssi", device.getRssi());

            if (device instanceof Prinerex) {
                Prinerex sb = ((Prinerex) device);
                json.put("firmware", sb.getVersion().getFwVersion());
                json.put("hardware", sb.getVersion().getHwVersion());
            } else if (device instanceof PrinerexLight) {
                PrinerexLight sb = ((PrinerexLight) device);
                json.put("firmware", sb.getVersion().getFwVersion());
                json.put("hardware", sb.getVersion().getHwVersion());
                // Voltage and temperature are read by key name from args.values; with org.json,
                // putting a null value removes the key, so an unread value leaves the key out.
                json.put("voltage", args.values.get(DeviceArguments.KEYS.battery.name()));
                json.put("temperature", args.values.get(DeviceArguments.KEYS.temperature.name()));
            }
            if (device instanceof BuWizz) {
                // The BuWizz name is built from the last four characters of the address without
                // colons; for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and then "BuWizz
                // EEFF". An address shorter than that, or null, throws and the name is left out.
                String bareAddress = getAddress().replaceAll(":", "");
                json.put("name", "BuWizz " + bareAddress.substring(bareAddress.length() - 4));
            } else {
                json.put("name", device.getDeviceName());
            }

        } catch (Exception e) {
            log.error(e);
        }

        return json;
    }

    public void beforeSendCommands() {
        log.verbose("");
    }

    /*
  Driving
   */
    public void drive(int portId, int value) {
        // The default speed of 20 only matters for servo ports, where drive passes it as max
        // power, 20 percent.
        drive(portId, value, 20);
    }

    /**
     * The meaning of value depends on the hub family. WeDo 2.0 and PF2 hubs take value/100, with
     * 127 meaning stop and then brake. BuWizz takes value/127 and BuWizz3 the raw value. Prinerex
     * and PrinerexPlus take value/255, where 0 brakes and 2 coasts. Every other device takes
     * value/255 with 127 as stop. Example: 50 gives 0.5 on a Control+ hub but about 0.196 on an
     * Prinerex.
     */
    public void drive(int portId, int value, int speed) {
        // Ports at 4 or above are rejected, except on BuWizz3, whose drive call receives any port
        // number unchanged.
        if ((!(device instanceof BuWizz3)) && (peripherals.length <= portId)) {
            log.error("port=" + portId + " peripherals.length=" + peripherals.length);
            return;
        }
        if (device instanceof LegoWedo2SmartHub) {
            // the WeDo 2.0 hub numbers its ports from 1
            log.debug("port=" + portId + " value=" + value + " device=" + device);
            // Only ports 0 and 1 are accepted, and they map to slots 1 and 2.
            if (portId >= 2) {
                log.error("port=" + portId + " peripherals.length=" + peripherals.length);
                return;
            }
            if (peripherals[portId + 1] != null) {
                // 127 means stop: it becomes 0, so the motor is driven at 0.0 and then braked. A
                // value of 50 drives at 0.5 and -100 at full reverse.
                if ( value == 127 ) value = 0;
                peripherals[portId + 1].drive( value/100. );
                if ( value == 0 ) peripherals[portId + 1].brake();
            }
        } else if (device instanceof LegoControlPlusHub) {
            log.debug("port=" + portId + " value=" + value + " smartMotors[portId]=" + servoMotors[portId] + " device=" + device);
            // On a servo port the value is a target position and speed the maximum power
            // percentage, so drive(0, 90, 20) turns port 0 to position 90 at 20 percent power.
            if (servoMotors[portId]) {
                doMotorPosition(portId, value, speed);
            } else {
                if ( value == 127 ) value = 0;
                peripherals[portId].drive( value/100. );
                if ( value == 0 ) peripherals[portId].brake();
            }
        } else if (device instanceof LegoPf2Wedo2Hub) {
            log.debug("port=" + portId + " value=" + value + " smartMotors[portId]=" + servoMotors[portId] + " device=" + device);
            if (servoMotors[portId]) {
                doMotorPosition(portId, value, speed);
            } else {
                if ( value == 127 ) value = 0;
                peripherals[portId].drive( value/100. );
                if ( value == 0 ) peripherals[portId].brake();
            }
        } else if (device instanceof BuWizz) {
            // BuWizz takes a fraction of 127, so 127 is full forward, -127 full reverse and 64
            // about 0.504.
            log.debug("port=" + portId + " value=" + value + " device=" + device);
            ((BuWizz) device).drive(portId, value / 127.);
        } else if (device instanceof BuWizz3) {
            log.debug("port=" + portId + " value=" + value + " device=" + device);
            ((BuWizz3) device).driveBuWizz3(portId, value);
        } else if (device instanceof Prinerex || device instanceof PrinerexPlus ) {
            log.debug("port=" + portId + " value=" + value + " peripherals[portId]=" + peripherals[portId] + " device=" + device);
            // The motor is driven only when the slot holds a motor and no sensor is active on that
            // port.
            if ( peripherals[portId] != null && sensors[portId] == null ){
                // 0 brakes, 2 stops without braking
                if ( value == 0 ) peripherals[portId].brake();
                else {
                    if ( value == 2 ) value = 0;
                    peripherals[portId].drive( value/255. );
                }
            }
        } else {
            log.debug("port=" + portId + " value=" + value + " peripherals[portId]=" + peripherals[portId] + " device=" + device);
            // Generic devices scale by 255, so 255 is full power, and 127 is treated as stop then
            // brake rather than as half power.
            if ( peripherals[portId] != null && sensors[portId] == null ){
                if ( value == 127 ) value = 0;
                peripherals[portId].drive( value/255. );
                if ( value == 0 ) peripherals[portId].brake();
            }
        }
    }

    public void driveIR(int portId, int irChannel, int sensorPortId, double value) {
        // Same port bound as drive; only the WeDo 2.0 and PF2 families send anything, every other
        // device ignores the call.
        if (peripherals.length <= portId) {
            log.error("port=" + portId + " peripherals.length=" + peripherals.length);
            return;
        }
        if (device instanceof LegoWedo2SmartHub) {
            log.debug("port=" + portId + " value=" + value);
            if (portId >= 2) {
                log.error("port=" + portId + " peripherals.length=" + peripherals.length);
                return;
            }
            // The WeDo 2.0 hub shifts the port by one here too, so port 0 uses the IR transmitter
            // in slot 1.
            IrTx irTx = irTxes[portId + 1];
            if (irTx != null) {
                // As in drive, 127 is stop: the channel is driven at 0.0 and then braked, while
                // other values are sent as value/100.
                if (value == 127) value = 0;
                irTx.txIrDrive(irChannel, sensorPortId, value / 100.);
                if (value == 0) irTx.txIrBrake(irChannel, sensorPortId);
            }
        } else if (device instanceof LegoPf2Wedo2Hub) {
            log.debug("port=" + portId + " value=" + value);
            if (irTxes[portId] != null) {
                IrTx irTx = irTxes[portId];
                if (value == 127) value = 0;
                irTx.txIrDrive(irChannel, sensorPortId, value / 100.);
                if (value == 0) irTx.txIrBrake(irChannel, sensorPortId);
            }
        }
    }

    public void driveLight(int portId, double red, double green, double blue) {
        // Only PrinerexLight acts; portId indexes its RGB LED array directly.
        if (device instanceof PrinerexLight) {
            log.debug("port=" + portId + " " + red + " " + green + " " + blue);
            ((PrinerexLight) device).getRgbLeds()[portId].setColorByComponents(red, green, blue);
        }
    }

    /**
     * portId indexes the monochrome LED array directly; devices other than PrinerexLight ignore
     * the call.
     */
    public void driveLightMono(int portId, double monoValue) {
        if (device instanceof PrinerexLight) {
            log.debug("port=" + portId + " " + monoValue);
            ((PrinerexLight) device).getMonochromeLeds()[portId].light(monoValue);
        }
    }

    public void doMotorCalibration(final int channel) {
        log.debug("portId=" + channel + " class=" + (peripherals[channel] == null ? null : peripherals[channel].getClass()));
        // The slot must hold a LegoControlPlusLMotor or be null; a null slot returns quietly
        // without any event.
        LegoControlPlusLMotor motor = (LegoControlPlusLMotor) peripherals[channel];
        if (motor == null) return;
        log.debug("motor=" + motor);
        // The calibrator reports its result through onPrineRexMotorCalibration: success with the
        // measured rotation, or failure with 0 on cancel or timeout; the start events are only
        // logged.
        SmartMotorCalibrator calibrator = new SmartMotorCalibrator(motor) {
            protected void evtStarted() {
                log.verbose("########## CALIBRATION STARTED");
            }

            protected void evtSuperfluousStart() {
                log.verbose("########## CALIBRATION SUPERFLUOUS START");
            }

            @Override
            protected void evtCancelled() {
                log.verbose("########## CALIBRATION CANCELLED");
                MainActivity.maininstance.getEvents().onPrineRexMotorCalibration(getAddress(), channel, false, 0);
            }

            @Override
            protected void evtTimeout() {
                log.verbose("########## CALIBRATION TIMEOUT");
                MainActivity.maininstance.getEvents().onPrineRexMotorCalibration(getAddress(), channel, false, 0);
            }

            @Override
            protected void calibrationCompleted(final int rotation) {
                log.verbose("########## CALIBRATION SUCCEEDED: " + rotation);
                MainActivity.maininstance.getEvents().onPrineRexMotorCalibration(getAddress(), channel, true, rotation);
            }
        };
        calibrator.startCalibration();
        log.debug("startCalibration started");
    }

    public void doMotorReset(final int channel, int position) {
        log.debug("portId=" + channel + " class=" + (peripherals[channel] == null ? null : peripherals[channel].getClass()));
        LegoControlPlusLMotor motor = (LegoControlPlusLMotor) peripherals[channel];
        if (motor == null) return;
        log.debug("motor=" + motor);
        // Presets the motor's encoder to the given position, which later gotoPosition targets are
        // measured from.
        motor.presetEncoder(position);
    }

    /**
     * Called by drive for servo ports with the drive value as tachoCount and the speed as a
     * percentage; the last argument 1.0 is passed unchanged.
     */
    public void doMotorPosition(final int channel, int tachoCount, int maxPower) {
        log.debug("portId=" + channel + " class=" + (peripherals[channel] == null ? null : peripherals[channel].getClass()));
        LegoControlPlusLMotor motor = (LegoControlPlusLMotor) peripherals[channel];
        if (motor == null) return;
        log.debug("motor=" + motor);
        // maxPower is a percentage, so 20 becomes 0.2.
        motor.gotoPosition(tachoCount, maxPower / 100.0, 1.0);
    }

    public void doMotorPosition(final int channel, int tachoCount) {
        log.debug("portId=" + channel + " class=" + (peripherals[channel] == null ? null : peripherals[channel].getClass()));
        LegoControlPlusLMotor motor = (LegoControlPlusLMotor) peripherals[channel];
        if (motor == null) return;
        log.debug("motor=" + motor);
        // Without a power argument the motor's own gotoPosition defaults apply.
        motor.gotoPosition(tachoCount);
    }

    /**
     * Only logs; id and duration are ignored.
     */
    public void doPlayTone(Integer id, Double duration) {
        log.verbose("not implemented");
    }

    public void addDriveSequence(int channel, int state) {
        // Keyed by channel, so a later state for the same channel replaces the earlier one.
        toDriveValues.put(channel, state);
    }

    public void clearDrives() {
        toDriveValues.clear();
    }

    public void identify(JSONObject json) {
        log.verbose("UNIMPLEMENTED???");
        log.debug("json=" + json);
        try {
            // light defaults to false when absent. Devices other than Prinerex and PrinerexLight
            // ignore the request, and parse or device errors are logged together with the input.
            Boolean onoff = sUtil.getBoolean(json, "light", false);
            // Prinerex switches its identify mode, PrinerexLight starts or stops its blinking LED,
            // and any other device only has the value logged.
            log.debug("onoff=" + onoff);
            if (device instanceof Prinerex) {
                ((Prinerex) device).setIdentify(onoff);
                log.debug("identify " + json.toString());
            } else if (device instanceof PrinerexLight) {
                ((PrinerexLight) device).getBlinkingLed().blink(onoff);
                log.debug("identify " + json.toString());
            }
        } catch (Exception e) {
            log.error(json.toString());
            log.error(e);
        }
    }

    /**
     * driveStart and driveStop only log.
     */
    public void driveStart() {
        log.verbose("DEPRECATED???");
    }

    public void driveStop() {
        log.verbose("DEPRECATED???");
    }

    public void setName(String newName) {
        // The local name is always updated; only a Renamable device also has the name set on the
        // device object and then written to the hardware, in that order.
        name = newName;
        log.verbose("name="+newName);
        if (device instanceof Renamable) {
            log.verbose("");
            device.setDeviceName(newName);
            log.verbose("");
            ((Renamable) device).writeDeviceName(newName);
            log.verbose("");
        }
    }

    public void versionUpdated() {
        log.verbose("");
    }

    public void refreshBatteryValue() {
        // Only PrinerexPlusLight reports voltage here. A null reading leaves the previous battery
        // value in args.
        if (device instanceof PrinerexPlusLight) {
            Double voltage = ((PrinerexPlusLight) device).getBatteryVoltage();
            if (voltage != null) {
                args.put(DeviceArguments.KEYS.battery, sUtil.getRound2(voltage));
            }
        }
    }

    public void updateDeviceName(String name) {
        // Only logs; it does not change the name field.
        log.verbose("name=" + name);
    }

    //  ________________________________________
    // |  Telemetry specific

    public void onTelemetryReceived(double voltage, double temperature) {
        // Only logs; the voltage and temperature passed in are not stored.
        log.verbose("");
    }

    public void channelDataArrived() {
        log.verbose("");
    }

    /**
     * These four empty static methods act only as section markers and have no behavior.
     */
    public static void ____CONNECT______________()  {}

    public static void ____DISCONNECT______________()  {}

    public static void ____DRIVE______________()  {}

    public static void ____SENSOR______________()  {}

    /**
     * The first run is immediate and later runs follow every 2 s. Tick i fetches RSSI, and ticks
     * where i % 3 == 2 also fetch connection parameters: ticks 2, 5 and 8, at 4 s, 10 s and 16 s,
     * so every 6 s.
     */
    private void startTelemetryUpdater() {
        DeviceInterface d = getDevice();
        if (d == null) return;

        // create timer
        telemetryUpdaterTimer = new Timer();

        // schedule task
        telemetryUpdaterTimer.schedule(new TimerTask() {
            // The tick counter lives in the task and is only touched on the timer's own thread.
            private int i = 0;

            @Override
            public void run() {
                try {
                    d.fetchRssi();
                    // The exact class test excludes subclasses of Prinerex from the
                    // connection-parameter fetch.
                    if (d != null && d.getClass() == Prinerex.class) {
                        Prinerex brick = (Prinerex) d;
                        // i counts from 0, so the first connection-parameter fetch happens on the
                        // third tick.
                        if (i % 3 == 2) {
                            // from 2 secs -> 6 secs
                            brick.fetchConnectionParameters();
                        }
                    }
                } catch (Exception e) {
                    log.error(e);
                }
                // Incremented after the try block, so the count advances even when a fetch throws;
                // the catch keeps one failed fetch from ending the timer, since an uncaught
                // exception in a TimerTask stops its Timer.
                ++i;
            }
        }, 0, TELEMETRY_REFRESH_INTERVAL);
    }

    /**
     * Cancels and purges the timer, then nulls it, so a second call does nothing.
     */
    private void stopTelemetryUpdater() {
        if (telemetryUpdaterTimer != null) {
            telemetryUpdaterTimer.cancel();
            telemetryUpdaterTimer.purge();
            telemetryUpdaterTimer = null;
        }
    }

//  ================================================================================== Multiplex

    private void stopPreviousSensorIfNeeds( final int port, Class newClass, final boolean active ){
        // Passes a null method, so the smart-motor checks treat the request as one that is not
        // SERVOMOTOR.
        stopPreviousSensorIfNeeds( port, newClass, null, active );
    }
    /**
     * Decides whether the sensor on a port survives a new request. With active false it is stopped
     * and its sensor, IR and servo slots cleared. With active true and the same class, the object
     * is kept and only a non-SERVOMOTOR request clears the servo flag; a smart motor that is not a
     * servo yet is stopped on a SERVOMOTOR request, since a new one replaces it.
     * Any other class, or a null class as passed for PowerFunctions, stops it and clears all three
     * slots. An empty or out-of-range port is left alone.
     */
    private void stopPreviousSensorIfNeeds( final int port, Class newClass, String method, final boolean active ){
        // A port with no sensor, or past the array's end, needs nothing stopped.
        if ( sensors.length <= port || sensors[port] == null ) return;
        log.verbose("port=" + port + " newClass=" + newClass + " active=" + active + " sensors[port]=" + sensors[port]+ " peripherals[port]=" + peripherals[port]);
        // A PF1 motor on the port is set to zero power whenever a new use is requested; a null
        // class, as for PowerFunctions, skips this step.
        if ( peripherals[port] instanceof LegoPf1Motor && newClass != null ){
            log.verbose("stop prev: peripherals[" + port + "]=" + peripherals[port]+ " DRIVE 0");
            peripherals[ port ].drive( 0 );
        }
        log.verbose("");
        if (!active) {
            log.verbose("stop prev: sensors["+port+"]="+sensors[port]);
            // stop augmenting sensor
            sensors[port].stop();
            sensors[port] = null;
            irTxes[port] = null;
            servoMotors[port] = false;
        }
        // [active], class is instance, prev was smart motor, type not smart motor
        else if ( newClass != null && newClass.isInstance( sensors[port] ) ) {
            if ( sensors[port] instanceof LegoControlPlusLMotor && !"SERVOMOTOR".equals( method ) ) {
                log.verbose("stop smart motor: smartMotors["+port+"]="+servoMotors[port]);
                servoMotors[port] = false;
            } else if ( sensors[port] instanceof LegoControlPlusLMotor && !servoMotors[port] ) {
                sensors[port].stop();
                sensors[port] = null;
            }
        } else {
            log.verbose("stop prev: sensors["+port+"]="+sensors[port]);
            // stop augmenting sensor
            sensors[port].stop();
            sensors[port] = null;
            irTxes[port] = null;
            servoMotors[port] = false;
        }
        log.verbose("");
    }

    /**
     * Overload with a null method, used for every sensor type except the smart motor.
     */
    private boolean checkSetNewSensor( final int port, Class newClass, final boolean active ){
        return checkSetNewSensor( port, newClass, null, active );
    }
    /**
     * Returns true when the caller should build a new object: the request is active and the port
     * holds no object of newClass, or the port holds a smart motor whose servo flag disagrees with
     * the request. It relies on stopPreviousSensorIfNeeds having run first; a plain-motor request
     * on a servo motor is first downgraded there, so this returns false and the motor is kept.
     */
    private boolean checkSetNewSensor( final int port, Class newClass, String method, final boolean active ) {
        log.verbose("port=" + port + " prevClass=" + newClass + " start=" + method + " active=" + active + " sensors[port]=" + sensors[port]);
        // An inactive request never creates a sensor; stopPreviousSensorIfNeeds has already
        // stopped and cleared the port.
        if ( !active ) {
            return false;
        }
        log.verbose("");
        // isInstance is false for null, so an empty port, or one just cleared by
        // stopPreviousSensorIfNeeds, returns true.
        if ( !newClass.isInstance( sensors[port] ) ){
            log.verbose("");
            return true;
        }
        if ( sensors[port] instanceof LegoControlPlusLMotor ){
            log.verbose("");
            if ( servoMotors[port] && !"SERVOMOTOR".equals( method ) ){
                log.verbose("");
                return true;
            }
            // sensor was not servo, but the type is servo
            if ( !servoMotors[port] && "SERVOMOTOR".equals( method ) ){
                log.verbose("");
                return true;
            }
        }
        log.verbose("");
        return false;
    }

    /**
     * The type string selects the sensor, and unknown types do nothing. For the WeDo 2.0 hub the
     * channel is shifted to hub numbering before it indexes sensors, irTxes and servoMotors, while
     * listeners shift it back so args keep 0-based ports.
     */
    public void setSensorActive(int channel, String type, String method, final boolean active) {
        log.debug("port=" + channel + " type=" + type + " active=" + active);
        // the WeDo 2.0 hub numbers its ports from 1
        if ( device instanceof LegoWedo2SmartHub ) {
            ++channel;
        }
        log.debug("port=" + channel + " type=" + type + " active=" + active );

        // Handles tilt, proximity and PowerFunctions; on this family a non-null sensors slot also
        // stops drive from using the port.
        if ( device instanceof PrinerexPlus ) {
            // TILT
            if ( "LegoWedoTiltSensor".equals(type) ) {
                log.verbose("");
                stopPreviousSensorIfNeeds( channel, LegoWedoTiltSensor.class, active );
                if ( checkSetNewSensor( channel, LegoWedoTiltSensor.class, active ) ){
                    log.verbose("" );
                    PrinerexPlus dev = (PrinerexPlus)device;
                    LegoWedoTiltSensor sensor = new LegoWedoTiltSensor( dev, channel );
                    final int port = channel;
                    sensor.setTiltListener(new TiltListener() {
                        @Override
                        public void onTilt(Direction direction) {
                            // Each tilt direction goes both to PrineRexTick, tagged with the
                            // address and type, and to args under the port.
                            PrineRexTick.putPort( getAddress(),"LegoWedoTiltSensor", port, direction );
                            args.put(port, DeviceArguments.KEYS.tilt_direction, direction);
                        }
                    });
                    sensors[channel] = sensor;
                    log.verbose("");
                    sensor.startTiltSensor();
                    log.verbose("");
                }
            }
            // Proximity
            if ( "LegoWedoProximitySensor".equals(type) ) {
                log.verbose("");
                stopPreviousSensorIfNeeds( channel, LegoWedoProximitySensor.class, active );
                if ( checkSetNewSensor( channel, LegoWedoProximitySensor.class, active ) ){
                    PrinerexPlus dev = (PrinerexPlus)device;
                    LegoWedoProximitySensor sensor = new LegoWedoProximitySensor( dev, channel );
                    final int port = channel;
                    sensor.setProximityListener( new ProximityListener() {
                        @Override
                        public void onProximity(int distance ) {
                            PrineRexTick.putPort( getAddress(),"LegoWedoProximitySensor", port, distance );
                            args.put(port, DeviceArguments.KEYS.distance, distance );
                        }
                    } );
                    // The sensor is stored before it is started, so a stop request arriving after
                    // startup finds it.
                    sensors[channel] = sensor;
                    sensor.startProximitySensor();
                    log.verbose("");
                }
            }
            // A null class always stops whatever sensor is on the port and clears its slots, which
            // frees the port for drive.
            if ( "PowerFunctions".equals( type ) ){
                stopPreviousSensorIfNeeds( channel, null, active );
            }
        } else
        if ( device instanceof BuWizz3) {
            // the type string carries the numeric port type
            log.verbose("");
            BuWizz3 dev = (BuWizz3)device;
            // The type string holds a port type number; if sUtil.getInt returns null nothing is
            // sent, and active is not consulted in this branch.
            Integer portType = sUtil.getInt(type);
            log.verbose( "portId=" + channel + ", portType=" + portType );
            if (portType != null) dev.setPortsType( channel, portType );
        } else
        if ( device instanceof LegoPf2Wedo2Hub ) {
            LegoPf2Wedo2Hub dev = (LegoPf2Wedo2Hub)device;
            // Captured once so every listener below can turn the hub's port back into the 0-based
            // port used in args.
            final boolean isWedo2 = (device instanceof LegoWedo2SmartHub);
            if ("LegoWedo2TiltSensor".equals( type )) {
                log.verbose("");
                stopPreviousSensorIfNeeds( channel, LegoWedo2TiltSensor.class, active );
                if ( checkSetNewSensor( channel, LegoWedo2TiltSensor.class, active ) ){
                    log.verbose("");
                    LegoWedo2TiltSensor sensor = new LegoWedo2TiltSensor( dev, channel );
                    final int port = channel;
                    sensor.setTiltAngleListener( new TiltAngleListener() {
                        @Override
                        public void onTiltAngle( double x, double y  ){
                            // For example WeDo 2.0 channel 0 becomes hub port 1 above, and this
                            // line writes its reading back under port 0.
                            int rightport = port;
                            if ( isWedo2 ) rightport = port-1;
                            args.put( rightport, DeviceArguments.KEYS.tilt_x, sUtil.getRound2(x) );
                            args.put( rightport, DeviceArguments.KEYS.tilt_y, sUtil.getRound2(y) );
                        }
                    } );
                    sensor.setTiltListener( new TiltListener(){
                        @Override
                        public void onTilt( Direction direction ){
                            int rightport = port;
                            if ( isWedo2 ) rightport = port-1;
                            args.put( rightport, DeviceArguments.KEYS.tilt_direction, direction );
                        }
                    } );
                    sensors[channel] = sensor;
                    sensor.startTiltAngleSensor();
                    log.verbose("");
                }
            }
            if ("LegoWedo2ProximitySensor".equals( type )) {
                stopPreviousSensorIfNeeds( channel, LegoWedo2ProximitySensor.class, active );
                if ( checkSetNewSensor( channel, LegoWedo2ProximitySensor.class, active ) ){
                    LegoWedo2ProximitySensor sensor = new LegoWedo2ProximitySensor( dev, channel );
                    final int port = channel;
                    sensor.setProximityListener(new ProximityListener() {
                        @Override
                        public void onProximity( int value ){
                            int rightport = port;
                            if ( isWedo2 ) rightport = port-1;
                            args.put( rightport, DeviceArguments.KEYS.distance, value );
                        }
                    });
                    sensors[channel] = sensor;
                    sensor.startProximitySensor();
                }
            }
            if ( "LegoControlPlusLMotor".equals( type ) ){
                log.debug("start=" + method );
                // The method is passed on here so a switch between plain and servo use of the same
                // motor can be told apart from a new motor.
                stopPreviousSensorIfNeeds( channel, LegoControlPlusLMotor.class, method, active );
                if ( checkSetNewSensor( channel, LegoControlPlusLMotor.class, method, active ) ) {
                    LegoControlPlusLMotor sensor = new LegoControlPlusLMotor(dev, channel);
                    sensors[channel] = sensor;
                    final int port = channel;
                    sensor.setMotorPositionListener(new MotorPositionListener() {
                        @Override
                        public void onMotorPosition( int position ){
                            int rightport = port;
                            if ( isWedo2 ) rightport = port - 1;
                            args.put( rightport, DeviceArguments.KEYS.motor_position, position );
                        }
                    });
                    sensor.setMotorSpeedListener(new MotorSpeedListener() {
                        @Override
                        public void onMotorSpeed( double speed ){
                            log.debug("motorSpeed=" + speed);
                            int rightport = port;
                            if ( isWedo2 ) rightport = port - 1;
                            args.put( rightport, DeviceArguments.KEYS.motor_speed, speed );
                        }
                    });
                    // The motor is started before the servo flag is set; in servo mode the encoder
                    // is then preset to 0, so later drive values are positions relative to where
                    // the motor stood.
                    sensor.startSmartMotor();
                    log.verbose("");
                    if ( "SERVOMOTOR".equals(method) ) {
                        servoMotors[channel] = true;
                        sensor.presetEncoder(0);
                        log.verbose("port=" + channel);
                    } else {
                        servoMotors[channel] = false;
                    }
                }
            }
            if ("LegoBoostColorProximitySensor".equals( type )) {
                stopPreviousSensorIfNeeds( channel, LegoBoostColorProximitySensor.class, active );
                if ( checkSetNewSensor( channel, LegoBoostColorProximitySensor.class, active ) ) {
                    LegoBoostColorProximitySensor sensor = new LegoBoostColorProximitySensor(dev, channel);
                    final int port = channel;
                    sensor.setColorListener(new ColorListener() {
                        @Override
                        public void onColor( LegoColor color ){
                            int rightport = port;
                            if ( isWedo2 ) rightport = port - 1;
                            args.put(rightport, DeviceArguments.KEYS.color, color);
                        }
                    });
                    sensor.setProximityListener(new ProximityListener() {
                        @Override
                        public void onProximity( int distance ) {
                            int rightport = port;
                            if ( isWedo2 ) rightport = port - 1;
                            args.put(rightport, DeviceArguments.KEYS.distance, distance);
                        }
                    });
                    sensors[channel] = sensor;
                    log.debug("start=" + method );
                    // Only three methods start the sensor; with any other method it stays stored
                    // with its listeners set but not started.
                    switch ( method ) {
                        case "COLOR_AND_DISTANCE":
                            sensor.startColorProximitySensor();
                            break;
                        case "COLOR":
                            sensor.startColorSensor();
                            break;
                        case "IR_TRANSMITTER":
                            // In IR mode the same object is also registered as the port's IR
                            // transmitter, which driveIR then uses.
                            irTxes[channel] = sensor;
                            sensor.startIrTx();
                            break;
                    }
                }
            }
            if ( "PowerFunctions".equals( type ) ){
                stopPreviousSensorIfNeeds( channel, null, active );
            }
        }
        log.verbose("");
    }

    // ____________________ UTILS ___________________

    public void reset() {
        // Clears only the three connection flags; visible, the telemetry timer, args and the
        // application events are not touched.
        connecting = false;
        connected = false;
        disconnecting = false;
    }

    @Override
    public void notAnPrinerex() {

    }

    String sensorType( int channel ) {
        // The base version has no sensor type for any channel and returns null.
        return null;
    }

}
