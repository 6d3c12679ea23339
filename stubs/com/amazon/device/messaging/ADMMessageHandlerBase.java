// Stand-in for the handler base class of Amazon's ADM client library, which no registry here serves.
// It stores a new registration id, clears it on unregistration, and hands each intent from ADM to
// the app's callbacks.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	protected ADMMessageHandlerBase(String name) {
		super(name);
	}

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onMessage(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(intent);
		} else if (intent.hasExtra("error")) {
			onRegistrationError(intent.getStringExtra("error"));
		} else if (intent.hasExtra("unregistered")) {
			ADM.prefs(this).edit().remove(ADM.EXTRA_REGISTRATION_ID).apply();
			onUnregistered(intent.getStringExtra("unregistered"));
		} else {
			String regId = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
			ADM.prefs(this).edit().putString(ADM.EXTRA_REGISTRATION_ID, regId).apply();
			onRegistered(regId);
		}
	}
}
