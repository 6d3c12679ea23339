package com.gardavo.Kingdoms;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android's part under Robolectric for the tests and the example, and reads what Unity got.
 */
public class Host {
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
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			runAndroid();
			if (received(prefix) != null) return received(prefix);
		}
		return null;
	}
}
