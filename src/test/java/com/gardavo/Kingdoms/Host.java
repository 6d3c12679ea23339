package com.gardavo.Kingdoms;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android's part under Robolectric for the tests and the example, and reads what Unity got.
 */
public class Host {
	/** Installs Google's services framework, which a phone with GCM has. */
	public static void installGcm() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
	}

	/** The rest of the last message Unity got that starts with prefix ("Object.Method: ..."), or null. */
	public static String received(String prefix) {
		String rest = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) rest = item.msg.substring(prefix.length());
		}
		return rest;
	}

	/** Runs the main looper and each service the code asked Android to start, until none is left. */
	public static void runAndroid() {
		shadowOf(getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			deliver(intent);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Hands intent to a new instance of the IntentService it names, as Android does. */
	@SuppressWarnings("unchecked")
	public static void deliver(Intent intent) {
		try {
			Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildIntentService(service, intent).create().handleIntent();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs Android for up to 15 s until Unity gets a message that starts with prefix; returns its rest. */
	public static String await(String prefix) throws InterruptedException {
		String rest = null;
		for (long end = System.currentTimeMillis() + 15000; rest == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			runAndroid();
			rest = received(prefix);
		}
		return rest;
	}
}
