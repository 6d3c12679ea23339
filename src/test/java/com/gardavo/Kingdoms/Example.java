/*
 * Runs the plug-in the way a Unity script would and prints the results. main stores the URL and
 * the optional body as system properties, with the body empty when absent. It then runs the single
 * test through JUnitCore, prints any failure traces, and exits with 1 unless every test passed.
 */
package com.gardavo.Kingdoms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardavo.AmazonMessaging.UnityBinding;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in under Robolectric and makes the calls a Unity script makes (see the README):
 * args are the URL and the body of an HTTP POST. Prints what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	public static void main(String[] args) {
		// args[0] is required; calling with no arguments throws before any test runs.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("example.url", args[0]);
		System.setProperty("example.body", args.length > 1 ? args[1] : "");
		Result result = JUnitCore.runClasses(Example.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		// The services framework must be installed before GCMAndroidBinding.initialize, or
		// GCMRegistrar.checkDevice throws.
		Host.installGcm();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

		int id = HttpRequestManager.CreatePostRequest(System.getProperty("example.url"), System.getProperty("example.body"));
		System.out.println("CreatePostRequest returned " + id);
		BackButtonBinding.OnBackPressed();
		System.out.println("GCMAndroidBinding.initialize returned \"" + GCMAndroidBinding.initialize("Kingdoms") + "\"");
		System.out.println("UnityBinding.Initialize returned " + UnityBinding.Initialize());
		Host.runAndroid();
		// runAndroid has idled the main looper, so the home intent the back button posted has been
		// started by now.
		Intent home = shadowOf(game).getNextStartedActivity();
		System.out.println("Back button started " + home);
		// -1 marks a rejected URL, so there is no result to wait for. Otherwise this waits up to
		// 15 s for the result with this id.
		if (id != -1) Host.await("MMAndroidWebRequestManager.OnPluginHttpResult: " + id + ":");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity received " + item.msg);
		}
	}
}
