/*
 * Drives the ADM plug-in under Robolectric. Each test builds intents shaped like ADM's, hands them
 * to AppADMMessageHandler through Host.deliver, and reads what Unity got from the "Unity" log
 * through Host.received. Whether a push becomes a notification depends on MainActivity's static
 * foreground flag. Building the activity sets that flag, and pausing it clears it.
 */
package com.gardavo.Kingdoms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardavo.AmazonMessaging.AppADMMessageHandler;
import com.gardavo.AmazonMessaging.UnityBinding;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** ADM registration, its callbacks and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class ADMTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The action is ADM's prefix plus the given suffix. For example, "RECEIVE" gives
	 * com.amazon.device.messaging.intent.RECEIVE. Naming the handler class lets Host.deliver find
	 * and instantiate the service.
	 */
	private Intent fromAdm(String action) {
		return new Intent("com.amazon.device.messaging.intent." + action).setClass(app, AppADMMessageHandler.class);
	}

	@Test
	public void initializeRegistersThroughReceiverAndLaterReturnsStoredId() {
		// Setup makes this activity UnityPlayer.currentActivity, which the next test shows
		// Initialize needs.
		Robolectric.buildActivity(MainActivity.class).setup();
		// No id is stored yet, so the first call is expected to return null. The id only arrives
		// after runAndroid delivers the broadcast and then the handler service it starts.
		assertNull(UnityBinding.Initialize());
		Host.runAndroid();
		// Host.received returns null when no message matched, so isEmpty would then fail the test
		// with an exception.
		String id = Host.received("MMAmazonMessagingBinding.Registered: ");
		assertFalse(id.isEmpty());
		// The handler base stored the id in ADM's preferences, so a second call is expected to
		// return it.
		assertEquals(id, UnityBinding.Initialize());
	}

	@Test
	public void initializeWithoutActivityFails() {
		UnityPlayer.currentActivity = null;
		assertNull(UnityBinding.Initialize());
		assertTrue(Host.received("MMAmazonMessagingBinding.RegisterFailed: ").startsWith("ADM failed to initialize, reason: Exception initializing ADM"));
	}

	@Test
	public void unregistrationAndRegistrationErrorReachUnity() {
		// The handler base clears the stored id before passing the extra's value to
		// onUnregistered.
		Host.deliver(fromAdm("REGISTRATION").putExtra("unregistered", "old-id"));
		assertEquals("old-id", Host.received("MMAmazonMessagingBinding.Unregistered: "));
		// The handler base checks the error extra first. Its value is expected after "reason: " in
		// the failure text.
		Host.deliver(fromAdm("REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("ADM failed to initialize, reason: SERVICE_NOT_AVAILABLE", Host.received("MMAmazonMessagingBinding.RegisterFailed: "));
	}

	@Test
	public void messageInBackgroundNotifiesOnceWithinAMinute() {
		// Pausing clears the foreground flag, so this message must be posted as a notification.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		Host.deliver(message("Castle attacked"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		Notification notification = notifications.getNotification(0);
		assertEquals("Battle Age: War of Kingdoms", shadowOf(notification).getContentTitle());
		assertEquals("Castle attacked", shadowOf(notification).getContentText());
		assertEquals(R.drawable.app_icon, notification.icon);
		// With auto-cancel set, tapping the notification dismisses it.
		assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The flags are compared exactly, so any extra flag on the tap intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());

		// Both messages carry the same time extra. After clearing, the same text again must post
		// nothing, while a new text posts again at id 0.
		manager.cancelAll();
		Host.deliver(message("Castle attacked"));
		assertEquals(0, notifications.size());
		Host.deliver(message("Harvest done"));
		assertEquals("Harvest done", shadowOf(notifications.getNotification(0)).getContentText());
	}

	@Test
	public void messageInForegroundPostsNoNotification() {
		// Setup runs through onResume, so the game counts as in the foreground.
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.deliver(message("Troops trained"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * The text and the time go under keys taken from the app's string resources. The time value is
	 * fixed for every message.
	 */
	private Intent message(String text) {
		return fromAdm("RECEIVE").putExtra(app.getString(R.string.json_data_msg_key), text)
				.putExtra(app.getString(R.string.json_data_time_key), "1700000000");
	}
}
