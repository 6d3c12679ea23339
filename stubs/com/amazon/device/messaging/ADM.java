// Stand-in for Amazon's ADM client library and its server, which no registry here serves.
// startRegister() plays the server: it issues a new id and broadcasts it to the app's receiver, as a
// phone does.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private final Context context;

	public ADM(Context context) {
		this.context = context;
	}

	public String getRegistrationId() {
		return prefs(context).getString(EXTRA_REGISTRATION_ID, null);
	}

	public void startRegister() {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}
}
