/*
 * Starts POST requests for Unity and routes their replies back. CreatePostRequest assigns the next
 * id, builds the request, starts a DoHttpRequestTask and returns the id, or -1 for a bad URL, so
 * Unity can match the reply. The result is sent to MMAndroidWebRequestManager as id, status and
 * Base64 body joined by colons. The timeouts and retry count are public statics read by the task.
 */
package com.gardavo.Kingdoms;

import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequestManager {
	
	public static int CONNECT_TIMEOUT = 5000;
	public static int READ_TIMEOUT = 10000;
	public static int RETRY_COUNT = 3;
	private static final String LOG_TAG = "HttpRequestManager";
	private static int nextRequestId = 1;
	private static HttpRequestManager instance = null;
	
	// Static constructor
	static {
		disableConnectionReuseIfNecessary();
		
		instance = new HttpRequestManager();
	}
	
	public static int CreatePostRequest(String url, String postBody) {
		HttpRequestData request = new HttpRequestData();

		// The id is used up even when the URL is invalid, so ids may skip. -1 never collides,
		// since ids start at 1.
		request.requestId = nextRequestId++;
		try {
		request.url = new URL(url);
		}
		catch(MalformedURLException ex) {
    		Log.e(LOG_TAG, "Invalid url: " + url);
			return -1;
		}
		request.postBody = postBody.getBytes();

		DoHttpRequestTask requestTask = new DoHttpRequestTask();
		requestTask.execute(request);
		
		return request.requestId;
	}
	
	public static void OnHttpRequestResult(HttpResponseData response) {
		try {
			// Example: request 7 with status 200 gives "7:200:" followed by Base64. Base64
			// contains no colons, so splitting on the first two colons is unambiguous.
			String messageData = response.requestId + ":" + response.statusCode + ":" + response.getResponseBase64();
			UnityPlayer.UnitySendMessage("MMAndroidWebRequestManager", "OnPluginHttpResult", messageData);
		} catch(UnsatisfiedLinkError ex){
			Log.e(LOG_TAG, "UnsatifiedLinkError when calling UnityPlayer.currentActivity: " + ex.getMessage());
		}
	}

    private static void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive before Froyo
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // Turns off HTTP keep-alive on platform versions older than Froyo.
            System.setProperty("http.keepAlive", "false");
        }
    }
}
