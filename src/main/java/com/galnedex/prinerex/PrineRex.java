/*
 * Routes JSON action messages from UI frames to Bluetooth LE hub devices, and to the clinometer
 * and sequence helpers. callFromFrame picks a handler by the "action" field. Per-device handlers
 * find their target in the devices map, which putDevice fills when the DeviceManager reports a
 * scan hit through onFound. enablePrineRexManager builds that manager on first use, with an
 * advertisement parser chain, and startScan calls it when the manager is still null. Results and
 * lookup failures go back through MainActivity's event object rather than return values, and
 * handler exceptions are logged instead of thrown.
 */
package com.galnedex.prinerex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;

import com.engine.core.Control;
import com.engine.core.Permissions;
import com.engine.core.frames.FrameView;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prinerex.bleandroid.bluetooth.impl.BleManager;
import com.prinerex.libsbrick.BuWizz;
import com.prinerex.libsbrick.BuWizz3;
import com.prinerex.libsbrick.BuWizz3Hub;
import com.prinerex.libsbrick.DeviceFactory;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.DeviceManager;
import com.prinerex.libsbrick.DeviceScanCallbackInterface;
import com.prinerex.libsbrick.LegoBoostMoveHub;
import com.prinerex.libsbrick.LegoControlPlusHub;
import com.prinerex.libsbrick.LegoPoweredUpHub;
import com.prinerex.libsbrick.LegoPoweredUpRemoteControl;
import com.prinerex.libsbrick.LegoWedo2SmartHub;
import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.PrinerexLight;
import com.prinerex.libsbrick.PrinerexPlus;
import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.version.PrinerexVersion;
import com.galnedex.libad.AdCompleteLocalNameElement;
import com.galnedex.libad.AdElement;
import com.galnedex.libad.AdIncompleteListOf128BitServiceUUIDs;
import com.galnedex.libad.AdMsdElement;
import com.galnedex.libad.AdServiceData16Element;
import com.galnedex.libad.AdShortenedLocalNameElement;
import com.galnedex.libad.ByteRecordParser;
import com.galnedex.libad.lego.AdMsdLegoElement;
import com.galnedex.libad.galnedex.AdMsdGalnedexElement;
import com.galnedex.prinerex.prinerex.DeviceArguments;
import com.galnedex.prinerex.prinerex.PrineRexClinometer;
import com.galnedex.prinerex.prinerex.PrineRexOTAUpdateDetails;
import com.galnedex.prinerex.prinerex.PrineRexOTAUpdater;
import com.galnedex.prinerex.prinerex.PrineRexScanThread;
import com.galnedex.prinerex.prinerex.PrineRexSequence;
import com.galnedex.prinerex.prinerex.PrineRexTick;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;
import com.galnedex.prinerex.prinerex.devices.BuWizz3State;
import com.galnedex.prinerex.prinerex.devices.BuWizzState;
import com.galnedex.prinerex.prinerex.devices.LegoBoostMoveHubState;
import com.galnedex.prinerex.prinerex.devices.LegoControlPlusHubState;
import com.galnedex.prinerex.prinerex.devices.LegoPoweredUpHubState;
import com.galnedex.prinerex.prinerex.devices.LegoPoweredUpRemoteControlState;
import com.galnedex.prinerex.prinerex.devices.LegoState;
import com.galnedex.prinerex.prinerex.devices.LegoWeDo2State;
import com.galnedex.prinerex.prinerex.devices.PrineRexLightState;
import com.galnedex.prinerex.prinerex.devices.PrineRexPlusState;
import com.galnedex.prinerex.prinerex.devices.PrineRexState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRex implements DeviceScanCallbackInterface, ApiCall {

    /**
     * Stays null until enablePrineRexManager succeeds. isPrineRexEnabled, startScan, stopScan,
     * getPrineRexState and onOTAComplete all read it.
     */
    private DeviceManager manager;
    /**
     * Set to the current time on every enablePrineRexManager call, successful or not, and only
     * ever written to logs.
     */
    private long time;

    /**
     * State objects keyed by device address. putDevice adds or replaces entries, resetBricks
     * empties the map, and stopScan only marks entries invisible. The drive and per-device
     * handlers read it directly.
     */
    public Map<String, AbstractDeviceState> devices = new HashMap<>();

    /**
     * Volatile so a write by startScan or stopScan on one thread is seen by readers on others. It
     * keeps a second startScan from starting another scan.
     */
    public volatile boolean isScanning = false;
    /**
     * Running sequences keyed by their sid string. Starting a sid that is already present finishes
     * the old instance and replaces it.
     */
    final Map<String, PrineRexSequence> sequences = new HashMap<>();
    /**
     * Started in the constructor and told to stop in stopAll by clearing its running flag.
     */
    final PrineRexScanThread scanThread = new PrineRexScanThread();
    final PrineRexTick tickThread = new PrineRexTick();

    /**
     * Shared by drive and driveLight, so their sampled log lines count calls of both kinds
     * together.
     */
    private int driveLogCounter = 0;

    final BluetoothManager btManager;
    public final BluetoothAdapter btAdapter;
    public final PrineRexClinometer clinoManager;

    public PrineRex(Control control) throws Exception {
        // Runs before any field is set, so it logs manager as null and time as 0.
        log.debug("PRINEREX CREATE this=" + this + ", manager=" + manager + ", time=" + time);

        control.getApplication();
        // This adapter serves isBluetoothEnabled and the enable, disable and reset actions.
        // enablePrineRexManager fetches its own manager and adapter from Control.instance.
        btManager = (BluetoothManager)control.getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();
        // Both worker threads start as soon as the object exists, before any scan or connection.
        scanThread.start();
        tickThread.start();
        // Created last and bound to this instance. clinometerStart later registers it as the
        // sensor's callback.
        clinoManager = new PrineRexClinometer(this);
    }

    /**
     * Clears the running flags instead of interrupting the threads, and stops remote logging.
     * Nothing in this class starts these threads again.
     */
    public void stopAll() {
        log.verbose("");
        tickThread.running = false;
        scanThread.running = false;
        log.remote.stopLog();
    }

    @Override
    public void callFromFrame(FrameView mainFrame, FrameView frame, JSONObject json) {
        // The mainFrame is forwarded and frame is dropped, so "from" carries the main frame's
        // id.
        callFromFrame(mainFrame, json);
    }
    /**
     * Each call handles one message. The "action" string picks the handler, and the message object
     * itself is passed on, so handlers read their own keys from it.
     */
    public void callFromFrame(FrameView frame, JSONObject json) {
        log.verbose(json);
        log.debug(json);
        try {
            // This adds "from" to the caller's own object, so handlers and events such as
            // onPrineRexNotFound see it.
            json.put("from", frame.getFrameId());
            // A missing "action" leaves null here. Switching on a null String throws
            // NullPointerException, which the catch below logs. An unknown action falls to default
            // and does nothing.
            String action = json.has("action") ? json.getString("action") : null;
            String address = json.has("address") ? json.getString("address") : null;
            // The device is looked up only in devices, with no fallback to the manager. So
            // connect, reset, identify and the other per-device actions need the address to have
            // been registered, by onFound or getPrineRexState. Otherwise they receive null and
            // report onPrineRexNotFound.
            AbstractDeviceState sb = address != null ? devices.get(address) : null;
            // Actions that take sb get the map lookup made above, and the rest read addresses or
            // ids from the json themselves.
            switch(action) {
                case "drive":
                    drive(json);
                    break;
                case "drive_ir":
                    driveIR(json);
                    break;
                case "drive_light":
                    driveLight(json);
                    break;
                case "drive_light_mono":
                    driveLightMono(json);
                    break;
                case "drive_start":
                    drive_start(json);
                    break;
                case "drive_stop":
                    drive_stop(json);
                    break;
                case "scan_start":
                    startScan();
                    break;
                case "scan_stop":
                    stopScan();
                    break;
                case "connect":
                    connect(sb, json);
                    break;
                case "disconnect":
                    disconnect(sb, json);
                    break;
                case "reset":
                    reset(sb, json);
                    break;
                case "identify":
                    identify(sb, json);
                    break;
                case "ota_update":
                    doOTAUpdate(sb);
                    break;
                case "clinometer_start":
                    clinometerStart(json);
                    break;
                case "clinometer_stop":
                    clinometerStop(json);
                    break;
                case "clinometer_status":
                    clinoManager.setStatus(json);
                    break;
                case "sequence_start":
                    sequenceStart(json);
                    break;
                case "sequence_stop":
                    sequenceStop(json);
                    break;
                case "sequence_status":
                    sequenceStatus(json);
                    break;
                case "sequence_reset":
                    sequenceReset(json);
                    break;
                case "bluetooth_enable":
                    bluetoothEnable();
                    break;
                case "bluetooth_disable":
                    bluetoothDisable();
                    break;
                case "bluetooth_reset":
                    bluetoothReset();
                    break;
                case "set_name":
                    setPrineRexName(json);
                    break;
                case "set_buwizz_mode":
                    setBuWizzMode(json);
                    break;
                case "set_led_color_rgb":
                    setLedColorRGB(json);
                    break;
                case "set_led_color_rgb_port":
                    setLedColorRGBPort(json);
                    break;
                case "set_led_color_id":
                    setLedColorId(json);
                    break;
                case "set_sensor_active":
                    setPrineRexSensorActive(json);
                    break;
                case "set_ports":
                    setPorts(json);
                    break;
                case "wedo2_play_tone":
                    doPlayTone(sb, json);
                    break;
                case "motor_calibration":
                    doMotorCalibration(sb, json);
                    break;
                case "motor_reset":
                    doMotorReset(sb, json);
                    break;
                case "motor_position":
                    doMotorPosition(sb, json);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // An exception ends the handling of this message only. No reply or event is sent for
            // it.
            log.error(e);
        }
    }

    public static void     ____LIFECYCLE______________(){}

    /**
     * Clears drive state on every registered device before play begins, so no motor keeps a level
     * from an earlier session.
     */
    public void doPlayBegin() {
        log.debug("");
        clearDrives();
    }

    public void doPlayEnd() {
        log.debug("");
        // Passing null stops the clinometer sensor itself as well as clinoManager.
        clinometerStop(null);
        // Each sequence is finished but left in sequences, so a later sequence_stop or
        // sequence_status for its sid still finds it.
        for(PrineRexSequence sequence: sequences.values()) {
            sequence.finish();
        }
    }

    /********************************* BLUETOOTH **********************************/

    public static void     ____BLUETOOTH______________(){}

    /**
     * Returns false and leaves manager unchanged when Bluetooth is off. Otherwise it builds the
     * BLE manager, the device factory and the DeviceManager, in that order.
     */
    public boolean enablePrineRexManager() {
        log.debug("PRINEREX ENABLE=" + this + ", manager=" + manager + ", time=" + time);
        time = System.currentTimeMillis();
        if (!isBluetoothEnabled()) {
            log.verbose("false");
            return false;
        }
        try
        {
            log.verbose("");
            BluetoothManager bmanager = (BluetoothManager) Control.instance.getSystemService(Context.BLUETOOTH_SERVICE);
            log.verbose("");
            BluetoothAdapter badapter = bmanager.getAdapter();

            log.verbose("");
            BleManager bleManager = new BleManager(Control.instance.getApplicationContext(), bmanager, badapter);
            log.verbose("bleManager=" + bleManager);

            // Builds the advertisement parser tree: a byte-record parser over AD elements. Its
            // element parsers cover a 128-bit service UUID list, 16-bit service data, shortened
            // and complete local names, and AdMsdElement, which has its own two sub-parsers.
            DeviceFactory deviceFactory = new DeviceFactory(new ByteRecordParser()
                    .add(new AdElement.Parser()
                            .add(new AdIncompleteListOf128BitServiceUUIDs.Parser())
                            .add(new AdServiceData16Element.Parser())
                            .add(new AdShortenedLocalNameElement.Parser())
                            .add(new AdCompleteLocalNameElement.Parser())
                            .add(new AdMsdElement.Parser()
                                    .add(new AdMsdGalnedexElement.Parser())
                                    .add(new AdMsdLegoElement.Parser()))));
            log.verbose("deviceFactory=" + deviceFactory);
            // manager is assigned only after every step succeeds. After an exception it keeps its
            // previous value, which is null on the first call, so isPrineRexEnabled stays false.
            manager = new DeviceManager(bleManager, deviceFactory);
            log.verbose("");
         } catch (Exception e) {
            log.verbose("");
            log.error(e);
            return false;
        }
        log.verbose("");
        return true;
    }

    /**
     * Becomes true after the first successful enablePrineRexManager. Nothing in this class sets
     * manager back to null.
     */
    public boolean isPrineRexEnabled() {
        return manager != null;
    }

    public boolean isBluetoothEnabled() {
        log.verbose("");
        // BluetoothManager.getAdapter returns null on hardware without Bluetooth, which gives
        // false here.
        boolean res = btAdapter != null && btAdapter.isEnabled();
        log.verbose("res=" + res);
        return res;
    }

    public void bluetoothEnable() {
        log.verbose("");
        log.warning("BLUETOOTH enabled=" + btAdapter.isEnabled());
        // BluetoothAdapter.enable returns before the radio changes state, so the second log line
        // may still show false.
        btAdapter.enable();
        log.warning("BLUETOOTH enabled=" + btAdapter.isEnabled());
    }

    public void bluetoothDisable() {
        log.verbose("");
        log.warning("BLUETOOTH enabled=" + btAdapter.isEnabled());
        // disable is also asynchronous, so the log after it may still show the old state.
        btAdapter.disable();
        log.warning("BLUETOOTH enabled=" + btAdapter.isEnabled());
    }

    public void bluetoothReset() {
        log.verbose("");
        log.warning("BLUETOOTH enabled=" + btAdapter.isEnabled());
        // Only the current state is logged here. The reset itself is done by the bluetoothReset
        // object on MainActivity.maininstance.
        MainActivity.maininstance.bluetoothReset.reset();
    }

    public void resetBricks() {
        log.debug("devices.clear");
        // Empties only this map. The manager's own device list is kept; onOTAComplete clears both.
        devices.clear();
    }

    public void reset(AbstractDeviceState sb, JSONObject json) {
        log.debug("prinerex=" + sb + ", json=" + json);
        // A null state sends the request json, which carries "from", to onPrineRexNotFound, so the
        // calling frame can be told.
        if (sb == null) {
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            int interval = sUtil.getInt(json, "interval", 30);
            log.debug("address=" + sb.getAddress());
            sb.reset();
        }
    }


    /********************************* PRINEREX **********************************/

    public static void     ____PRINEREX______________(){}


    public AbstractDeviceState getPrineRexState(String address) {
        // Looks in devices first. On a miss it asks the manager, and a device found there is
        // wrapped and registered through putDevice.
        AbstractDeviceState prinerex = devices.get(address);
        log.debug("devices=" + devices);
        if (prinerex == null) {
            // If manager is still null at this point, this throws NullPointerException to the
            // caller.
            DeviceInterface sb = manager.getDeviceByAddress(address);
            log.error("NULL PRINEREX address=" + address + ", sb=" + sb);
            if (sb != null) {
                // putDevice also stores the new state in devices, so later lookups for this
                // address hit the map.
                prinerex = putDevice(sb);
            }
            log.error("NULL PRINEREX address=" + address + ", sb=" + sb + ", prinerex=" + prinerex);
        }
        log.debug("devices=" + devices);
        return prinerex;
    }

    public DeviceInterface getDevice(String address) {
        AbstractDeviceState sb = getPrineRexState(address);
        // Returns null both for an unknown address and for a state without a device.
        return sb == null ? null : sb.getDevice();
    }

    public JSONObject getDevices() {
        // Builds one object keyed by address, with each device's details as the value. An entry
        // whose details throw is logged and left out.
        JSONObject res = new JSONObject();
        for(Map.Entry<String, AbstractDeviceState> entry: devices.entrySet()) {
            AbstractDeviceState sb = entry.getValue();
            try
            {
                res.put(sb.getAddress(), sb.getDetails());
            }
            catch (Exception e)
            {
                log.error(e);
            }
        }
        return res;
    }

    public int getPrineRexUpdatable(String address) {
        log.verbose("");
        if (address == null)
        {
            return 1;
        }
        // getDevice goes through getPrineRexState, so this call can register a device that only
        // the manager knew about.
        DeviceInterface device = getDevice(address);
        log.verbose("");
        if (device == null)
        {
            return 1;
        }

        log.verbose("");
        // Null address or unknown device gives 1. Any other device must be a PrinerexPlusLight, or
        // the cast throws to the caller.
        PrineRexOTAUpdateDetails brickDetails = new PrineRexOTAUpdateDetails((PrinerexPlusLight)device);
        log.verbose("");
        // The code comes from the OTA details built for this device; both early exits return 1.
        return brickDetails.getCode();
    }

    public static void     ____CLINO______________(){}


    public void clinometerPause() {
        // Stops the sensor only. clinoManager and its callback registration are left as they are.
        Control.instance.clinometer.stop();
    }

    public void clinometerResume() {
        // Calls start only when the sensor already reports that it is running.
        if (Control.instance.clinometer.isRunning())
            Control.instance.clinometer.start();
    }

    public String clinometerStart(JSONObject json) {
        log.debug(json);
        // With no clinometer on the device, nothing starts and null is returned.
        if (Control.instance.clinometer.isExists()) {
            if (!Control.instance.clinometer.isRunning()) {
                Control.instance.clinometer.start();
                // The callback is set only when this call starts the sensor. A sensor that is
                // already running keeps the callback it has.
                Control.instance.clinometer.setCallBack(clinoManager);
            }
            clinoManager.start(json);
            // "1" tells the caller that the sensor exists and clinoManager was started with this
            // request.
            return "1";
        }
        return null;
    }

    public void clinometerStop(JSONObject json) {
        // clinoManager is always stopped first, whatever the request holds.
        clinoManager.stop();
        // A request that carries "args" stops only clinoManager and leaves the sensor running, so
        // other users of it are not cut off.
        if (json == null || !json.has("args"))
            Control.instance.clinometer.stop();
    }

    public static void     ____SEQUENCE______________(){}

    public void sequenceStart(JSONObject json) {
        log.debug(json);
        // Without a sid, nothing is started and nothing is replaced.
        String sid = sUtil.getString(json, "sid");
        if (sid == null)
            return;
        PrineRexSequence sequence = sequences.get(sid);
        log.debug("THREAD s=" + sequence);
        if (sequence != null)
            sequence.finish();
        sequence = new PrineRexSequence(this);
        sequences.put(sid, sequence);
        sequence.setConfig(json);
        sequence.turnActive();
        sequence.start();
    }

    public void sequenceStop(JSONObject json) {
        log.debug("SEQUENCE STOP json=" + json);
        String sid = sUtil.getString(json, "sid");
        if (sid == null)
            return;
        PrineRexSequence sequence = sequences.get(sid);
        if (sequence == null)
            return;
        // Finished before removal, so the map never holds a finished instance for this sid.
        sequence.finish();
        sequences.remove(sid);
    }

    public void sequenceStatus(JSONObject json) {
        String sid = sUtil.getString(json, "sid");
        if (sid == null)
            return;
        PrineRexSequence sequence = sequences.get(sid);
        if (sequence == null)
            return;
        // Only the exact string "active" turns the sequence on. Any other value, or no status at
        // all, makes it passive.
        if ("active".equals(sUtil.getString(json, "status")))
            sequence.turnActive();
        else
            sequence.turnPassive();
    }

    public void sequenceReset(JSONObject json) {
        String sid = sUtil.getString(json, "sid");
        if (sid == null)
            return;
        PrineRexSequence sequence = sequences.get(sid);
        if (sequence == null)
            return;
        // Reset, then restarted from its stored configuration as a new instance.
        sequence.reset();
        JSONObject config = sequence.configJSON;
        // Removed first, so the sequenceStart below finds no instance under this sid and does not
        // call finish on the one just reset.
        sequences.remove(sid);
        // sequenceStart reads the sid from this stored config. If the config has none, the
        // sequence stays removed and nothing restarts.
        sequenceStart(config);
    }

    public  boolean isConnected(Prinerex brick) {
        // Asks the device object directly and does not consult the devices map.
        return brick.getConnected();
    }

 ////////////////////////////// CALLBACKS 1

    @Override
    public void onFound(DeviceInterface sb) {
        // Called through DeviceScanCallbackInterface, since startScan passes this instance to
        // manager.startScan.
        log.debug("device.class=" + sb.getClass());
        log.debug("this=" + this + " devices=" + System.identityHashCode(devices));
        log.verbose("device=" + sb);
        // The name is copied only for the Prinerex and PrinerexLight families.
        AbstractDeviceState prinerex = putDevice(sb);
        if (sb instanceof Prinerex || sb instanceof PrinerexLight) {
            String name = sb.getDeviceName();
            prinerex.setName(name);
            log.error("DEVICENAME: " + name);
        }
        log.debug("ONFOUND prinerex=" + sb.getStatusString());
        log.debug("devices=" + devices);

        // The event gets the state object, not the raw device.
        MainActivity.maininstance.getEvents().onPrineRexFound(prinerex);
    }

    @Override
    public void onFailed(int errorCode) {
        // Only logged. isScanning stays as it was, so after a failed scan a scan_start returns
        // early until scan_stop clears the flag.
        log.error("errorCode=" + errorCode);
    }


    /********************************* SCAN **********************************/

    public static void     ____SCAN______________(){}


    /**
     * Reports true only when both the GPS and the network location providers are on.
     */
    public boolean checkLocationManagerEnable(){
        log.verbose("{");
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        LocationManager locationManager = (LocationManager) MainActivity.instance.getSystemService(Context.LOCATION_SERVICE);
        try{
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try{
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}
        log.verbose("} gps_enabled=" + gpsEnabled + ", network_enabled=" + networkEnabled);
        // If either provider is off, the result is false and startScan shows the location settings
        // prompt.
        return gpsEnabled && networkEnabled;
    }

    /**
     * Asks Play services whether the location settings fit a high-accuracy request that also needs
     * BLE. If they can be fixed, it shows the system dialog. This runs asynchronously, and
     * startScan does not wait for it.
     */
    public void showLocationManagerEnabledLong() {
        log.verbose("");
        // Fastest interval 1500 ms and normal interval 3000 ms, at high accuracy. These values
        // only shape the settings check, and no updates are requested here.
        LocationRequest locationRequest = new LocationRequest()
                .setFastestInterval(1500)
                .setInterval(3*1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // With setNeedBle, the settings check also covers BLE scanning, which scanning for devices
        // relies on.
        builder.setNeedBle(true);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(MainActivity.instance)
                .checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // A successful result needs no action; only a resolvable ApiException leads to
                    // the resolution dialog.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // The activity sees this request code in its result callback for this
                        // dialog.
                        resolvable.startResolutionForResult(MainActivity.instance, SBEvents.REQUEST_LOCATION);
                    } catch (IntentSender.SendIntentException | ClassCastException e) {
                    }
                }
            }
        });
    }

    public void startScan() {
        // Order: guard against a second scan, check permissions, check location settings, create
        // the manager if needed, then start scanning.
        log.debug("startScan manager=" + manager + " isScanning=" + isScanning);
        if (isScanning) {
            log.verbose("already scanning");
            return;
        }
        // The permission checks run on every start. Their outcome is not read here, and the scan
        // continues regardless.
        Control.instance.permissions.checkPermissions(Permissions.BLUETOOTH);
        Control.instance.permissions.checkPermissions(Permissions.LOCATION);

        // A missing location provider only triggers the asynchronous prompt and does not stop the
        // scan.
        if (!checkLocationManagerEnable())
        {
            log.verbose("checkLocationManagerEnable FALSE");
            showLocationManagerEnabledLong();
        }
        // If enablePrineRexManager fails, manager stays null and the next line throws. The exception
        // reaches callFromFrame's catch with isScanning still false, so a later scan_start tries
        // again.
        if (manager == null) {
            log.verbose("enable prinerex manager");
            enablePrineRexManager();
        }
        log.verbose("startScane res=" + manager.startScan(this));
        // Set only after manager.startScan returns without throwing.
        isScanning = true;
    }

    public void stopScan() {
        log.debug("stopScan");
        // Returns at once when no scan is running, so manager is not touched while it may still be
        // null.
        if (!isScanning) return;
        manager.stopScan();
        isScanning = false;
        // Devices stay in the map and are only marked invisible, so connect, drive and the other
        // handlers still find them after the scan ends.
        clearVisibles();
    }

    public void clearVisibles() {
        // Holds the map's lock while marking every entry invisible. A failure on one entry is
        // logged, and the remaining entries are still marked.
        synchronized (devices) {
            for (HashMap.Entry<String, AbstractDeviceState> entry : devices.entrySet()) {
                AbstractDeviceState sb = entry.getValue();
                try
                {
                    sb.setVisible(false);
                }
                catch (Exception e)
                {
                    log.error(e);
                }
            }
        }
    }

    /********************************* CONNECT **********************************/

    public static void     ____CONNECT______________(){}

    public void connect(AbstractDeviceState sb, JSONObject json) {
        log.debug("prinerex=" + sb + ", json=" + json);
        if (sb == null) {
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            // Interval defaults to 30 and ota to false. The result of connect is only logged and
            // not sent back.
            int interval = sUtil.getInt(json, "interval", 30);
            boolean ota = sUtil.getBoolean(json, "ota", false);
            log.debug("connect=" + sb.connect(interval, ota) + " address=" + sb.getAddress());
        }
    }

    public void disconnect(final AbstractDeviceState prinerex, JSONObject json) {
        log.debug("prinerex=" + prinerex + ", prinerex=" + prinerex + ", json=" + json);
        // A missing state sends onPrineRexNotFound with the request.
        if (prinerex == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.debug("drive + disconnect");
            prinerex.disconnect();
        }
    }

    public void identify(AbstractDeviceState sb, JSONObject json) {
        log.debug("json=" + json);
        if (sb == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.debug("identify address=" + sb.getAddress());
            // The whole request json goes to the device state, which reads its own keys from it.
            sb.identify(json);
        }
    }

    /********************************* DRIVE **********************************/

    public static void     ____DRIVE______________(){}

    public void doPlayTone(AbstractDeviceState sb, JSONObject json) {
        log.debug("json=" + json);
        if (sb == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.verbose("");
            Integer freq = sUtil.getInt(json, "freq", null);
            Double ms = sUtil.getDouble(json, "ms", null);
            // Both "freq" and "ms" must be present. Otherwise nothing is sent and no event is
            // raised.
            if (freq != null && ms != null) {
                sb.doPlayTone(freq, ms);
            }
        }
    }

    public void doMotorCalibration(AbstractDeviceState sb, JSONObject json) {
        log.debug("json=" + json);
        if (sb == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.verbose("");
            // "port" is read with no default, so a missing key is passed on as whatever sUtil
            // returns.
            Integer port = sUtil.getInt(json, "port");
            sb.doMotorCalibration(port);
        }
    }

    public void doMotorReset(AbstractDeviceState sb, JSONObject json) {
        log.debug("json=" + json);
        if (sb == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.verbose("");
            Integer port = sUtil.getInt(json, "port");
            // The reset position comes from the "value" key and defaults to 0.
            Integer position = sUtil.getInt(json, "value", 0);
            sb.doMotorReset(port, position);
        }
    }

    public void doMotorPosition(AbstractDeviceState sb, JSONObject json) {
        log.debug("json=" + json);
        if (sb == null) {
            log.debug("disconnect event");
            MainActivity.maininstance.getEvents().onPrineRexNotFound(json);
        }
        else {
            log.verbose("");
            Integer port = sUtil.getInt(json, "port");
            // Position defaults to 0 and speed to 20 when the keys are absent.
            Integer position = sUtil.getInt(json, "position", 0);
            Integer speed = sUtil.getInt(json, "speed", 20);
            sb.doMotorPosition(port, position, speed);
        }
    }

    public void clearDrives() {
        // Each device is cleared in turn. A failure on one is logged and does not stop the rest.
        for(HashMap.Entry<String, AbstractDeviceState> entry: devices.entrySet()) {
            AbstractDeviceState prinerex = entry.getValue();
            try
            {
                prinerex.clearDrives();
            }
            catch (Exception e)
            {
                log.error(e);
            }
        }
    }

    /**
     * Expects "values" as an array of objects, each with address, channel, level, inverse and an
     * optional speed, and drives each matching device.
     */
    public void drive(JSONObject json) {
        String method = "DRIVE ";
        // The log is sampled: calls 0, 40, 80 and so on are logged, and calls 1 to 39 are not.
        if (driveLogCounter % 40 == 0)
            log.verbose("counter=" + driveLogCounter + ", json=" + json);
        driveLogCounter++;

        JSONArray values;
        try {
           // A message without a "values" array is logged and ignored as a whole.
           values = json.getJSONArray("values");
        } catch (Exception ex) {
            log.error(ex);
            return;
        }

        for (int it = 0; it < values.length(); it++) {
            try {
                JSONObject drivevalues = values.getJSONObject(it);
                String address = sUtil.getString(drivevalues, "address");
                Integer channel = sUtil.getInt(drivevalues, "channel");
                Integer level = sUtil.getInt(drivevalues, "level");
                Boolean inverse = sUtil.getBoolean(drivevalues, "inverse");
                Integer speed = sUtil.getInt(drivevalues, "speed", 20);
                // Looked up only in devices, so an address that was never registered is logged and
                // skipped.
                AbstractDeviceState brick = devices.get(address);
                if (brick != null) {
                    // Inverse negates the level: level 60 with inverse true drives -60. A missing
                    // inverse unboxes null and throws, which skips only this entry.
                    brick.drive(channel, inverse ? -level : level, speed);
                }
                else {
                    log.error(method + "address=" + address + ", prinerex=null, channel=" + channel + " level=" + level + " speed=" + speed);
                }
            } catch (Exception ex) {
                // Caught per entry, so one bad entry does not stop the others in the array.
                log.error(ex);
            }
        }
    }

    /**
     * Each entry names a device and carries an object for each port under keys "0" to "3". A port
     * object holds a channel plus values under "0" and/or "1".
     */
    public void driveIR(JSONObject json) {
        String method = "DRIVE ";

        JSONArray values;
        try {
            values = json.getJSONArray("values");
        } catch (Exception ex) {
            log.error(ex);
            return;
        }

        for (int it = 0; it < values.length(); it++) {
            try {
                JSONObject drivevalues = values.getJSONObject(it);

                String address = sUtil.getString(drivevalues, "address");
                AbstractDeviceState prinerex = devices.get(address);

                // Unknown addresses are logged and skipped, and the loop goes on with the next
                // entry.
                if (prinerex == null) {
                    log.error(method + "address=" + address + ", device=null");
                    continue;
                }

                // Only ports 0 to 3 are looked at. Port keys that are absent are skipped without a
                // log.
                Integer ports[] = new Integer[]{0, 1, 2, 3};
                for (Integer port : ports) {
                    if (drivevalues.has(Integer.toString(port))) {
                        String portID = Integer.toString(port);

                        JSONObject portvalues = drivevalues.getJSONObject(portID);
                        Integer channel = sUtil.getInt(portvalues, "channel");
                        log.debug("channel=" + channel);
                        log.debug("0=" + portvalues.opt("0"));
                        log.debug("1=" + portvalues.opt("1"));
                        // The sub-keys "0" and "1" are passed on as 0 and 1 in the third argument,
                        // with their integer values.
                        if (portvalues.has("0"))
                            prinerex.driveIR(port, channel, 0, portvalues.getInt("0"));
                        if (portvalues.has("1"))
                            prinerex.driveIR(port,channel, 1, portvalues.getInt("1"));
                    }
                }
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    /**
     * Sets LED intensities on light devices. Each entry gives an address and a "values" array
     * holding one level per LED.
     */
    public void driveLight(JSONObject json) {
        String method = "DRIVE ";
        // Samples every 10th call of the shared counter, so the calls that get logged depend on
        // how many drive calls came before.
        if (driveLogCounter % 10 == 0)
            log.verbose("counter=" + driveLogCounter + ", json=" + json);
        driveLogCounter++;

        JSONArray values;
        try {
            values = json.getJSONArray("values");
        } catch (Exception ex) {
            log.error(ex);
            return;
        }

        try {
            for (int it = 0; it < values.length(); it++) {
                try {
                    JSONObject drivevalues = values.getJSONObject(it);
                    String address = sUtil.getString(drivevalues, "address");
                    AbstractDeviceState prinerex = devices.get(address);
                    if (prinerex == null) {
                        log.error(method + "address=" + address + ", device=null");
                    } else if (!prinerex.connected) {
                        log.error(method + "address=" + address + ", device=" + prinerex + " connected=false, SKIP");
                    } else {
                        JSONArray lightvalues = drivevalues.getJSONArray("values");
                        double[] intensities = new double[lightvalues.length()];
                        PrinerexLight light = (PrinerexLight)prinerex.getDevice();
                        for (int i = 0; i < lightvalues.length(); i++) {
                            // Input levels 0 to 255 are scaled to 0.0 to 1.0: 255 gives 1.0 and
                            // 128 gives about 0.502. A device that is not a PrinerexLight fails the
                            // cast, and only its own entry is skipped.
                            intensities[i] = lightvalues.getDouble(i) / 255.0;
                        }
                        light.setLeds(intensities);
                    }
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Sets one light channel on one connected device from "channel" and "power".
     */
    public void driveLightMono(JSONObject json) {
        String method = "DRIVE ";
        try {
            String address = sUtil.getString(json, "address");
            AbstractDeviceState prinerex = devices.get(address);
            if (prinerex == null) {
                log.error(method + "address=" + address + ", device=null");
            } else if (!prinerex.connected) {
                log.error(method + "address=" + address + ", device=" + prinerex + " connected=false, SKIP");
            } else {
                Integer channel = sUtil.getInt(json, "channel", null);
                // A missing channel ends the call silently, without a log.
                if (channel == null)
                    return;

                Double power = sUtil.getDouble(json, "power");
                prinerex.driveLightMono(channel, power);
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    public void drive_start(JSONObject json) {
        try {
            // An unknown address is ignored without a log.
            String address = sUtil.getString(json, "address");
            AbstractDeviceState prinerex = devices.get(address);
            if (prinerex != null)
                prinerex.driveStart();
        }
        catch (Exception e) {
            log.error(e);
        }
    }

    public void drive_stop(JSONObject json) {
        try {
            // As in drive_start, an address that is not registered is silently ignored.
            String address = sUtil.getString(json, "address");
            AbstractDeviceState brick = devices.get(address);
            if (brick != null) {
                brick.driveStop();
            }
        }
        catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Drives every listed entry with the same level and speed. It reads only address, channel and
     * inverse from each entry and sends nothing for unknown addresses.
     */
    public void drive(JSONArray values, int level, int speed) {
        if (values == null)
            return;
        for (int it = 0; it < values.length(); it++) {
            try {
                JSONObject drivevalues = values.getJSONObject(it);
                String address = sUtil.getString(drivevalues, "address");
                Integer channel = sUtil.getInt(drivevalues, "channel");
                Boolean inverse = sUtil.getBoolean(drivevalues, "inverse");
                AbstractDeviceState prinerex = devices.get(address);
                if (prinerex != null) {
                    // Inverse negates the shared level: with level 40, an inverse entry gets -40
                    // and the others get 40.
                    prinerex.drive(channel, inverse ? -level : level, speed);
                }
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    /********************************* PRINEREX **********************************/

    public void setPrineRexName(JSONObject json) {
        // Pads the requested name and sets it on the device state. It then reads the name back on
        // a separate thread after one second, for the log.
        log.debug("json=" + json);
        try {
            // An address that is not found gives null, and the next line then throws. The
            // exception is logged below.
            AbstractDeviceState brick = getPrineRexState(json.getString("address"));
            // Devices whose object is a BuWizz keep their current name; the method returns before
            // changing anything.
            if (brick.getDevice() instanceof BuWizz) {
                return;
            }

            // Uses "PrineRex" when the request gives no name.
            String name = sUtil.getString(json, "prinerex_name", "PrineRex");
            log.debug("name=" + name + "| class=" + brick + " class.device=" + brick.getDevice());
            // The trimmed name is padded with spaces to at least 7 characters. "Car" becomes "Car
            // ", and the default "PrineRex" becomes "PrineRex ".
            name = name.trim();
            while(name.length() < 7) name += " ";
            log.debug("name=" + name + "|");

            brick.setName(name);

            // The wait and read-back run on their own thread, so the caller is not blocked for the
            // 1000 ms.
            new Thread() {
                @Override
                public void run() {
                    // give the device time to apply the new name
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    log.error("PRINEREX.GETNAME=" + brick.getDevice().getDeviceName());
                }
            }.start();

            log.debug("json=" + json.toString());
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setBuWizzMode(JSONObject json) {
        log.debug("json=" + json);
        try {
            String address = json.getString("address");
            // The mode defaults to 0x02 and is passed unchanged to setOutputPower.
            Integer mode = sUtil.getInt(json, "mode", 0x02);
            AbstractDeviceState brick = getPrineRexState(address);
            // A device that is not a BuWizz fails this cast. The exception is logged below, and
            // nothing is changed.
            BuWizz buwizz = (BuWizz) brick.getDevice();
            buwizz.setOutputPower(mode);
            // The mode is stored in the state's arguments only after setOutputPower returns. If
            // that call throws, the stored mode keeps its old value.
            brick.getArgs().put(DeviceArguments.KEYS.bwMode, mode);
            log.verbose("setOutputPower done");
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setLedColorRGB(JSONObject json) {
        log.debug("json=" + json);
        try {
            String address = json.getString("address");
            // Each colour component defaults to 0 when absent.
            Integer red = sUtil.getInt(json, "red", 0);
            Integer green = sUtil.getInt(json, "green", 0);
            Integer blue = sUtil.getInt(json, "blue", 0);
            // The state itself must be a LegoState, or this cast throws and the request is only
            // logged.
            LegoState lego = (LegoState) getPrineRexState(address);
            lego.setLedRGB(red, green, blue);
            log.verbose("setOutputPower done");
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setLedColorRGBPort(JSONObject json) {
        log.debug("json=" + json);
        try {
            String address = json.getString("address");
            Integer red = sUtil.getInt(json, "red", 0);
            Integer green = sUtil.getInt(json, "green", 0);
            Integer blue = sUtil.getInt(json, "blue", 0);
            Integer port = sUtil.getInt(json, "port", 0);
            // Here the device object, not the state, must be a BuWizz3Hub. The port defaults to 0.
            BuWizz3Hub buwizz3 = (BuWizz3Hub) getPrineRexState(address).getDevice();
            buwizz3.setRgbLed(port, red, green, blue);
            log.verbose("buwizz3 setRGBLed");
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setLedColorId(JSONObject json) {
        log.debug("json=" + json);
        try {
            String address = json.getString("address");
            Integer id = sUtil.getInt(json, "id",null);
            // With no "id", nothing changes and no log is written.
            if (id == null)
                return;

            LegoState lego = (LegoState) getPrineRexState(address);
            lego.setLedColorId(id);
            log.verbose("setLedColorId done");
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setPrineRexSensorActive(JSONObject json) {
        log.debug("json=" + json);
        try {
            // The state is found, or registered from the manager, by address. A missing "address"
            // key throws and is logged.
            AbstractDeviceState brick = getPrineRexState(json.getString("address"));
            Integer port = sUtil.getInt(json, "port");
            // active defaults to false, and type and start to null, so a bare request with only a
            // port turns that sensor off.
            boolean active = sUtil.getBoolean(json, "active", false);
            String type = sUtil.getString(json, "type", null);
            String start = sUtil.getString(json, "start", null);
            brick.setSensorActive(port, type, start, active);
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }

    public void setPorts(JSONObject json) {
        log.debug("json=" + json);
        try {
            String address = json.getString("address");
            AbstractDeviceState brick = getPrineRexState(address);
            // Reads port objects under keys "0" to "7". Example: {"address":a,"2":{"mode":"m"}}
            // calls setSensorActive(2, "m", null, true) once.
            for(int i = 0; i < 8; i++) {
                JSONObject port = sUtil.getJSONObject(json, Integer.toString(i));
                if (port != null) {
                    String type = sUtil.getString(port, "mode", null);
                    // A port object without "mode" is skipped. Its sensor is neither enabled nor
                    // disabled.
                    if (type != null) {
                        String start = sUtil.getString(port, "start", null);
                        brick.setSensorActive(i, type, start, true);
                    }
                }
            }
            // The done event fires after the loop even when no port was set. An exception before
            // this point skips the event.
            MainActivity.maininstance.getEvents().onPrineRexSetPortsDone(address);
        } catch (Exception ex) {
            log.error(json.toString());
            log.error(ex);
        }
    }


    /********************************* OTA **********************************/

    public void doOTAUpdate(AbstractDeviceState sb) {
        // The updater gets the state as passed, and this method returns right after start without
        // keeping a reference to it.
        PrineRexOTAUpdater otaUpdater = new PrineRexOTAUpdater(sb);
        otaUpdater.start();
    }

    public void onOTAComplete(AbstractDeviceState sb) {
        try {

            // Clears both this map and the manager's list, so every device, not only sb, must be
            // found again by a scan before it can be addressed.
            log.debug("remove=" + sb.getAddress());
            resetBricks();
            // If manager is null, this throws. The catch logs it, and the completion event is not
            // sent.
            manager.clearDevices();
            MainActivity.maininstance.getEvents().onPrineRexOTAComplete(sb);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * The first matching instanceof wins, so keep the order of these checks. PrinerexPlus is tested
     * inside the Prinerex branch to get PrineRexPlusState instead of PrineRexState. Any type not listed
     * falls back to a plain LegoState.
     */
    public AbstractDeviceState putDevice(DeviceInterface sb) {
        // Registration order in each branch: create the state, hand it to the device as its state
        // callback, set its address, mark it visible, then store it under that address.
        log.debug("PUT device=" + sb.getStatusString());
        if (sb instanceof Prinerex) {
            Prinerex brick = (Prinerex)sb;
            PrineRexState prineRex;
            if (sb instanceof PrinerexPlus ) {
                prineRex = new PrineRexPlusState(this, brick);
            }
            else {
                prineRex = new PrineRexState(this, brick);
            }
            brick.setStateCallback(prineRex);
            prineRex.setAddress();
            prineRex.visible = true;
            log.debug("devices=" + devices);
            // setAddress runs first because the map key is the address it sets. An existing entry
            // for the same address is replaced.
            devices.put(prineRex.getAddress(), prineRex);
            // Version, id, status and temperature are only logged. A failure here is logged, and
            // the state is still returned.
            try {
                PrinerexVersion version = brick.getVersion();
                if (version != null) {
                    log.debug("brick.getFwVersion=" + version.getFwVersion());
                    log.debug("brick.getHwVersion=" + version.getHwVersion());
                }
                log.debug("brick.getStringId=" + brick.getStringId());
                log.debug("brick.getAddress=" + prineRex.getAddress());
                log.debug("brick.getStatusString=" + sb.getStatusString());
                log.debug("brick.getTemperature=" + brick.getTemperature());
            }
            catch (Exception e) {
                log.error(e);
            }
            log.debug("devices=" + devices);
            return prineRex;
        }
        if (sb instanceof PrinerexLight) {
            PrinerexLight brick = (PrinerexLight)sb;
            PrineRexLightState prineRexLight = new PrineRexLightState(this, brick);
            brick.setStateCallback(prineRexLight);
            prineRexLight.setAddress();
            prineRexLight.visible = true;
            log.debug("devices=" + devices);
            devices.put(prineRexLight.getAddress(), prineRexLight);
            log.debug("devices=" + devices);
            return prineRexLight;
        }

        log.verbose("device=" + sb.getClass());

        LegoState device;
        // BuWizz3 is tested before BuWizz, so a class that matches both gets BuWizz3State.
        if (sb instanceof LegoBoostMoveHub) {
            device = new LegoBoostMoveHubState(this, sb);
        } else if (sb instanceof LegoControlPlusHub) {
            device = new LegoControlPlusHubState(this, sb);
        } else if (sb instanceof LegoPoweredUpRemoteControl) {
            device = new LegoPoweredUpRemoteControlState(this, sb);
        } else if (sb instanceof LegoPoweredUpHub) {
            device = new LegoPoweredUpHubState(this, sb);
        } else if (sb instanceof LegoWedo2SmartHub) {
            device = new LegoWeDo2State(this, sb);
        } else if (sb instanceof BuWizz3) {
            device = new BuWizz3State(this, sb);
        } else if (sb instanceof BuWizz) {
            device = new BuWizzState(this, sb);
        } else {
            device = new LegoState(this, sb);
        }
        // Same registration steps as the branches above, then stored under the state's address.
        sb.setStateCallback(device);
        device.setAddress();
        device.visible = true;
        devices.put(device.getAddress(), device);

        // These reads only feed the log. An exception is logged, and the stored state is still
        // returned.
        try {
            log.debug("brick.getAddress=" + device.getAddress());
            log.debug("brick.getAddress=" + device.getAddress());
            log.debug("brick.getStatusString=" + sb.getStatusString());
        } catch (Exception e) {
            log.error(e);
        }
        return device;
    }

}
