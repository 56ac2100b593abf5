/*
 * Shows a toast with a short or long duration; each overload takes either literal text or a string
 * resource id.
 */
package com.galnedex.prinerex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * messageId is a string resource id that Toast resolves to text, not a number to display.
	 */
	public static void showShortToastMessage(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showLongToastMessage(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
	}

}
