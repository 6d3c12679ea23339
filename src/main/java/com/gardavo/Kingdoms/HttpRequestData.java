/*
 * Input for one POST: the id for matching the result, the target URL and the body bytes.
 */
package com.gardavo.Kingdoms;

import java.net.URL;

class HttpRequestData {
	public int requestId;
	public URL url;
	public byte[] postBody;
}
