package com.prilador.sdk.entity;

import java.util.ArrayList;

/**
 * 签到返回
 */
public class SignInEntity {
	public int ret;
	private String aid, url, rid, slf;
	private ArrayList<String> pkgList;

	public SignInEntity(int ret, String aid, String url, String rid, String slf, ArrayList<String> pkgList) {
		this.ret = ret;
		this.aid = aid;
		this.url = url;
		this.rid = rid;
		this.slf = slf;
		this.pkgList = pkgList;
	}

	public String getAid() {
		return aid;
	}

	public String getUrl() {
		return url;
	}

	public String getRid() {
		return rid;
	}

	public String getSlf() {
		return slf;
	}

	public ArrayList<String> getPkgList() {
		return pkgList;
	}
}
