package com.prilador.sdk.interf;

/**
 * 替换广告页面中的关闭时间和LOGO
 */
public interface ChangeHtml {
	String changeCloseTiem(int time, String html);

	String changeAdLogo(String logo, String html);
}
