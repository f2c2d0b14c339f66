package com.prilador.sdk;

/**
 * 原生广告信息
 */
public class NativeAdInfo {
	private String img, title, adlogo, txt, icon, lpg;
	private int act, index;

	public NativeAdInfo(String img, String title, String adlogo, String txt) {
		this.img = img;
		this.title = title;
		this.adlogo = adlogo;
		this.txt = txt;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getAdlogo() {
		return adlogo;
	}

	public String getTxt() {
		return txt;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLpg() {
		return lpg;
	}

	public void setLpg(String lpg) {
		this.lpg = lpg;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
