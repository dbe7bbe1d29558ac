/*
 * Plain record describing one recommended app: id, icon, name, description, link and update value,
 * all held as Strings. Each getter returns its field unchanged and each setter overwrites it, with
 * no validation or null handling.
 */
package com.teldaza.hellohsk.pojo;

public class AppCommend {
	private String AppId;
	private String AppIcoURL;
	private String AppName;
	private String AppDescription;
	private String AppURL;
	/**
	 * Kept as a String, so no date parsing or format check happens in this class.
	 */
	private String AppUpdated;
	
	public String getAppId() {
		return AppId;
	}
	public void setAppId(String appId) {
		AppId = appId;
	}
	public String getAppIcoURL() {
		return AppIcoURL;
	}
	public void setAppIcoURL(String appIcoURL) {
		AppIcoURL = appIcoURL;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppDescription() {
		return AppDescription;
	}
	public void setAppDescription(String appDescription) {
		AppDescription = appDescription;
	}
	public String getAppURL() {
		return AppURL;
	}
	public void setAppURL(String appURL) {
		AppURL = appURL;
	}
	public String getAppUpdated() {
		return AppUpdated;
	}
	public void setAppUpdated(String appUpdated) {
		AppUpdated = appUpdated;
	}
	
	
	
}
