package com.fenvozo.stovesdkcore.network;

/**
 * HTTP status code and body text of one request.
 */
public class StoveHttpResponse {
	private int returnCode;
	private String returnMessage;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
