/*
 * Holds process-wide app state set up once by initialize: the context, a logger, the app storage
 * directory and cached display metrics. initialize picks external storage when it is mounted,
 * otherwise internal files, and creates that directory; the directory getters build subfolders
 * under it and create them on demand. getRequestId combines a timestamp with a shared counter.
 * initialize must run before any directory or display getter, since those read fields it sets.
 */
package com.galnedex.prinerex.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Environment {
	/**
	 * Shared across all getRequestId calls and never reset, so ids made within the same second
	 * still differ by their counter suffix.
	 */
	private static int requestCounter = 0;
	private static Context context = null;
	private static File appDirectory;
	private static float displayDensity;
	private static Point displaySize;

	private static SpecLogger logger = null;

	public static void initialize(Context context) {
		Environment.context = context;
		logger = new SpecLogger(Environment.class.getSimpleName());

		setupDisplayProperties(context);
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {
			logger.showLog("DIR first "
					+ android.os.Environment.getExternalStorageDirectory()
					+ "/android/data/" + context.getPackageName());
			appDirectory = new File(android.os.Environment.getExternalStorageDirectory()
					+ "/android/data/" + context.getPackageName());
			logger.showLog("Directory set to external");
		} else {
			logger.showLog("DIR second " + context.getFilesDir());
			appDirectory = context.getFilesDir();
			logger.showLog("Directory set to internal");
		}
		// mkdirs also creates missing parent folders, such as the android/data levels on external
		// storage.
		if (!appDirectory.isDirectory()) {
			appDirectory.mkdirs();
		}
	}

	public static String getRequestId() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
		return dateFormat.format(c.getTime()) + "_" + (requestCounter++);
	}

	public static String getAppDirectory() {
		File dir = new File(appDirectory.getPath());
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.getPath();
	}

	public static File getJsonsDirectory() {
		// Goes through getAppDirectory so the parent exists before the single-level mkdir here.
		File dir = new File(getAppDirectory() + "/jsons/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static File getResourcesDirectory() {
		File dir = new File(getAppDirectory() + "/resources/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static void setupDisplayProperties(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Cached once; later changes such as rotation are seen only if setupDisplayProperties runs
		// again.
		displayDensity = dm.density;

		displaySize = new Point();
		display.getSize(displaySize);
	}

	public static float getDisplayDensity() {
		return displayDensity;
	}

	public static Point getDisplaySize() {
		return displaySize;
	}
}
