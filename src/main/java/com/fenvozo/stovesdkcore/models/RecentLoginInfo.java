package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * The recently used accounts kept in the local file. A new object starts with an empty list.
 */
public class RecentLoginInfo {

	private ArrayList<AccountInfo> loginList = new ArrayList<AccountInfo>();

	public ArrayList<AccountInfo> getLoginList() {
		return loginList;
	}

	public void setLoginList(ArrayList<AccountInfo> loginList) {
		this.loginList = loginList;
	}

}
