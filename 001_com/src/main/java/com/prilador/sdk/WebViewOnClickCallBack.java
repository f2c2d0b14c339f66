package com.prilador.sdk;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
	void onWebViewClick(ArrayList<String> clickUrls);
}
