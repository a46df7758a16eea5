/*
 * Returns the first line of the raw "codehash" or "modelhash" resource in the activity's own
 * package.
 */
package com.zaltevio.face.utilities.utils;

import android.app.Activity;

import java.util.Scanner;

public class VersionUtility {
	
	public static String getCodehash(Activity activity) {
		Scanner in_codehash = new Scanner(activity.getResources().openRawResource(ResourceGetter.getResourceIdByName(activity.getPackageName(), "raw", "codehash")));
		try {
			// With "\n" as delimiter, next returns the text up to the first newline, and it throws
			// when the resource is empty.
			in_codehash.useDelimiter("\n");
			return in_codehash.next();
		} finally {
			in_codehash.close();
		}
		}
	public static String getModelhash(Activity activity) {
		Scanner in_modelhash = new Scanner(activity.getResources().openRawResource(ResourceGetter.getResourceIdByName(activity.getPackageName(), "raw", "modelhash")));
		try {
			in_modelhash.useDelimiter("\n");
			return in_modelhash.next();
		} finally {
			in_modelhash.close();
		}
	}
	
}
