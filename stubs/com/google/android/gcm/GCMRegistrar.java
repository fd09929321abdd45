// Small working replacement for Google's GCM client helper library (no registry serves it): only the
// members the plug-in calls, and those its receiver and service need.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
	static final String GSF = "com.google.android.gsf";

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device lacks " + GSF);
		}
	}

	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg);
		try {
			pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Manifest lacks permission " + e.getMessage());
		}
		if (pm.queryBroadcastReceivers(receive, 0).isEmpty()) {
			throw new IllegalStateException("Manifest lacks a receiver for " + receive);
		}
	}

	public static void register(Context context, String... senderIds) {
		send(context, new Intent("com.google.android.c2dm.intent.REGISTER").putExtra("sender", String.join(",", senderIds)));
	}

	public static void unregister(Context context) {
		send(context, new Intent("com.google.android.c2dm.intent.UNREGISTER"));
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(GSF).putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(intent);
	}

	/**
	 * This stub returns the stored id as it is. Google's library also clears the id and returns an
	 * empty string when the app's version has changed since registration.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
