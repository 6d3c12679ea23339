package com.gardavo.Kingdoms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

/**
 * Bridges GCM registration to Unity; all state is static and shared by every caller.
 */
public class GCMAndroidBinding {
	private static final String LOG_TAG = "GCMAndroidBinding";

	/*
	 * Publicly exposed instance variables
	 */
	public static String applicationName;

	/*
	 * Private instance variables
	 */
	private static String registrationId;
	private static Activity activity;
	private static Context receiverContext;

    /**
     * Receives display-message broadcasts and shows the message as a toast.
     */
    public static final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Each broadcast wakes the device and shows the message as a long toast prefixed with
        	// "Battle Age: ".
        	Activity activity = UnityPlayer.currentActivity;
            String newMessage = intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(activity.getApplicationContext());

            // Showing received message
            Log.i("TOAST", newMessage);
            Toast.makeText(activity.getApplicationContext(), "Battle Age: " + newMessage, Toast.LENGTH_LONG).show();
            
            // Releasing wake lock
            WakeLocker.release();
        }
    };
    
	/*
	 * Static function - initialize()
	 * -----------------------------
	 * 	Called by Unity to try to register with GCM 
	 * 
	 * 	@param name: the name of the app
	 * 	@return registrationId: the google assigned id that will be used to send push messages
	 */
	public static String initialize(String name) {
		String regId = null;
		applicationName = name;
		try {
			// currentActivity throws UnsatisfiedLinkError when Unity's native side is not loaded;
			// initialize then returns null without registering.
			Activity currentActivity = UnityPlayer.currentActivity;
			Log.v(LOG_TAG, "initializing binding, got activity " + currentActivity);
			GCMAndroidBinding.activity = currentActivity;
		} catch(UnsatisfiedLinkError ex) {
			Log.e(LOG_TAG, "UnsatifiedLinkError when calling UnityPlayer.currentActivity: " + ex.getMessage());
			return regId;
		}
		
		Log.v(LOG_TAG, "GCMRegistrar.checkDevice -- activity: " + activity);
		
		// make sure the device supports GCM
		try {
			// checkDevice throws UnsupportedOperationException when GCM is unavailable, and
			// initialize then returns null.
			GCMRegistrar.checkDevice(activity);
		}
		catch(UnsupportedOperationException ex) {
			Log.v(LOG_TAG, "GCMRegistrar.checkDevice fail!  GCM not supported on this device.");
			return regId;
		}
		Log.v(LOG_TAG, "activity.registerReceiver");
        // Only broadcasts from senders holding the app's C2D_MESSAGE permission reach the toast
        // receiver, which is registered once, on the application context.
        if (receiverContext != activity.getApplicationContext()) {
            receiverContext = activity.getApplicationContext();
            receiverContext.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.gardavo.push.DISPLAY_MESSAGE"),
                    Manifest.permission.C2D_MESSAGE, null);
        }
		Log.v(LOG_TAG, "GCMRegistrar.getRegistrationId");
		regId = GCMRegistrar.getRegistrationId(activity);
		registrationId = regId;
		Log.v(LOG_TAG, "Got registration id: " + regId);
		// check to see if we're already registered
		if(regId.equals(""))
		{
			// returned "" - we aren't registered so try to register 
			Log.v(LOG_TAG, "registering for gcm...");
			// Registration is asynchronous: the new id reaches Unity later through register(), and
			// this call returns the unregistered value.
			GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
		}
		else
		{
			Log.v(LOG_TAG, "already registered with: " + regId);
		    if (GCMRegistrar.isRegisteredOnServer(activity)) {
		        // Skips registration.               
		    }
		}
		return regId;
	}
	
	/*
	 * Public static function - getRegistrationId()
	 * --------------------------------------------
	 * 
	 * 	@return registrationId: the google assigned id that will be used to send push messages
	 */
	public static String getRegistrationId() { return registrationId; }
	
	
	/*
	 * Called upon successfully registering against the Google server. 
	 * Calls the 'Registered' message on the 'GCMAndroidBinding' class
	 */
	public static void register(Context context, final String regId) {
        Log.v(LOG_TAG, "Registered: " + regId);
        // The id is cached first so getRegistrationId returns it even if the Unity call fails.
        registrationId = regId;
        
        try {
        	UnityPlayer.UnitySendMessage("GCMAndroidBinding", "Registered", registrationId);
        } catch(UnsatisfiedLinkError ex){
        	Log.e(LOG_TAG, "Unable to call GCMAndroidBinding::Registered through UnityPlayer -- " + ex.getMessage());
        }
	}
	
	/*
	 * Called upon unregistering. 
	 */
	public static void unregister(Context context, final String regId) {
        Log.i(LOG_TAG, "unregistering device (regId = " + regId + ")");
        // Clears the server flag and stores the literal "unregistered"; Unity is not notified
        // here.
        GCMRegistrar.setRegisteredOnServer(context, false);
    	registrationId = "unregistered";
	}
	
}
