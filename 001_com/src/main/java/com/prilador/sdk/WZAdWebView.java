package com.prilador.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 展示广告的webview, 挂接JS接口
 */
@SuppressLint("AddJavascriptInterface")
class WZAdWebView extends WZWebView implements WebViewOnClickCallBack {

	private JavaScriptInterface jsi;
	private WZAdWebViewCallback webClick;
	private float dx = -999, dy = -999;

	WZAdWebView(Context context) {
		super(context);
		jsi = new JavaScriptInterface(context);
		addJavascriptInterface(jsi, "wzad");
		jsi.setWebViewOnClickCallBack(this);
	}

	void setAd(AdEntity ad) {
		jsi.setAd(ad);
	}

	void setBannerListener(AdBannerListener listener) {
		jsi.setBannerListener(listener);
	}

	void setSplashListener(SplashAdListener listener) {
		jsi.setSplashAdListener(listener);
	}

	void setInterstitialAdListener(InterstitialAdListener listener) {
		jsi.setInterstitialAdListener(listener);
	}

	void setWebClick(WZAdWebViewCallback webClick) {
		this.webClick = webClick;
	}

	// JS点击: 上报未上报过的点击地址
	@Override
	public void onWebViewClick(ArrayList<String> clickUrls) {
		for (String url : Utils.filterClickData(clickUrls, Constants.click_send)) {
			HttpUtil.AddTaskToQueueHead(url, 257, new ClickParser(), null);
		}
		if (webClick != null)
			webClick.onWebViewClick(this);
	}

	// 记录点击坐标
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dx = event.getX();
			dy = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			jsi.setTouchCoordinate(dx, dy, event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}
}
