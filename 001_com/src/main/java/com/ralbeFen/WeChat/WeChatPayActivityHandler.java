/*
 * Routes pay intents to one of two places. Without a listener, it creates an SDK instance with
 * WeChatApi.appId and hands the launch intent and later intents to a WeChatPayEventHandler. With a
 * listener set, the context and the intents go to the listener instead.
 */
package com.ralbeFen.WeChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
 * 处理微信支付回调的Intent；设置listener后由listener接管处理
 */
public class WeChatPayActivityHandler {
	public static PayHandlerListener listener = null;
		
	private IWXAPI wxApi;

    public interface PayHandlerListener {
    	public void onContext(Context context);
    	public void onIntent(Intent intent);
    }
    
	public void handleLaunchIntent(Context context) {
		if(WeChatPayActivityHandler.listener == null) {
			this.wxApi = WXAPIFactory.createWXAPI(context, WeChatApi.appId);
			// The context must be an Activity because it is cast to one to read its launch intent.
			this.wxApi.handleIntent(((Activity)context).getIntent(), new WeChatPayEventHandler());
		}		
		else {
			WeChatPayActivityHandler.listener.onContext(context);
		}
	}
	
	/**
	 * wxApi exists only if handleLaunchIntent ran earlier without a listener, so that call must
	 * come first.
	 */
	public void handleIntent(Intent intent) {
		if(WeChatPayActivityHandler.listener == null) {
			this.wxApi.handleIntent(intent, new WeChatPayEventHandler());
		}
		else {
			WeChatPayActivityHandler.listener.onIntent(intent);
		}
	}
}
