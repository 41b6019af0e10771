package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the manual popup notice request: return_code 0 with the page URL to open, -1 when
 * there is no notice.
 */
public class PopupNoticeListManualInfo {

	private int return_code;
	private String return_url;

	public PopupNoticeListManualInfo() {
	}

	public int getReturn_code() {
		return return_code;
	}

	public String getReturn_url() {
		return return_url;
	}

}
