// Stand-in for the GCM client library's GCMBaseIntentService: the base of the app's
// GCMIntentService, which turns the registration and message intents that GCMRegistrar (standing
// in for the push service) delivers into the onRegistered, onUnregistered, onMessage and onError
// calls.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		// The sender ids only name the worker thread: registration goes through GCMRegistrar.
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
