package com.BrilaVik.org;

import android.app.Activity;
import android.content.Intent;

/**
 * 游戏主界面的生命周期中转：MainActivity 把 onCreate/onResume/onPause/onActivityResult 交给这里。
 */
public class k {
	private static final k instance = new k();

	private Activity activity;

	public static k a() {
		return instance;
	}

	public void a(Activity activity) {
		this.activity = activity;
	}

	public Activity b() {
		return activity;
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void d() {
	}

	public void e() {
	}
}
