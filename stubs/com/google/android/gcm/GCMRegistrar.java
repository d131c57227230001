// Stand-in for the GCM client library's GCMRegistrar. Google's push service can't be reached, so
// this class also plays the push service: register issues a registration id and delivers it to
// the app's <package>.GCMIntentService, as the real service would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.UUID;

/**
 * Registration state lives in the preferences file PREFERENCES: the registration id, and the mark
 * that the app's own server knows it.
 */
public final class GCMRegistrar {
	/** Intent sent to the app's service with the result of register or unregister. */
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Intent sent to the app's service with a push message in its extras. */
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device is too old for GCM (before API 8).
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the manifest declares no <package>.GCMIntentService,
	 * the service every registration result and message is delivered to.
	 */
	public static void checkManifest(Context context) {
		ComponentName service = serviceComponent(context);
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + service.getClassName() + " declared in the manifest");
		}
	}

	/**
	 * @return the kept registration id, or "" when the device is not registered
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Issues a registration id (the one already kept, if any), keeps it and delivers it to the
	 * app's service, which calls onRegistered. Without a network connection the service gets
	 * SERVICE_NOT_AVAILABLE through onError instead.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent intent = new Intent(INTENT_REGISTRATION);
		if (!isConnected(context)) {
			intent.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		} else {
			String regId = getRegistrationId(context);
			if (regId.length() == 0) {
				regId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
				setRegistrationId(context, regId);
			}
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		}
		deliver(context, intent);
	}

	/**
	 * Drops the kept registration id and tells the app's service, which calls onUnregistered with
	 * the dropped id.
	 */
	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		if (!isConnected(context)) {
			intent.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		} else {
			String regId = getRegistrationId(context);
			clearRegistrationId(context);
			intent.putExtra(EXTRA_UNREGISTERED, regId);
		}
		deliver(context, intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context) {
		prefs(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The app's service is found by name, <package>.GCMIntentService, as the real library does. */
	private static ComponentName serviceComponent(Context context) {
		String packageName = context.getPackageName();
		return new ComponentName(packageName, packageName + ".GCMIntentService");
	}

	private static void deliver(Context context, Intent intent) {
		intent.setComponent(serviceComponent(context));
		context.startService(intent);
	}
}
