/*
 * Maps a JSON report of applications: the foreground package, two counts, two lists of AppsItem
 * and a MediaApp entry, each under its own key. The accessors only read and write the fields, and
 * toString renders them back as JSON.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

import java.util.List;

public class Apps {

	@SerializedName(value = "foreground_app")
	private String foregroundPackage;
	/**
	 * The counts are separate JSON values and are not derived from the list sizes, so nothing
	 * keeps them consistent with apps or systemAppsList. Absent keys leave the counts at 0 and the
	 * lists null.
	 */
	@SerializedName(value = "installed_apps")
	private int installedApps;
	@SerializedName(value = "system_apps")
	private int systemApps;
	@SerializedName(value = "system_apps_list")
	private List<AppsItem> systemAppsList;
	@SerializedName(value = "media_app")
	private MediaApp mediaApp;

	@SerializedName("apps")
	private List<AppsItem> apps;

	public List<AppsItem> getSystemAppsList() {
		return systemAppsList;
	}

	public void setSystemAppsList(List<AppsItem> systemAppsList) {
		this.systemAppsList = systemAppsList;
	}

	public String getForegroundPackage() {
		return foregroundPackage;
	}

	public void setForegroundPackage(String foregroundPackage) {
		this.foregroundPackage = foregroundPackage;
	}

	public void setInstalledApps(int installedApps){
		this.installedApps = installedApps;
	}

	public int getInstalledApps(){
		return installedApps;
	}

	public void setSystemApps(int systemApps){
		this.systemApps = systemApps;
	}

	public int getSystemApps(){
		return systemApps;
	}

	public void setApps(List<AppsItem> apps){
		this.apps = apps;
	}

	public List<AppsItem> getApps(){
		return apps;
	}

	public MediaApp getMediaApp() {
		return mediaApp;
	}

	public void setMediaApp(MediaApp mediaApp) {
		this.mediaApp = mediaApp;
	}

	@Override
	public String toString() {
		return GsonInstance.getInstance().getGson().toJson(this);
	}
}
