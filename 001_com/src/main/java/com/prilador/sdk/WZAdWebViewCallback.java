package com.prilador.sdk;

import android.webkit.WebView;

public interface WZAdWebViewCallback {
	void onWebViewLoadFinish(WebView view);

	void onWebViewClick(WebView view);

	void onPageStarted();
}
