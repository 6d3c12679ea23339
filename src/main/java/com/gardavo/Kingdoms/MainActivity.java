package com.gardavo.Kingdoms;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity; knows whether it is in the foreground so pushes can skip the notification.
 */
public class MainActivity extends UnityPlayerActivity {
	private static boolean inForeground = false;

	public static boolean isInForeground() { return inForeground; }

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}
}
