/*
 * An update check whose body is the empty JSON object from ApiResponse's toJson, with no sid. The
 * setters take the reply's values, and the getters hand them to the update screens.
 */
package com.fenvevik.model;

/**
 * Built with 26, the value VersionParser.getCode returns. VersionParser fills the reply's fields.
 */
public final class VersionResponse extends ApiResponse {
	private String downloadUrl;
	private int nowVersion;
	private int force;
	private String remark;
	private String name;

	public VersionResponse() {
		super(26);
		url = "https://203.0.113.10/user/version";
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public final void setNowVersion(int nowVersion) {
		this.nowVersion = nowVersion;
	}

	public final void setForce(int force) {
		this.force = force;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getVersionCode() {
		return nowVersion;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The last part of the download address.
	 */
	public final String getApkFileName() {
		// For .../files/app-1.1.apk this gives app-1.1.apk; with no slash, lastIndexOf is -1, so
		// the whole string comes back.
		return downloadUrl == null ? null : downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
	}

	public final String getVersionName() {
		return name;
	}

	public final String getUpdateContent() {
		return remark;
	}
}
