/*
 * Writes tagged log lines prefixed with a class name, routed to Log.i, Log.d or Log.e by the
 * numeric type from LogType and skipped while disabled. The constructors differ in how the tag,
 * the name and the enabled flag are chosen.
 */
package com.galnedex.prinerex.utils;

import android.content.Context;
import android.util.Log;

import com.galnedex.prinerex.settings.Settings;

public class SpecLogger {
	private boolean enabled;
	private int type;
	private String tag, ClassName;

	
	public SpecLogger(String tag, String ClassName) {
		this.tag = tag;
		this.ClassName = ClassName;
		this.enabled = Settings.debug;
		this.type = LogType.DEBUG;
	}
	
	/**
	 * Always enabled regardless of Settings.debug, and uses Settings.TAG as the tag.
	 */
	public SpecLogger(String ClassName) {
		this.tag = Settings.TAG;
		this.ClassName = ClassName;
		this.enabled = true;
		this.type = LogType.DEBUG;
	}
	
	public SpecLogger(String tag, Context c) {
		try {
			this.tag = tag;
			this.ClassName = c.getClass().getSimpleName();
			this.enabled = Settings.debug;
			this.type = LogType.DEBUG;
		} catch (NullPointerException e) {
			e.printStackTrace();
			this.ClassName = "NULL";
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void enable() {
		this.enabled = true;
	}

	public void disable() {
		this.enabled = false;
	}

	public void showLog(String msg) {
		if (this.enabled) {
			// Types other than 0, 1 and 2 print nothing.
			switch (type) {
			case 0:
				Log.i(tag, this.ClassName + " | " + msg);
				break;
			case 1:
				Log.d(tag, this.ClassName + " | " + msg);
				break;
			case 2:
				Log.e(tag, this.ClassName + " | " + msg);
				break;
			}
		}
	}

}
