package com.selveno.bdlibrary.model;

/**
 * Version record returned by the server's version check, plus the two values the client fills in
 * itself (its own version name and the folder the new package is downloaded into).
 * JSON: {"update":1,"newVersion":"1.0.1","url":"http://.../app.apk","description":"...","force":false}
 */
public class VersionInfo {
	/** greater than 0: a newer version can be installed; 0: none */
	private int update;
	/** name of the newest version */
	private String newVersion;
	/** download address of the new package, "" when there is none */
	private String url = "";
	/** what is new, shown to the user */
	private String description;
	/** true: the app may not be used without this update */
	private boolean force;
	/** version name of the running app (set by the client) */
	private transient String curVersion;
	/** folder the package is downloaded into (set by the client) */
	private transient String dirPath;

	/**
	 * Greater than 0 means a newer version can be installed; any positive number counts, not only
	 * 1.
	 */
	public int getUpdate() {
		return update;
	}


	public String getNewVersion() {
		return newVersion;
	}


	/**
	 * Starts as "" rather than null, so a record that never sets it reads as empty.
	 */
	public String getUrl() {
		return url;
	}


	public String getDescription() {
		return description;
	}


	public boolean isForce() {
		return force;
	}


	/**
	 * Null until setCurVersion runs; transient, so Java serialization leaves it out, as it does
	 * dirPath.
	 */
	public String getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(String curVersion) {
		this.curVersion = curVersion;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
