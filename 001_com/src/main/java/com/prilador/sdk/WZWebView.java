/*
 * Builds a WebView with JavaScript and plugins enabled and a default zoom chosen from the screen
 * density stored in DeviceInfo.
 */
package com.prilador.sdk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 封装webview
 */
class WZWebView extends WebView{
	WZWebView(Context context) {
		super(context);
		getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		getSettings().setJavaScriptEnabled(true);						//激活Javascript
		getSettings().setPluginState(WebSettings.PluginState.ON);					//flash效果
		int densityDpi = DeviceInfo.densityDpi;
		WebSettings.ZoomDensity zoommode;
		// Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, such as
		// xhdpi, falls back to MEDIUM.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoommode = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoommode = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoommode = WebSettings.ZoomDensity.FAR;
			break;
		default:
			zoommode = WebSettings.ZoomDensity.MEDIUM;
			break;
		}
		getSettings().setDefaultZoom(zoommode);
	}
}
