/*
 * Finds firmware images bundled as raw resources by reflecting over the fields of R.raw and
 * parsing each field name. getFirmwareVars maps a key built from product id and hardware version
 * to the firmware version in the name. getFirmware returns the first image that matches the
 * connected device's platform, product id and hardware version, with its data already opened as a
 * stream. The constructor calls getFirmware before it stores the version, so the device's version
 * must be readable at construction.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.Control;
import com.engine.core.log.log;
import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.firmware.BGM113Firmware;
import com.prinerex.libsbrick.firmware.BLE113Firmware;
import com.prinerex.libsbrick.firmware.Firmware;
import com.prinerex.libsbrick.version.PrinerexVersion;
import com.galnedex.prinerex.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrineRexOTAUpdateDetails {

	public PrinerexPlusLight device;

	public PrinerexVersion version;

	public Firmware firmware;

	public int hwMajor;

	public int fwMinor;

	public PrineRexOTAUpdateDetails(PrinerexPlusLight device) {
		this.device = device;
		this.firmware = getFirmware();
		this.version = device.getVersion();
	}

	public static Map<String, Integer> getFirmwareVars() {
		final Map<String, Integer> vars = new HashMap<>();

		// BLE113 images are named ble113_<product>_<hw>_<fw>. BGM113 images are named
		// bgm113_<product>_<hw>_<fw>_application, and group 1 keeps the prefix with its trailing
		// underscore: bgm113_1_2_5_application gives "bgm113_1_2_5_".
		Pattern fullVersionPattern = Pattern.compile("^ble113_(\\d+)_(\\d+)_(\\d+)$");
		Pattern appVersionPattern = Pattern.compile("^(bgm113_(\\d+)_(\\d+)_(\\d+)_)application$");

		try {
			// Each public static field of the generated R.raw class is one raw resource, and its
			// int value is the resource id.
			Field[] fields = R.raw.class.getFields();
			for (Field f : fields) {
				String name = f.getName();

				Matcher matcher = fullVersionPattern.matcher(name);
				if (matcher.find()) {
					int productId = Integer.parseInt(matcher.group(1));
					int hwVersion = Integer.parseInt(matcher.group(2));
					int fwVersion = Integer.parseInt(matcher.group(3));

					// Example: ble113_1_2_5 gives "prinerex_light_firmware_2" -> 5; any other
					// product id drops "light_". A later resource with the same key overwrites the
					// earlier one, and reflection field order is unspecified.
					String key = "prinerex_" + ((productId == 1) ? "light_" : "") + "firmware_" + hwVersion;
					vars.put(key, fwVersion);
				}

				matcher = appVersionPattern.matcher(name);
				if (matcher.find()) {
					int productId = Integer.parseInt(matcher.group(2));
					int hwVersion = Integer.parseInt(matcher.group(3));
					int fwVersion = Integer.parseInt(matcher.group(4));

					// BGM113 names use the same key scheme as BLE113 names, so a BLE113 image and
					// a BGM113 image with the same product and hardware share one map entry.
					String key = "prinerex_" + ((productId == 1) ? "light_" : "") + "firmware_" + hwVersion;
					vars.put(key, fwVersion);
				}
			}
		} catch (Exception e) {
			// Any failure ends the scan early, and the entries gathered so far are still returned.
			log.error(e);
		}

		return vars;
	}

	protected Firmware getFirmware() {
		Firmware.Platform platform = device.getVersion().getPlatform();
		final Integer productId = device.getVersion().getProductId();
		final Integer hwVersion = device.getVersion().getHwVersion();
		device.getVersion().getFwVersion();

		Pattern fullVersionPattern = Pattern.compile("^ble113_(\\d+)_(\\d+)_(\\d+)$");
		Pattern appVersionPattern = Pattern.compile("^(bgm113_(\\d+)_(\\d+)_(\\d+)_)application$");

		try {
			Field[] fields = R.raw.class.getFields();
			for (Field f : fields) {
				String name = f.getName();

				if (platform == Firmware.Platform.BLE113) {
					Matcher matcher = fullVersionPattern.matcher(name);
					if (matcher.find()) {
						int imageProductId = Integer.parseInt(matcher.group(1));
						int imageHwVersion = Integer.parseInt(matcher.group(2));
						int imageFwVersion = Integer.parseInt(matcher.group(3));

						// Only product id and hardware version are compared. The image's own
						// firmware version is passed on unchecked, and the first matching field in
						// reflection order wins.
						if (imageProductId == productId && imageHwVersion == hwVersion) {
							// f.getInt(null) reads the static resource id. The opened stream goes
							// to the firmware object and is not closed here.
							InputStream is = Control.instance.getResources().openRawResource(f.getInt(null));
							return new BLE113Firmware(imageProductId, imageHwVersion, imageFwVersion, is);
						}
					}
				}
				if (platform == Firmware.Platform.BGM113) {
					Matcher matcher = appVersionPattern.matcher(name);
					if (matcher.find()) {
						String imageId = matcher.group(1);
						int imageProductId = Integer.parseInt(matcher.group(2));
						int imageHwVersion = Integer.parseInt(matcher.group(3));
						int imageFwVersion = Integer.parseInt(matcher.group(4));

						if (imageProductId == productId && imageHwVersion == hwVersion) {
							InputStream apploaderIs = null;
							InputStream fwIs = Control.instance.getResources().openRawResource(f.getInt(null));
							try {
								// The apploader is looked up by the same prefix, e.g.
								// "bgm113_1_2_5_apploader". If no such resource exists,
								// apploaderIs stays null and the firmware is built without it.
								Field apploaderField = R.raw.class.getField(imageId + "apploader");
								apploaderIs = Control.instance.getResources().openRawResource(apploaderField.getInt(null));
							} catch (NoSuchFieldException ignore) {
							}
							return new BGM113Firmware(imageProductId, imageHwVersion, imageFwVersion, fwIs, apploaderIs);
						}

					}
				}
			}
		} catch (IllegalAccessException e) {
			// Only reflection access errors are converted here. A NumberFormatException, for
			// example from a digit group too large for an int, reaches the caller.
			throw new IllegalArgumentException("Can't access R.raw fields, something is not right.");
		}
		// Reached when no resource name matches the device, or when the platform is neither BLE113
		// nor BGM113.
		return null;
	}

	public int getCode() {
		log.verbose("");

		return 0;
	}
}
