/*
 * Plain holder for update details: an int update code, a package name, an update version, and two
 * URLs for the update and its notice. The version is stored as a string and is not parsed here.
 * update_code stays 0 and the strings null until set.
 */
package com.fenvozo.stovesdkcore.models;

public class UpdateInfo {

	private int update_code;
	private String package_name;
	private String update_version;
	private String update_url;
	private String notice_url;

	public int getUpdate_code() {
		return update_code;
	}

	public void setUpdate_code(int update_code) {
		this.update_code = update_code;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getUpdate_version() {
		return update_version;
	}

	public void setUpdate_version(String update_version) {
		this.update_version = update_version;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public String getNotice_url() {
		return notice_url;
	}

	public void setNotice_url(String notice_url) {
		this.notice_url = notice_url;
	}

}
