package com.prilador.sdk.entity;

/**
 * 广点通点击返回
 */
public class GdtEntity {
	private String ret, clickid, dstlink;

	public GdtEntity(String ret, String clickid, String dstlink) {
		this.ret = ret;
		this.clickid = clickid;
		this.dstlink = dstlink;
	}

	public String getRet() {
		return ret;
	}

	public String getClickid() {
		return clickid;
	}

	public String getDstlink(int noxy) {
		return dstlink;
	}
}
