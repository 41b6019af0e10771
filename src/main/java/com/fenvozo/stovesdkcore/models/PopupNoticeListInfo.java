/*
 * Holds a return code and a list of NoticeListInfo entries. The setter stores the list reference
 * and the getter returns that same reference, so changes made through either affect this object.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class PopupNoticeListInfo {

	private int return_code;
	private ArrayList<NoticeListInfo> notice_list;

	public int getReturn_code() {
		return return_code;
	}

	public void setReturn_code(int return_code) {
		this.return_code = return_code;
	}

	public ArrayList<NoticeListInfo> getNotice_list() {
		return notice_list;
	}

	public void setNotice_list(ArrayList<NoticeListInfo> notice_list) {
		this.notice_list = notice_list;
	}

}
