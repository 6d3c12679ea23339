/*
 * Called from Unity on a back press. It sends the app to the background by starting the home
 * screen from the UI thread of Unity's current activity.
 */
package com.gardavo.Kingdoms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BackButtonBinding {
	private static final String LOG_TAG = "BackButtonBinding";

	public static void OnBackPressed() {
		try {
			final Activity activity = UnityPlayer.currentActivity;
			// startActivity is posted to the UI thread because the caller may be on Unity's
			// thread.
			activity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  // This backgrounds the unity app by going to the home screen
					  Intent i = new Intent("android.intent.action.MAIN");
					  i.addCategory("android.intent.category.HOME");
					  // NEW_TASK lets the home screen start from outside the app's own task.
					  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  activity.startActivity(i);
				  }
			});
		}
		catch (UnsatisfiedLinkError ex){
			Log.e(LOG_TAG, "UnsatifiedLinkError when calling UnityPlayer.currentActivity: " + ex.getMessage());
		}
	}
}
