/*
 * Result for one request id: the status code and the raw body, sent to Unity as Base64.
 */
package com.gardavo.Kingdoms;

import net.iharder.Base64;

class HttpResponseData {
	public int requestId;
	public int statusCode;
	public byte[] responseBytes;
	
	public String getResponseBase64(){
		return Base64.encodeBytes(responseBytes);
	}
}
