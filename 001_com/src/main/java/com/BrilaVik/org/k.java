package com.BrilaVik.org;

import android.app.Activity;
import android.content.Intent;

import com.chinaMobile.MobileAgent;
import com.google.extra.GameHelper;
import com.google.offers.GCOffers;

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
		// 设置 Util/Param 的 Context，启动每日提醒和更新检查
		GCOffers.getInstance().init(activity);
		GCOffers.getInstance().getReminder().setRemindEnable(true);
		GCOffers.getInstance().doUpdate();
		GameHelper.getInstance().setContext(activity);
	}

	public Activity b() {
		return activity;
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public void d() {
		MobileAgent.a(activity);
	}

	public void e() {
		MobileAgent.b(activity);
	}
}
