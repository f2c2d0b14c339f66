/*
 * Routes an activity's WeChat intents. With no delegate set, attach creates an IWXAPI for
 * WeChatApi.appId, and each intent is handled with a new WeChatEventHandler; otherwise attach and
 * new intents go to the delegate.
 */
package com.ralbeFen.WeChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatActivityHandler {
	/**
	 * Static, so one delegate serves every handler; while it is null, attach must run before
	 * dispatchIntent, since api is only created there.
	 */
	public static WeChatActivityDelegate delegate = null;
	private IWXAPI api;
	
	public interface WeChatActivityDelegate
	{
		public void onAttach(Context context);
		public void onNewIntent(Intent intent);
	}
	
	public void attach(Context context)
	{
		if (delegate == null)
		{
			api = WXAPIFactory.createWXAPI(context, WeChatApi.appId);
			api.handleIntent(((Activity) context).getIntent(), new WeChatEventHandler());
		}
		else
		{
			delegate.onAttach(context);
		}
	}
	
	public void dispatchIntent(Intent intent)
	{
		if (delegate == null)
		{
			api.handleIntent(intent, new WeChatEventHandler());
		}
		else
		{
			delegate.onNewIntent(intent);
		}
	}
}
