package com.gardavo.Kingdoms;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM callbacks; the GCM library finds it by this name in the app's package.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String LOG_TAG = "GCMIntentService";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMAndroidBinding.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMAndroidBinding.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Shown by the receiver GCMAndroidBinding.initialize registered
		Intent display = new Intent("com.gardavo.push.DISPLAY_MESSAGE");
		display.putExtra("message", intent.getStringExtra("message"));
		context.sendBroadcast(display, Manifest.permission.C2D_MESSAGE);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(LOG_TAG, "GCM error: " + errorId);
	}
}
