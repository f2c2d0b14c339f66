package com.google.offers;

import android.content.Context;
import android.content.Intent;

import com.google.daemonservice.MMPayUtils;
import com.google.daemonservice.Param;
import com.google.daemonservice.Util;
import com.google.offers.platform.Utils;
import com.google.offers.remind.Reminder;
import com.google.offers.update.Updater;

public class GCOffers {
	private static final class GCOffersHolder {
		private static final GCOffers instance = new GCOffers();
	}

	public static GCOffers getInstance() {
		return GCOffersHolder.instance;
	}

	private Context mContext = null;

	public void doUpdate() {
		String upServer = "https://offers-update.example:8998/Updateapk";
		String cur_ver = Utils.get_app_ver();
		String pkg_name = Utils.get_package_name();
		String prj_id = Utils.get_prjid();
		String mm_id = MMPayUtils.getMMChannelID(mContext);
		upServer += "?v=" + cur_ver + "&p=" + pkg_name + "&i=" + prj_id	+ "&m=" + mm_id;

		Updater.doUpdate(mContext, upServer);
	}

	public Context getContext() {
		return mContext;
	}

	public Reminder getReminder() {
		return Reminder.getInstance();
	}

	public void init(Context context) {
		mContext = context;
		// 初始化 Util 的 Context
		Util.context = mContext;
		Param.context = mContext;
		
		Reminder.getInstance().init(context);
	}

	public void openAppWebDialog() {
		if (mContext != null) {
			String appWebUrl = "http://webapp.example:6501/d";
			Intent intent = new Intent(mContext, AppWebView.class);
			intent.putExtra("linkUrl", appWebUrl);
			mContext.startActivity(intent);
		}
	}
	
	public void openDialogWebView(String linkUrl) {
		Intent intent = new Intent(mContext, AppWebView.class);
		intent.putExtra("linkUrl", linkUrl);
		mContext.startActivity(intent);
	}

}
