package com.BrilaVik.org;

import android.app.Activity;
import android.content.Intent;

import com.chinaMobile.MobileAgent;
import com.google.extra.GameHelper;
import com.google.offers.GCOffers;

/**
 * 游戏主界面的生命周期中转：MainActivity 把 onCreate/onResume/onPause/onActivityResult 交给这里。
 */
public class LifecycleHub {
	private static final LifecycleHub instance = new LifecycleHub();

	private Activity activity;

	public static LifecycleHub getInstance() {
		return instance;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
		// 设置 Util/Param 的 Context，启动每日提醒和更新检查
		GCOffers.getInstance().init(activity);
		GCOffers.getInstance().getReminder().setRemindEnable(true);
		GCOffers.getInstance().doUpdate();
		GameHelper.getInstance().setContext(activity);
	}

	public Activity getActivity() {
		return activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
		MobileAgent.a(activity);
	}

	public void onPause() {
		MobileAgent.b(activity);
	}
}
