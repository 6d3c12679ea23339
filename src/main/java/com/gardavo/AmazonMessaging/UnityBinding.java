/*
 * Bridges ADM registration to Unity. Initialize checks that the ADM class exists and gets Unity's
 * activity. It then returns a stored registration id, or starts asynchronous registration and
 * returns null. The handler callbacks forward results as Unity messages named Registered,
 * RegisterFailed and Unregistered. _registrationId is shared between Initialize and
 * OnRegistrationSuccess.
 */
package com.gardavo.AmazonMessaging;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.unity3d.player.UnityPlayer;

public class UnityBinding {
	private static final String LOG_TAG = "MMAmazonMessagingBinding";
	/**
	 * Name of the Unity game object that receives every UnitySendMessage call made here.
	 */
	private static final String UnityBindingClassName = "MMAmazonMessagingBinding";
	
	private static String _registrationId = null;

	public static String Initialize() {
		ADM adm;
		
		// check to make sure ADM is available on the device
		try {
			// Looking the class up by name detects whether the ADM library exists on the device
			// before any ADM type is touched.
			Class.forName("com.amazon.device.messaging.ADM");
		} catch (ClassNotFoundException e) {
			OnRegistrationFail("ADM not available on device");
			return null;
		}
		// Get the activity in order to call ADM API
		Activity activity;
		try {
			activity = UnityPlayer.currentActivity;
		} catch(UnsatisfiedLinkError ex){
			Log.e(LOG_TAG, "UnsatifiedLinkError when calling UnityPlayer.currentActivity: " + ex.getMessage());
			OnRegistrationFail("Unable to find current activity");
			return null;
		}
		
		// Register device and fire message events "Registered" and "RegisterFailed"
        try {
        	adm = new ADM(activity);
        	_registrationId =  adm.getRegistrationId();
        	if (_registrationId == null) {
        		// With no id yet, registration runs asynchronously and Initialize returns null.
        		// The id arrives later through onRegistered and OnRegistrationSuccess.
        		adm.startRegister();
        	}
        }
        catch(Exception e) {
        	// Any exception while creating ADM or reading the id is reported to Unity as
        	// RegisterFailed, and null is returned.
        	String msg = "Exception initializing ADM: " + e.getMessage(); 
        	Log.e(LOG_TAG, msg);
        	OnRegistrationFail(msg);
        	return null;
        }
		
        return _registrationId;
	}
	
	public static void OnRegistrationSuccess(String newRegistractionId) {
		// Handle registration
		_registrationId = newRegistractionId;
		CallUnityMethod("Registered", _registrationId);
	}
	
	public static void OnRegistrationFail(final String errorMsg) {
		Log.e(LOG_TAG, "Android Device Messaging Registration failed");
		CallUnityMethod("RegisterFailed", "ADM failed to initialize, reason: " + errorMsg);
	}
	
	public static void OnUnregister(final String registrationId) {
		Log.w(LOG_TAG, "Android Device Messaging, token unregistered: " + registrationId);
		CallUnityMethod("Unregistered", registrationId);
	}
	
	/**
	 * Link errors are logged and swallowed, so a callback does not crash when Unity's native side
	 * is unavailable.
	 */
	private static void CallUnityMethod(String method, String data) {
		try {
			UnityPlayer.UnitySendMessage(UnityBindingClassName, method, data);
		} catch(UnsatisfiedLinkError ex){
			Log.e(LOG_TAG, "Unable to call "+ UnityBindingClassName + "::" + method + " through UnityPlayer -- " + ex.getMessage());
		}
	}
}
