/*
 * Stand-in for the T store IAP plug-in's IapResponse: the JSON answer to a request.
 */
package com.skplanet.dodo;

import java.nio.charset.Charset;

public class IapResponse {

	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.getBytes(Charset.forName("UTF-8")).length;
	}

	public String getContentToString() {
		return content;
	}
}
