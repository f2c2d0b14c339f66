package com.prilador.sdk.utils;

import com.prilador.sdk.DeviceInfo;

/**
 * 下载记录, 对应 table_records 的一行; 列表值用 "@@" 连接
 */
public class Record {
	private long id;
	/**
	 * apkmd5 corresponds to the md5 column and delTimes to deltimes. The other fields match their
	 * column names.
	 */
	private String url, pkgName, filePath, cname, iaction, apkmd5, downsucc, installsucc, appactive, appname, appicon;
	private int sin, rpt, delTimes;
	/**
	 * Set when the Record object is created, not when it is stored. Call setDayofyear to keep a
	 * value read from the table.
	 */
	private int dayofyear = DeviceInfo.getToday();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getIaction() {
		return iaction;
	}

	public void setIaction(String iaction) {
		this.iaction = iaction;
	}

	public String getApkmd5() {
		return apkmd5;
	}

	public void setApkmd5(String apkmd5) {
		this.apkmd5 = apkmd5;
	}

	public String getDownsucc() {
		return downsucc;
	}

	public void setDownsucc(String downsucc) {
		this.downsucc = downsucc;
	}

	public String getInstallsucc() {
		return installsucc;
	}

	public void setInstallsucc(String installsucc) {
		this.installsucc = installsucc;
	}

	public String getAppactive() {
		return appactive;
	}

	public void setAppactive(String appactive) {
		this.appactive = appactive;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppicon() {
		return appicon;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public int getSin() {
		return sin;
	}

	public void setSin(int sin) {
		this.sin = sin;
	}

	public int getRpt() {
		return rpt;
	}

	public void setRpt(int rpt) {
		this.rpt = rpt;
	}

	public int getDayofyear() {
		return dayofyear;
	}

	public void setDayofyear(int dayofyear) {
		this.dayofyear = dayofyear;
	}

	public int getDelTimes() {
		return delTimes;
	}

	public void setDelTimes(int delTimes) {
		this.delTimes = delTimes;
	}
}
