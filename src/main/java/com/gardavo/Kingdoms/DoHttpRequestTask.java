/*
 * Runs one POST on an AsyncTask worker thread and hands the result to
 * HttpRequestManager.OnHttpRequestResult on the UI thread. It makes up to RETRY_COUNT attempts,
 * with a fresh connection and buffer each time and a 200 ms pause after each failure. An attempt
 * succeeds once a response stream has been read to its end, whatever the status code, or when
 * reading stops because the task was cancelled. If every attempt fails, the body is empty and the
 * status is the last code seen, or 0 if none was received.
 */
package com.gardavo.Kingdoms;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.util.ByteArrayBuffer;

class DoHttpRequestTask extends AsyncTask<HttpRequestData, Integer, HttpResponseData> {
	
	private static final String LOG_TAG = "HttpRequestManager";
	
	@Override
	protected HttpResponseData doInBackground(HttpRequestData... params) {
		// Only the first argument is used. CreatePostRequest always passes exactly one.
		HttpRequestData request = params[0];
        // Attempt to connect to server up to RETRY_COUNT number of times
        HttpResponseData response = new HttpResponseData();
        response.requestId = request.requestId;
        
        Log.v(LOG_TAG, "Executing request #"+ request.requestId +" '" + request.postBody + "' to " + request.url);
        
        ByteArrayBuffer responseBytesBuffer = null;
        boolean requestSuccess = false;
        
        for (int i = 0; !requestSuccess && i < HttpRequestManager.RETRY_COUNT; i++)
        {
        	HttpURLConnection conn = null;
            // The buffer is renewed each attempt, so bytes from a failed attempt never reach the
            // next one.
            responseBytesBuffer = new ByteArrayBuffer(1024);
            try
            {
				Log.v(LOG_TAG, "# " + request.requestId + " [attempt " + i + "] " + "> " + request.url);
				// Send data
                conn = (HttpURLConnection)request.url.openConnection();
                conn.setDoOutput(true);

				conn.setUseCaches (false);
				// Streams the body with a Content-Length equal to its byte length. Exactly that
				// many bytes must then be written.
				conn.setFixedLengthStreamingMode(request.postBody.length);
				conn.setConnectTimeout(HttpRequestManager.CONNECT_TIMEOUT);
				conn.setReadTimeout(HttpRequestManager.READ_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

				OutputStream out = conn.getOutputStream();
				out.write(request.postBody);
				out.close();

				Log.v(LOG_TAG, "# " + request.requestId + " [attempt " + i + "] " + "< " + request.url);

                // Get the response
                response.statusCode = conn.getResponseCode();
                BufferedInputStream responseReader = null;
                
                if(response.statusCode == HttpURLConnection.HTTP_OK)
                {
                    responseReader = new BufferedInputStream(conn.getInputStream());
                }
                else
                {
                    // Try the input stream first, fall back to the error stream to read the error message
                    InputStream in = null;
                    // A 4xx or 5xx usually makes getInputStream throw, so the error stream is used
                    // instead. If neither stream exists, responseReader stays null and the attempt
                    // counts as failed.
                    try{ in = conn.getInputStream(); }catch(IOException exc) { in=null; }
                    if(in==null) { in = conn.getErrorStream(); }
                    if(in!=null) { responseReader = new BufferedInputStream(in); }
                }

                if(responseReader!=null)
                {
					byte[] buffer = new byte[1024];
					
					// End of stream (-1) ends the loop as a success. If the task is cancelled
					// mid-read, the chunk just read is dropped, the status becomes 206, and the
					// loop ends as a success with the bytes gathered so far.
					while (true) {
						int byteCount = responseReader.read(buffer);
						
						if (byteCount != -1) {
							if (!isCancelled()) {
								responseBytesBuffer.append(buffer, 0, byteCount);
								continue;
							}
							// Cancelled while reading: report partial content
							response.statusCode = HttpURLConnection.HTTP_PARTIAL;
						}
						requestSuccess = true;
						break;
					}
                }

            }catch(IOException ex){
                // Timeouts, refused connections and write errors all land here, and the next
                // attempt follows.
                Log.e(LOG_TAG, "# " + request.requestId + " [attempt " + i + "] -- IOException during request: " + ex );
                ex.printStackTrace();
            }
            finally {
                if (conn != null) {
                    // The connection is released after every attempt, successful or not.
                    conn.disconnect();
                }
            }

            if(!requestSuccess)
            {
                Log.e(LOG_TAG, "# " + request.requestId + " [attempt " + i + "] -- Request failed.  waiting 200ms before trying again");
                try { Thread.sleep(200); }catch(InterruptedException exceptionn){}
            }
        }
        
        if(requestSuccess)
        {
            // Example: with RETRY_COUNT 3, a body of 2 500 bytes read on the second attempt yields
            // those 2 500 bytes, and the third attempt never runs.
            response.responseBytes = responseBytesBuffer.toByteArray();
        }
        else
        {
            response.responseBytes = new byte[0];
        }
        
        Log.v(LOG_TAG, "Finished reading reply for request #"+ request.requestId +", Code: " + response.statusCode + ", Body size: " + response.responseBytes.length);
		
        return response;
	}

    @Override
    protected void onPostExecute(HttpResponseData response) {
    	// Runs on the UI thread after doInBackground completes.
    	HttpRequestManager.OnHttpRequestResult(response);
    }
}
