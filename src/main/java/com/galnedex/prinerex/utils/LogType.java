package com.galnedex.prinerex.utils;

/**
 * This class contains constants for use with {@link SpecLogger}.
 */
public class LogType {
	/**
	 * <b>0:</b> This will cause {@link SpecLogger} to forward log messages to
	 * {@link android.util.Log#i(String, String)}
	 */
	public static int INFO = 0;

	/**
	 * <b>1:</b> This will cause {@link SpecLogger} to forward log messages to
	 * {@link android.util.Log#d(String, String)}
	 */
	public static int DEBUG = 1;

	/**
	 * <b>2:</b> This will cause {@link SpecLogger} to forward log messages to
	 * {@link android.util.Log#e(String, String)}
	 */
	public static int ERROR = 2;
}
