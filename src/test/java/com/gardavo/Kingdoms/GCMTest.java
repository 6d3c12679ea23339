/*
 * Drives the GCM plug-in under Robolectric. Each test starts MainActivity with or without Google's
 * services framework, then hands GCM-shaped intents to GCMIntentService through Host.deliver. The
 * checks cover the stored registration id, the on-server flag, the toast and the wake lock.
 */
package com.gardavo.Kingdoms;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** GCM registration, unregistration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Without the installed package, GCMRegistrar.checkDevice throws
	 * UnsupportedOperationException, and initialize is expected to return null.
	 */
	private void startGame(boolean deviceHasGcm) {
		if (deviceHasGcm) Host.installGcm();
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	private Intent fromGcm(String action) {
		return new Intent("com.google.android.c2dm.intent." + action).setClass(app, GCMIntentService.class);
	}

	@Test
	public void firstInitializeRegistersAndLaterOnesReturnStoredId() {
		startGame(true);
		// GCMRegistrar stores "" until an id arrives, so the first call returns "". The id is set
		// only after runAndroid delivers the registration service.
		assertEquals("", GCMAndroidBinding.initialize("Kingdoms"));
		Host.runAndroid();
		String id = Host.received("GCMAndroidBinding.Registered: ");
		assertFalse(id.isEmpty());
		assertEquals(id, GCMAndroidBinding.getRegistrationId());
		assertEquals(id, GCMAndroidBinding.initialize("Kingdoms"));
	}

	@Test
	public void initializeWithoutGcmReturnsNull() {
		startGame(false);
		assertNull(GCMAndroidBinding.initialize("Kingdoms"));
	}

	@Test
	public void unregistrationLeavesIdUnregisteredAndNotOnServer() {
		startGame(true);
		GCMAndroidBinding.initialize("Kingdoms");
		Host.runAndroid();
		// The flag is set here so the test can see the unregistration clear it.
		GCMRegistrar.setRegisteredOnServer(app, true);
		// The base service stores "" as the id and passes the old id to onUnregistered. The
		// binding is then expected to report "unregistered".
		Host.deliver(fromGcm("REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertEquals("unregistered", GCMAndroidBinding.getRegistrationId());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushMessageShowsLongToastAndReleasesWakeLock() {
		startGame(true);
		GCMAndroidBinding.initialize("Kingdoms");
		// onMessage only broadcasts DISPLAY_MESSAGE. The toast appears when idling the main looper
		// runs the receiver that initialize registered.
		Host.deliver(fromGcm("RECEIVE").putExtra("message", "Your army is ready"));
		shadowOf(getMainLooper()).idle();
		assertEquals("Battle Age: Your army is ready", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// The wake lock taken while showing the message must already be released.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
