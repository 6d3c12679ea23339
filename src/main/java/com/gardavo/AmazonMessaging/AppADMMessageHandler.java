/*
 * Handles ADM callbacks for the Unity app. Registration, unregistration and registration errors go
 * to UnityBinding, which relays them to Unity. For an incoming message, the text and time are read
 * from the intent extras, using keys from string resources. A repeat of the same text within 60
 * seconds is dropped. Otherwise a status-bar notification is posted, but only when MainActivity is
 * not in the foreground and Unity's current activity can be read. The duplicate check relies on
 * two static fields that persist across messages.
 */
package com.gardavo.AmazonMessaging;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.gardavo.Kingdoms.MainActivity;
import com.gardavo.Kingdoms.R;
import com.unity3d.player.UnityPlayer;

public class AppADMMessageHandler extends ADMMessageHandlerBase {
	
    private static final String LOG_TAG = "MMAppADMMessageHandler";
    
    /**
     * The last accepted message text and its time in whole seconds. They are static so the
     * duplicate check spans handler instances, and only onMessage writes them.
     */
    protected static String _lastMessage = null;
    protected static long _lastMessageTs = 0;
    
    /**
     * Receiver that ties ADM broadcasts to this handler by passing the handler class to the base
     * receiver.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(AppADMMessageHandler.class);
        }
    }
    
    public AppADMMessageHandler() {
        super(AppADMMessageHandler.class.getName());
    }
    
    protected void onRegistered(final String newRegistrationId) {
    	UnityBinding.OnRegistrationSuccess(newRegistrationId);
    }
    
    protected void onUnregistered(final String registrationId) {
    	UnityBinding.OnUnregister(registrationId);
    }
    
    protected void onRegistrationError(final String string) {
    	UnityBinding.OnRegistrationFail(string);
    }
    
    protected void onMessage(final Intent intent){
        // The extra keys come from string resources rather than literals, so they must match the
        // keys the sender puts in the message data.
        String msgDataMsgKey = getString(R.string.json_data_msg_key);
        String msgDataTimeKey = getString(R.string.json_data_time_key);
        String intentMsgAction = getString(R.string.intent_msg_action);
        
        final Bundle extras = intent.getExtras();

        String message = extras.getString(msgDataMsgKey);
        String time = extras.getString(msgDataTimeKey);
       
        Log.v(LOG_TAG, "Message: '" + message + "'");
        Log.v(LOG_TAG, "Time: '" + time + "'");
        
        // check if this is a duplicate
        if(message != null && message.equals(_lastMessage))
        {
            // Example: the same text arrives at 1000 s and again at 1045 s, so 45 < 60 and it is
            // skipped. At 1060 s it is shown. A skipped copy does not reset the stored time, so
            // the window counts from the last accepted message.
            long nowTs = System.currentTimeMillis() / 1000;
            long durationSinceLastMsg = (nowTs - _lastMessageTs);
            
            if (durationSinceLastMsg < 60)
            {
                Log.v(LOG_TAG, "Duplicate message recieved " + durationSinceLastMsg + "s ago, skipping");
                return;
            }
        }
        // This is recorded before the foreground check, so a message shown with no notification
        // still starts the duplicate window. A null message is stored but never matches, because
        // of the null check above.
        _lastMessage = message;
        _lastMessageTs = System.currentTimeMillis() / 1000;
        
        // create notification ala GCM
        if(MainActivity.isInForeground())
        {
        	Log.v(LOG_TAG, "Battle Age is already in foreground, skip creating notification");
        }
        else
        {
        	// Reading Unity's activity can throw UnsatisfiedLinkError. errorMsg keeps its text for
        	// the log below.
        	Activity activity = null;
    		String errorMsg = null;
    		try {
    			activity = UnityPlayer.currentActivity;
    		} catch(UnsatisfiedLinkError ex){
    			errorMsg = ex.getMessage();
    		}
    		
    		// If the activity couldn't be retrieved, abort notification message
    		if(activity == null)
    		{
    			Log.e(LOG_TAG, "Unable to get UnitPlayer.currentActivity.  Error: " + errorMsg);
    		}
    		else
    		{
	    		Log.v(LOG_TAG, "UnityPlayer.currentActivity = " + activity);
	    		Context context = activity.getApplicationContext();
	    		Resources res = context.getResources();
	    	    // The icon is looked up by the resource name "app_icon" in this package's
	    	    // drawables. getIdentifier returns 0 if no such resource exists.
	    	    int icon = res.getIdentifier("app_icon", "drawable", getPackageName());
	    	    long when = System.currentTimeMillis();
	    	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	    Notification notification = new Notification(icon, message, when);
	    	    String title = "Battle Age: War of Kingdoms";
	    	    // Tapping reopens the activity class Unity is running. CLEAR_TOP with SINGLE_TOP
	    	    // brings an existing instance forward instead of stacking a new one.
	    	    Intent notificationIntent = new Intent(context, activity.getClass());
	    	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	    
	    	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	    	    notification.setLatestEventInfo(context, title, message, pendingIntent);
	    	    // AUTO_CANCEL removes the notification once the user taps it.
	    	    notification.flags |= Notification.FLAG_AUTO_CANCEL;

	    	    // The id is always 0, so each new notification replaces the previous one instead
	    	    // of adding another.
	    	    notificationManager.notify(0, notification);
    		}
        }
    }
}
