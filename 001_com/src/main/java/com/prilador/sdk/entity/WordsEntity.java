package com.prilador.sdk.entity;

import java.io.Serializable;

/**
 * 视频弹幕: 速度, 文字, 颜色
 */
public class WordsEntity implements Serializable {
	private int s;
	private String w, c;

	public WordsEntity(int s, String w, String c) {
		this.s = s;
		this.w = w;
		this.c = c;
	}

	public int getS() {
		return s;
	}

	public String getW() {
		return w;
	}

	public String getC() {
		return c;
	}
}
