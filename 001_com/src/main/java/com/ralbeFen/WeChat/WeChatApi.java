/*
 * Wraps the WeChat SDK in one lazily created instance: it fetches the app credentials from a
 * config server, registers the app with the SDK, and then runs OAuth login, token refresh,
 * user-info lookup and webpage sharing. The config fetch is guarded by initState under the
 * instance lock, and queued ReadyCallbacks make concurrent callers share one request and one
 * answer. Login and share requests are sent to the WeChat app, and their replies come back through
 * onLoginResponse and onShareResponse, which report to the callback stored when the request was
 * made. Network work runs on background threads or AsyncTasks, and results are posted back through
 * activity.runOnUiThread, so init must run first to set the activity.
 */
package com.ralbeFen.WeChat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;
import com.ralbeFen.Util;
import com.libVigame.base.HttpUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WeChatApi {
	
	public interface InitCallback {
		public void onInit(boolean success);
	}
	
	public interface ReadyCallback {
		public void onReady(boolean success);
	}
	
	public interface ShareCallback {
		public void onShare(WeChatShareResult result);
	}
	
	public interface LoginCallback {
		public void onLogin(WeChatLoginResult result);
	}
	
	public interface UserInfoCallback {
		public void onUserInfo(WeChatUserInfo userInfo);
	}
	
	/**
	 * Credentials filled in by fetchAppConfig from the config response. They are static, so the
	 * token tasks and WeChatPayActivityHandler read them through the class.
	 */
	public static String appId = "";
	public static String appSecret = "";
	public static String mchId = "";
	public static String apiKey = "";
	public static String notifyUrl = "";
	
	private static WeChatApi instance = null;
	
	private IWXAPI wxApi;
	
	/**
	 * Most recent login result, replaced only when a token exchange or refresh succeeds. tryLogin
	 * reads its token to choose between reusing it, refreshing it and reauthorizing.
	 */
	private WeChatLoginResult loginResult = null;
	private WeChatUserInfo userInfo = null;
	/**
	 * Holds the pending caller because the SDK answers later through onLoginResponse; a new
	 * tryLogin call overwrites it.
	 */
	private LoginCallback loginCallback = null;
	/**
	 * Set just before a share request is sent so that onShareResponse reports to that caller.
	 */
	private ShareCallback shareCallback = null;	
	private String packageName = "";
	
	private Activity activity = null;
	/**
	 * Becomes true only after the config has been fetched and registerApp has run; it gates login,
	 * sharing and the install and support checks.
	 */
	private boolean ready = false;
	/**
	 * A failed fetch sets the state back to 0, so the next fetchAppConfig call sends a new
	 * request.
	 */
	private int initState = 0;  //0:未初始化，1:正在初始化(请求初始配置参数), 2:初始化成功
	/**
	 * Callbacks queued while the state is 1. They are drained on the UI thread on success, or
	 * copied and cleared on failure.
	 */
	private List<ReadyCallback> pendingCallbacks = new ArrayList<ReadyCallback>();
	
	public static WeChatApi getInstance() {
		if(instance == null) {
			instance = new WeChatApi();
		}
		
		return instance;
	}
	
	/**
	 * Creates a new SDK instance on every call with a null appId, and registers the app only after
	 * the config arrives. If the instance is already ready, the callback gets true at once.
	 */
	public void init(Activity activity, final InitCallback callback) {
		this.activity = activity;
		
		//创建微信SDK实例
		this.wxApi = WXAPIFactory.createWXAPI(this.activity, null);
		
		if(this.ready == false) {
			//获取微信公众号APPID，密匙等相关信息
			this.fetchAppConfig(new ReadyCallback() {
				@Override
				public void onReady(boolean success) {
					if(success) {
						//注册微信SDK
						if(registerApp()) {
							ready = true;
							callback.onInit(true);
						}
					}
					else if(callback != null) callback.onInit(false);
				}
			});
		}
		else if(callback != null) callback.onInit(true);
	}
	
	/**
	 * Only the caller that moves the state from 0 to 1 sets needFetch, so concurrent callers queue
	 * behind a single request. The network call itself runs outside the lock. When the state is
	 * already 2, the callback runs at once on the caller's thread; otherwise it runs later on the
	 * UI thread.
	 */
	public void fetchAppConfig(ReadyCallback readyCallback) {
		//初始化相关属性值获取(如果多次调用，进入pending状态等待返回统一回调)
		boolean needFetch = false;
		
		synchronized(this) {
			if(this.initState == 2) {
				readyCallback.onReady(true);
			}
			else if(this.initState == 1) {				
				this.pendingCallbacks.add(readyCallback);
			}
			else if(this.initState == 0){
				this.initState = 1;
				this.pendingCallbacks.add(readyCallback);
				needFetch = true;
			}
		}
		
		if(needFetch) {
			//初始化配置请求参数
			String paramsStr = "pid="+Utils.get_prjid()+"&lsn="+Utils.get_lsn()+
								"&imsi="+Utils.get_imsi()+"&chlid="+Utils.get_mmid()+
								"&appid="+Utils.get_appid()+"&imei="+Utils.get_imei()+
								"&package="+Utils.get_package_name();
			
			new Thread() {
				
				public void run() {
					//获取相应的微信SDK配置信息（appId,mchId,apiKey等）
					String initUrl = "https://wx.config.example:8998/getWxApp?value="+Base64.encode(paramsStr.getBytes());
					String initData = HttpUtil.get(initUrl);
					
					// A null or empty body counts as a failed fetch.
					if(initData != null && initData.length() != 0) {
						//解析并初始化配置
						Log.d("WeChatApi", initUrl);
						
						Map<String, String> result = Util.parseToMap(initData);
						
						//有效性验证
						if(result == null) { onFetchAppConfigFail(); return; }
						String resultCode = result.get("resultCode");
						if(resultCode == null) { onFetchAppConfigFail(); return; }
						// Only a resultCode of 0 is accepted, and all five fields below must be
						// present, or the fetch fails as a whole.
						if(Integer.parseInt(resultCode) != 0) { onFetchAppConfigFail(); return; }
						String appId = result.get("appid");
						String mchId = result.get("mchid");
						String apiKey = result.get("apikey");
						String appSecret = result.get("appsecret");
						String notifyUrl = result.get("notifyurl");
						
						if(appId == null || mchId == null || apiKey == null || appSecret == null || notifyUrl == null) {
							onFetchAppConfigFail();
							return;
						}
						
						//保存这些参数
						synchronized(WeChatApi.this) {
							WeChatApi.this.appId = appId;
							WeChatApi.this.mchId = mchId;
							WeChatApi.this.apiKey = apiKey;
							WeChatApi.this.appSecret = appSecret;
							WeChatApi.this.notifyUrl = notifyUrl;
							// Setting state 2 under the same lock that fetchAppConfig checks means
							// later callers get an immediate answer instead of being queued.
							WeChatApi.this.initState = 2;
						}
						
						//切换线程
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//回调所有等待事件
								for(Iterator<ReadyCallback> it = pendingCallbacks.iterator(); it.hasNext();) {
									ReadyCallback callback = it.next();
									if(callback != null) callback.onReady(true);
									it.remove();
								}
							}
						});
					}
					else onFetchAppConfigFail();
				}
			}
			.start();
		}
	}
	
	/**
	 * Copies and clears the queue and resets the state under the lock, then calls every copied
	 * callback with false on the UI thread, outside the lock.
	 */
	private void onFetchAppConfigFail() {
		//请求失败，恢复未初始化状态(下次调用重新请求)，并回调所有等待事件
		final List<ReadyCallback> callbacks;
		synchronized(this) {
			callbacks = new ArrayList<ReadyCallback>(this.pendingCallbacks);
			this.pendingCallbacks.clear();
			this.initState = 0;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(ReadyCallback callback : callbacks) {
					if(callback != null) callback.onReady(false);
				}
			}
		});
	}
		
	/**
	 * Same as tryLogin without forcing, so a still-valid or refreshable token is reused before a
	 * new authorization is requested.
	 */
	public void login(LoginCallback callback) {
		tryLogin(false, callback);
	}
	
	/**
	 * Valid only when the token status is 1 and its age is below expiresIn seconds. For example,
	 * with expiresIn 7200 the token stays valid for 7,200,000 ms after its timestamp.
	 */
	public boolean isLoginValid() {
		WeChatLoginAccessTokenResult temp = this.loginResult != null?this.loginResult.getAccessTokenResult():null;
		
		if(temp == null) return false;
		if(temp.getStatus() != 1) return false;
		if(System.currentTimeMillis() - temp.timestamp >= 1000*temp.expiresIn) return false;
		
		return true;
	}
	
	public WeChatLoginResult getValidLoginResult() {
		return this.isLoginValid()?this.loginResult:null;
	}
	
	/**
	 * Logs in first when there is no result or its status is 0, and fetches directly otherwise. A
	 * failed login is reported as a WeChatUserInfo with status 0.
	 */
	public void getUserInfo(final UserInfoCallback callback) {
		//检查是用户已经登录
		if(this.loginResult == null || this.loginResult.getStatus() == 0) {
			this.login(new LoginCallback() {				
				@Override
				public void onLogin(WeChatLoginResult result) {
					if(result != null && result.getStatus() == 1) {
						//登录账户成功，获取用户信息
						fetchUserInfo(callback);
					}
					else {
						WeChatUserInfo userInfo = new WeChatUserInfo();
						userInfo.setStatus(0);
						userInfo.setMessage("\u66f4\u65b0\u7528\u6237\u4fe1\u606f\u9519\u8bef\uff0c\u767b\u5f55\u5931\u8d25");
						callback.onUserInfo(userInfo);
					}
				}
			});
		}
		else {
			this.fetchUserInfo(callback);
		}		
	}

	/**
	 * Reads the token and openId from loginResult on the background thread, so a login must have
	 * produced one first. The user info is cached only if parseJson succeeds, but the callback
	 * always receives the object on the UI thread.
	 */
	public void fetchUserInfo(final UserInfoCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userinfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", 
						loginResult.getAccessTokenResult().accessToken, 
						loginResult.getAccessTokenResult().openId);
				Log.d("WeChatApi", "request user info");
				
				String userinfoJson = HttpUtil.get(userinfoUrl);
				
				final WeChatUserInfo userInfo = new WeChatUserInfo();
				if(userInfo.parseJson(userinfoJson)) {
					//获取信息成功
					WeChatApi.this.userInfo = userInfo;
				}
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						callback.onUserInfo(userInfo);
					}
				});
			}
		})
		.start();
	}
	
	/**
	 * Waits 100 ms off the UI thread, then registers appId and sends an OAuth request for the
	 * snsapi_userinfo scope on the UI thread. The reply arrives through onLoginResponse. If the
	 * sleep is interrupted, no request is sent.
	 */
	private void sendAuthRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// send oauth request
							final SendAuth.Req req = new SendAuth.Req();
							req.scope = "snsapi_userinfo";
							req.state = "wechat_sdk_demo_test";
							wxApi.registerApp(appId);
							wxApi.sendReq(req);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		})
		.start();
	}
	
	public void tryLogin(boolean isForceAuthRequest, LoginCallback callback) {
		
		WeChatActivityHandler.listener = null;
		
		this.loginCallback = callback;
		
		//检查当前是否可以登录微信
		WeChatLoginResult loginError = this.loginResult != null?this.loginResult:new WeChatLoginResult();
		
		boolean loginAvable = true;
		if(!this.ready) {
			//微信SDK未准备好
			loginError.setStatus(0);
			loginError.setMessage("\u767b\u5f55\u5fae\u4fe1\u5931\u8d25\uff0c\u5c1a\u672a\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
			loginAvable = false;
		}
		else if(getInstance().isWeChatInstalled() == false) {
			loginError.setStatus(0);
			loginError.setMessage("\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u5931\u8d25\uff0c\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\uff01");
			loginAvable = false;
		}
		else if(getInstance().isApiSupported() == false) {
			loginError.setStatus(0);
			loginError.setMessage("\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u5931\u8d25\uff0c\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u5347\u7ea7\u5fae\u4fe1\u7248\u672c\uff01");
			loginAvable = false;
		}
		
		if(!loginAvable) {
			//回调登录
			if(callback != null) callback.onLogin(loginError);
			return;
		}
		
		// A forced login skips every token check and always reauthorizes.
		if(isForceAuthRequest) {
			this.sendAuthRequest();
			return;
		}
		
		WeChatLoginAccessTokenResult temp = loginError.getAccessTokenResult();
		if(temp.getStatus() != 1) {
			//没有登录访问token，需要重新授权登录
			this.sendAuthRequest();
		}
		else {
			long currentTime = System.currentTimeMillis();
			// Token ages are compared in milliseconds. With expiresIn 7200, an age of 1 hour
			// returns the cached result at once, an age of 3 hours starts a refresh, and an age of
			// 31 days falls through to a new authorization.
			if(currentTime - temp.timestamp < temp.expiresIn*1000) {
				//登录有效，直接完成验证
				callback.onLogin(loginError);
			}
			else if(currentTime - temp.timestamp < 30L*24*3600*1000) {
				//登录无效（30天内），重新获取访问token即可
				loginError.setStatus(0);
				loginError.setMessage("\u6b63\u5728\u66f4\u65b0\u5fae\u4fe1\u767b\u5f55\u4fe1\u606f...");
				new UpdateLoginAccessTokenTask(loginError).execute();
			}
			else {
				//登录失效，重新走授权流程
				this.sendAuthRequest();
			}
		}
	}
	
	/**
	 * Refreshes an expired access token. It shows a progress dialog before the HTTP call, runs the
	 * call in the background, and reports afterwards on the UI thread.
	 */
	private class UpdateLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog progressDialog;
		WeChatLoginResult loginResult = null;
		
		public UpdateLoginAccessTokenTask(WeChatLoginResult result) {
			this.loginResult = result;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return this.refreshToken(params);
		}
		
		/**
		 * Sends the stored refresh token with the static appId. The JSON reply is parsed into the
		 * same accessTokenResult object, and on ERR_OK both statuses become 1 and the result is
		 * cached.
		 */
		protected Void refreshToken(Void... params) {
			WeChatLoginAccessTokenResult accessTokenResult = this.loginResult.getAccessTokenResult();
			
			String refreshToken = accessTokenResult.refreshToken;
			String url = String.format(
					"https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&refresh_token=%s&grant_type=refresh_token",
					WeChatApi.appId,
					refreshToken);
			Log.d("WeChatApi", "refresh access token");
			
			String responseJsonStr = HttpUtil.get(url);
			// A missing or empty HTTP body is recorded as ERR_HTTP with both statuses set to 0.
			if(responseJsonStr == null || responseJsonStr.length() == 0) {
				accessTokenResult.errCode = WeChatLoginAccessTokenResult.ErrorCode.ERR_HTTP;
				accessTokenResult.setStatus(0);
				this.loginResult.setStatus(0);
				this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u5931\u8d25\uff0c\u66f4\u65b0\u5fae\u4fe1\u53c2\u6570\u9519\u8bef");
			}
			else {
				accessTokenResult.parseJson(responseJsonStr);
				if(accessTokenResult.errCode == WeChatLoginAccessTokenResult.ErrorCode.ERR_OK) {
					Log.d("WeChatApi", "onPostExecute, access token received");
					accessTokenResult.setStatus(1);
					this.loginResult.setStatus(1);
					this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u6210\u529f");
					
					//更新上次登录成功结果
					WeChatApi.this.loginResult = this.loginResult;
				}
				else {
					accessTokenResult.setStatus(0);
					this.loginResult.setStatus(0);
					this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u5931\u8d25\uff0c\u539f\u56e0"+accessTokenResult.errCode.name());
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, "\u63d0\u793a", "\u6b63\u5728\u66f4\u65b0\u5fae\u4fe1\u767b\u5f55\u4fe1\u606f...");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			this.finishRefresh(result);
		}
		
		/**
		 * On failure it retries through login. The failed refresh set the token status to 0 on the
		 * object tryLogin passed in, which is the cached result when one exists, so the retry
		 * falls through to a new auth request.
		 */
		protected void finishRefresh(Void result) {
			if(this.progressDialog!=null) this.progressDialog.dismiss();
			
			//登录验证存在结果，则回调结果，否则重走登录验证流程
			if(this.loginResult.getStatus() == 1) {
				WeChatApi.this.loginCallback.onLogin(this.loginResult);
			}
			else {
				WeChatApi.this.login(WeChatApi.this.loginCallback);
			}
		}
	}
	
	/**
	 * Exchanges the authorization code from onLoginResponse for an access token using appId and
	 * appSecret. Unlike the refresh task, it reports the result once and does not retry.
	 */
	public class GetLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog progressDialog;
		
		WeChatLoginResult loginResult = null;
		
		public GetLoginAccessTokenTask(WeChatLoginResult result) {			
			this.loginResult = result;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return fetchAccessToken(params);
		}
		
		protected Void fetchAccessToken(Void... params) {
			// authResult.code stays unset if the SDK reply carried an empty code, and it is still
			// sent in the URL.
			WeChatLoginAuthResult authResult = this.loginResult.getAuthResult();
			WeChatLoginAccessTokenResult accessTokenResult = this.loginResult.getAccessTokenResult();
			
			String url = String.format(
					"https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
					WeChatApi.appId,
					WeChatApi.appSecret,
					authResult.code);
			Log.d("WeChatApi", "get access token");
			
			String responseJsonStr = HttpUtil.get(url);
			if(responseJsonStr == null || responseJsonStr.length() == 0) {
				accessTokenResult.errCode = WeChatLoginAccessTokenResult.ErrorCode.ERR_HTTP;
				accessTokenResult.setStatus(0);
				this.loginResult.setStatus(0);
				this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u5931\u8d25\uff0c\u83b7\u53d6\u6388\u6743\u4fe1\u606f\u9519\u8bef");
			}
			else {
				accessTokenResult.parseJson(responseJsonStr);
				if(accessTokenResult.errCode == WeChatLoginAccessTokenResult.ErrorCode.ERR_OK) {
					Log.d("WeChatApi", "onPostExecute, access token received");
					accessTokenResult.setStatus(1);
					this.loginResult.setStatus(1);
					this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u6210\u529f");
					
					//更新上次登录成功结果
					WeChatApi.this.loginResult = this.loginResult;
				}
				else {
					accessTokenResult.setStatus(0);
					this.loginResult.setStatus(0);
					this.loginResult.setMessage("\u767b\u5f55\u5fae\u4fe1\u5931\u8d25\uff0c\u539f\u56e0"+accessTokenResult.errCode.name());
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity, "\u63d0\u793a", "\u6b63\u5728\u767b\u5f55\u4e2d...");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			this.finishFetch(result);
		}
		
		/**
		 * The dialog is dismissed before the callback, so the callback runs with no progress
		 * dialog showing.
		 */
		protected void finishFetch(Void result) {
			if(this.progressDialog != null) this.progressDialog.dismiss();
			WeChatApi.this.loginCallback.onLogin(this.loginResult);
		}
	}
	
	public IWXAPI getWxApi() {
		return this.wxApi;
	}

	/**
	 * Runs the same readiness, install and support checks as tryLogin, but reports into a fresh
	 * result whose status is preset to 0, so only the message differs between failures.
	 */
	public void shareWebpage(final String url, 
			final String title, 
			final String content, 
			final int scene, 
			final Bitmap thumb, 
			final ShareCallback callback) {
		
		WeChatActivityHandler.listener = null;
		
		//检查微信状态
		WeChatShareResult shareError = new WeChatShareResult();
		shareError.setStatus(0);
		
		boolean shareAvable = true;
		if(!this.ready) {
			shareError.setMessage("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25\uff0c\u5c1a\u672a\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
			shareAvable = false;
		}
		else if(!getInstance().isWeChatInstalled()) {			
			shareError.setMessage("\u5fae\u4fe1\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u5206\u4eab\uff01");
			shareAvable = false;
		}
		else if(!getInstance().isApiSupported()) {
			shareError.setMessage("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u5206\u4eab\uff0c\u8bf7\u5347\u7ea7\u5fae\u4fe1\u7248\u672c\uff01");
			shareAvable = false;
		}
		
		if(!shareAvable) {
			if(callback != null) callback.onShare(shareError);
			return;
		}
		
		//延时后在UI线程执行分享
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 100 ms delay and the switch to the UI thread mirror sendAuthRequest; the
					// callback and package name are stored only once the request is actually
					// built.
					Thread.sleep(100);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
	    					//初始化回调参数
	    					shareCallback = callback;
	    					packageName = activity.getPackageName();

	    					//分享处理
	    					WXWebpageObject webpage = new WXWebpageObject();
	    					webpage.webpageUrl = url;
	    					WXMediaMessage msg = new WXMediaMessage(webpage);
	    					msg.title = title;
	    					msg.description = content;
	    					// The thumbnail is optional, and thumbData is set only when a bitmap
	    					// is given, after BitmapUtil shrinks it.
	    					if(thumb != null) {
	    						Bitmap thumbBmp = BitmapUtil.createThumbnail(thumb);
	        	    			msg.thumbData = Util.bitmapToBytes(thumbBmp, true);
	        	    			Log.d("WeChatApi", "msg.thumbData.length = "+msg.thumbData.length);
	    					}
	    					
	    					SendMessageToWX.Req req = new SendMessageToWX.Req();
	    					req.message = msg;
	    					// scene is passed through to the SDK request unchanged.
	    					req.scene = scene;
	    					wxApi.registerApp(appId);
	    					wxApi.sendReq(req);
						}
					});
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		})
		.start();
	}
	
	/**
	 * Ignored when no login is pending. Any reply that is not a SendAuth.Resp is reported as a
	 * failure without reading any fields.
	 */
	public void onLoginResponse(BaseResp resp) {
		if(this.loginCallback == null) return;
		
		WeChatLoginResult loginResult = new WeChatLoginResult();
		WeChatLoginAuthResult authResult = loginResult.getAuthResult();
		
		//只处理授权登录的消息
		if(!(resp instanceof SendAuth.Resp)) {
			authResult.setStatus(0);
			loginResult.setStatus(0);
			loginResult.setMessage("\u6388\u6743\u767b\u5f55\u53d1\u751f\u9519\u8bef");
			loginCallback.onLogin(loginResult);
			return;
		}
		
		SendAuth.Resp authResp = (SendAuth.Resp)resp;
		// The code is copied only when it is non-empty; the other fields are copied as they are.
		if(!TextUtils.isEmpty(authResp.code)) {
			Log.d("WeChatApi", "resp token received");
			authResult.code = authResp.code;
		}
		
		authResult.state = authResp.state;
		authResult.url = authResp.url;
		authResult.lang = authResp.lang;
		authResult.country = authResp.country;
		
		// The statuses map as 1 for success, 2 for cancel and 0 for failure. On ERR_OK the login
		// status stays 0 while GetLoginAccessTokenTask runs, and that task delivers the final
		// callback.
		switch(resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			authResult.setStatus(1);
			loginResult.setStatus(0);
			loginResult.setMessage("\u6388\u6743\u767b\u5f55\u6210\u529f\uff0c\u52a0\u8f7d\u5fae\u4fe1\u7528\u6237\u53c2\u6570");
			new GetLoginAccessTokenTask(loginResult).execute();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			authResult.setStatus(2);
			loginResult.setStatus(2);
			loginResult.setMessage("\u6388\u6743\u767b\u5f55\u53d6\u6d88");
			loginCallback.onLogin(loginResult);
			break;
		// Every other SDK error code is reported as a failed authorization.
		default:
			authResult.setStatus(0);
			authResult.setStatus(0);
			loginResult.setMessage("\u6388\u6743\u767b\u5f55\u5931\u8d25");
			loginCallback.onLogin(loginResult);
			break;
		}
	}

	/**
	 * Maps the SDK codes to status 1 for success, 2 for cancel and 0 for everything else. Auth
	 * denied differs from other errors only in its message. The callback is optional.
	 */
	public void onShareResponse(BaseResp resp) {
		WeChatShareResult shareResult = new WeChatShareResult();
		shareResult.setStatus(0);
		
		switch(resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			shareResult.setStatus(1);
			shareResult.setMessage("\u5206\u4eab\u6210\u529f");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			shareResult.setStatus(2);
			shareResult.setMessage("\u5206\u4eab\u53d6\u6d88");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			shareResult.setStatus(0);
			shareResult.setMessage("\u5206\u4eab\u88ab\u62d2\u7edd");
			break;
		default:
			shareResult.setStatus(0);
			shareResult.setMessage("\u5206\u4eab\u5931\u8d25");
			break;
		}
		
		if(this.shareCallback != null) this.shareCallback.onShare(shareResult);
	}
	
	public String getAppId() {
		return WeChatApi.appId;
	}
	
	/**
	 * Tests whether the class <package>.wxapi.WXPayEntryActivity can be loaded through the
	 * activity's class loader. For example, package com.foo maps to
	 * com.foo.wxapi.WXPayEntryActivity. The activity must already be set by init.
	 */
	public boolean hasPayEntryActivity() {
		boolean hasActivity = false;
		
		ClassLoader classLoader = this.activity.getClassLoader();
		try {
			String WXPayEntryActivity = this.activity.getPackageName()+".wxapi.WXPayEntryActivity";
			classLoader.loadClass(WXPayEntryActivity);
			hasActivity = true;
		}
		catch (ClassNotFoundException e) {
			hasActivity = false;
		} 
		
		return hasActivity;
	}
	
	/**
	 * Registers with the static appId and returns true in every case.
	 */
	public boolean registerApp() {
		this.wxApi.registerApp(WeChatApi.appId);
		
		return true;
	}
	
	/**
	 * Before ready, this returns false without querying the SDK; isApiSupported does the same.
	 */
	public boolean isWeChatInstalled() {
		return this.ready?this.wxApi.isWXAppInstalled():false;
	}
	
	public boolean isApiSupported() {
		return this.ready?this.wxApi.isWXAppSupportAPI():false;
	}
	
	/**
	 * Returns the last user info that parsed successfully, or null if none has.
	 */
	public WeChatUserInfo getCachedUserInfo() {
		return this.userInfo;
	}
}
