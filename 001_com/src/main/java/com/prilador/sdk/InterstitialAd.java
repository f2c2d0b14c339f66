/*
 * Requests an interstitial ad from a server, renders the returned HTML in a web view, and launches
 * a full-screen activity to display it, reporting each stage to an InterstitialAdListener.
 * loadInterstitialAd runs a chain of gate checks (network, config switch, minimum gap since the
 * last request, in-flight state, rule manager) and then queues a JSON request. The HTTP layer
 * calls back onResult or onError. onResult builds a WZAdWebView from the response HTML after
 * placeholder substitution, and AdViewCallback marks the ad ready once the page finishes loading.
 * showInterstitialAd then wraps that web view in an AdActivityContentWrapper that sizes it by
 * orientation, starts InterstitialAdActivity and queues impression tracking, with adViewState and
 * isLoaded deciding when requests and shows are allowed.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.interf.ChangeHtml;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.NetworkUtil;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.ScreenUtil;
import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Implements ChangeHtml so the same instance substitutes placeholders in ad HTML, and
 * OnResultListener so HttpUtil hands request outcomes back to onResult and onError.
 */
public class InterstitialAd implements ChangeHtml, TaskEntity.OnResultListener {
	/**
	 * Values of adViewState: Default_State allows a new request or a show; Request_State marks a
	 * request in flight from loadInterstitialAd until the page finishes loading or the request
	 * fails.
	 */
	final static int Default_State = 0;
	final static int Request_State = 1;
	
	protected int adViewState;
	/**
	 * Set to true only by AdViewCallback when the ad page finishes loading. It is cleared when a
	 * request starts and after each show, so one load permits one show.
	 */
	private boolean isLoaded;
	private String uniplayAppid;
	/**
	 * Sent with every request and used as the key for the no-ad counters saved in onResult.
	 */
	private String uniplaySlotid = "interst";
	Context context;
	protected WZAdWebView frontWebView;
	InterstitialAdListener interstitialAdListener;
	private AdWebClient adWebClient;
	private AdEntity adEntity;
	private AdActivityContentWrapper wrapper; 
	/**
	 * Static, so it is shared by all instances; when true, isInterstitialAdReady reports ready
	 * regardless of this instance's isLoaded.
	 */
	private static boolean isMiAdLoaded = false;
	private PreferencesHelper ph;
	/**
	 * Starts as Size_NA so the constructors replace it with AdSize.getFixInterstitial(). Its width
	 * and height are sent with the request and drive the layout scaling.
	 */
	int adSize = AdSize.Size_NA;
	/**
	 * Drawable resource id for a top-left logo; 0 means none. A nonzero id is converted to bytes
	 * and put into the activity bundle under video_topleft_logo.
	 */
	int drawable_vide_topleft_logo = 0;
	
	private String adLogo;//广告logo
	/**
	 * -1 means unset; changeCloseTiem substitutes only positive values.
	 */
	private int closeTiem = -1;//广告关闭倒计时
	/**
	 * Runs the full init, including sign-in. No listener is attached yet at this point, so init's
	 * offline branch returns without notifying anyone.
	 */
	public InterstitialAd(Context context, String appid) {
		init(context, appid);
	}

	public InterstitialAd() {
	}
	
	/**
	 * Normalizes the appid by removing spaces and lowercasing it, so " AbC 1" becomes "abc1". It
	 * then wires the web client to AdViewCallback. Only when the device is online does it
	 * initialize AdManager, delete old downloaded files and sign in with the appid and slot; when
	 * offline it returns before those steps.
	 */
	private void init(Context context, String appid){
		SDKLog.e(this.getClass().getName(),"-init-");
		this.context = context;
		ph = PreferencesHelper.getInstance(context);
		if (adSize == AdSize.Size_NA) adSize = AdSize.getFixInterstitial();
		this.uniplayAppid = appid.replace(" ","").toLowerCase(); 
		adWebClient =  new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		boolean connected = NetworkUtil.getInstance(context).isConnected();
		if(!connected){
			if (interstitialAdListener != null){
				interstitialAdListener.onInterstitialAdFailed("Network Error");	
			}
			return;
		}
		AdManager.getInstance().initAdManager(context,uniplayAppid);
		//删除缓存文件
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		//向服务器发送请求
		UniplayAdAPI.getInstance().signIn(context, uniplayAppid,uniplaySlotid);
	}

	/**
	 * Sets the listener and web client but skips appid handling, AdManager setup and sign-in. That
	 * leaves uniplayAppid and ph null, so onResult and onError skip the preference counters for
	 * this instance.
	 */
	public InterstitialAd(Context context,InterstitialAdListener interstitialAdlistener) {
		this.context = context;
		this.interstitialAdListener = interstitialAdlistener;
		this.context = context;
		if (adSize == AdSize.Size_NA) adSize = AdSize.getFixInterstitial();
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		boolean connected = NetworkUtil.getInstance(context).isConnected();
		
		if(!connected){
			if (interstitialAdListener != null){
				interstitialAdListener.onInterstitialAdFailed("Network Error");
			}
			return;
		}
	}

	/**
	 * Returns true when the static flag is set; otherwise returns this instance's isLoaded.
	 */
	public boolean isInterstitialAdReady() {
		return isMiAdLoaded?isMiAdLoaded:isLoaded;
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}
	/**
	 * 用于设置广告关闭按钮大小
	 */
	public void setCLoseBtnBig(){
		// Writes a shared static in Constants, so it affects the close button of every ad, not
		// just this instance.
		Constants.CLOSE_BUTTON = 38;
	}
	
	/**
	 * 设置贴片左上角
	 * */
	public void setTopLeftLogo(int resid){
		drawable_vide_topleft_logo = resid;
	}

	/**
	 * Each failed gate notifies the listener and returns before any state changes. The timestamp,
	 * isLoaded and adViewState are updated only after all gates pass, so a rejected call leaves a
	 * pending request untouched.
	 */
	public void loadInterstitialAd() {
		try {
			// 如果网络断开则丢弃此次请求
			boolean isConnected = NetworkUtil.getInstance(context)
					.isConnected();
			if (!isConnected) {
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdFailed("Network Error");
				SDKLog.e(this.getClass().getName(),"isConnected:");
				return;
			}
			// The configuration value is cast straight to boolean, so a missing entry throws and
			// ends in the catch block with PARAMETER_ERR_LIMIT.
			if(!(boolean)ConfigureModule.getConfigureData("interst", "adswitch")){
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdFailed("Adswitch Disable");
				SDKLog.e(this.getClass().getName(),"getConfigureData:");
				return;
			}
			// Math.abs makes the gap symmetric, so a last-request time in the future still counts
			// as recent. For a last request 10000 ms ago, the call is rejected whenever GAP
			// exceeds 10000.
			long duration = Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis());
			if (duration < Constants.GAP) {
				if (interstitialAdListener != null){
					interstitialAdListener
							.onInterstitialAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
				}
				SDKLog.e(this.getClass().getName(),"请求太频繁:");
				return;
			}
			
			// Blocks overlapping requests. The state is cleared by AdViewCallback, by the failure
			// branches of onResult, by onError or by the catch below.
			if (adViewState == Request_State) {
				if (interstitialAdListener != null) {
					interstitialAdListener
							.onInterstitialAdFailed(ErrorCode.REQUEST_STATE_LIMIT.getCode());
				}
				SDKLog.e(this.getClass().getName(),"adViewState:" + adViewState);
				return;
			}
			//调用是否符合规则接口
			if(!RuleManage.getInstance().isSend(context, "interst")){
				if(interstitialAdListener!=null){
					interstitialAdListener.onInterstitialAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
				}
				return;
			}
			
			// The timestamp is static on AdManager, so the frequency gap is shared by all
			// interstitial instances. It is stamped before the request is queued.
			AdManager.interstLastUpdate = System.currentTimeMillis();

			// Clearing isLoaded and entering Request_State blocks showInterstitialAd until the new
			// page finishes loading.
			isLoaded = false;
			adViewState = Request_State;
			
			JSONObject json = new JSONObject();
			json.put("appid", uniplayAppid);
			json.put("slotid", uniplaySlotid);
			json.put("vsdk", Constants.V_SDK);
			json.put("adt", Constants.AD_TYPE_POSTER);
			json.put("adw", AdSize.getAdWidth(adSize));
			json.put("adh", AdSize.getAdHeight(adSize));
			json.put("chn",ConfigureModule.getConfigureData("", "c").toString());
			// dso encodes orientation: 1 for landscape and 2 for anything else, including an
			// undefined orientation.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				json.put("dso", 1);
			} else {
				json.put("dso", 2);
			}
			json.put("device", DeviceInfo.device);
			json.put("app", AppInfo.app);
			json.put("geo", GeoInfo.loc);
			SDKLog.e("InterstitialAd", "loadInterstitialAd " + json.toString());
			// Queued at the head of the HttpUtil queue with task id MSG_REQUES_AD, which onResult
			// and onError check. AdParser turns the response into an AdEntity.
			HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", new StringEntity(json.toString(), "utf-8"), Constants.MSG_REQUES_AD, new AdParser(), this);
			AdManager.trackRequestAd();
		} catch (Throwable ex) {
			ex.printStackTrace();
			adViewState = Default_State;
			if (interstitialAdListener != null)
				interstitialAdListener
						.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			return;
		}
	}
	/**
	 * Shows the ad only when no request is in flight and the last load finished; otherwise it does
	 * nothing and reports nothing. It relies on frontWebView and adEntity having been created by
	 * onResult.
	 */
	public void showInterstitialAd(Activity activity) {
		if(adViewState != Request_State && isLoaded){
			wrapper = 	new AdActivityContentWrapper(){

				@Override
				public View getContentView(Activity activity) {
					return frontWebView;
				}

				@Override
				public ViewGroup.LayoutParams getContentLayoutParams() {		
					try {
						int ori = context.getResources().getConfiguration().orientation;
						if(ori == Configuration.ORIENTATION_LANDSCAPE){
							DisplayMetrics dm = context.getResources().getDisplayMetrics();
							float density = context.getResources().getDisplayMetrics().density; 
							int w = dm.widthPixels,h = dm.heightPixels;
							int aw = dm.widthPixels,ah = dm.heightPixels;
							float as = 0;
							// Landscape fits the ad width onto the shorter screen side minus 55
							// pixels and derives the height from the ad's aspect ratio. For a
							// 1920x1080 display and a 300x250 ad, as = 1025/300 ≈ 3.417, so the
							// view is 1025 by 854.
							if (w >= h) {
								as = Float.valueOf(h-55)/Float.valueOf(AdSize.getAdWidth(adSize));
								w= h-55;
								h = (int) (as*AdSize.getAdHeight(adSize));
							} else {
								as = Float.valueOf(w-55)/Float.valueOf(AdSize.getAdWidth(adSize));
								h = (int) (as*AdSize.getAdHeight(adSize));
								w= w-55;
							}
							SDKLog.e("AdActivityContentWrapper"," "+w+" "+h+ " width "+dm.widthPixels+" "+dm.heightPixels+" ");
							return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
						}else if(ori == Configuration.ORIENTATION_PORTRAIT){
							DisplayMetrics dm = context.getResources().getDisplayMetrics();
							float density = context.getResources().getDisplayMetrics().density; 
							// Portrait starts from the ad size in dp converted to pixels. Only if
							// that is wider than the screen is it scaled to the screen width minus
							// 10, keeping the aspect ratio. For example, 300x250 at density 3
							// gives 900x750; on a 720-pixel screen, as = 710/300 ≈ 2.367, which
							// gives 710x591.
							int w = (int) (AdSize.getAdWidth(adSize) * density),h = (int) (AdSize.getAdHeight(adSize) * density);
							if (w > dm.widthPixels) {
								float as = Float.valueOf(dm.widthPixels-10)/Float.valueOf(AdSize.getAdWidth(adSize));
								w= dm.widthPixels-10;
								h = (int) (as*AdSize.getAdHeight(adSize));
							} 
							SDKLog.e("AdActivityContentWrapper"," "+w+" "+h);
							return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
						}						
					} catch (Exception e) {
						e.printStackTrace();
						SDKLog.e("AdActivityContentWrapper",e.getMessage());
					}
					// Reached for an undefined orientation or after an exception in the sizing
					// above.
					return super.getContentLayoutParams();
				}

				@Override
				public void done() {
				}
				
				@Override
				public void stopContent() {
					// Base cleanup runs before the listener hears about the close.
					super.stopContent();
					if (interstitialAdListener != null)
						interstitialAdListener.onInterstitialAdClose();
				}
				
			};
			Bundle bundle = new Bundle();
			if (drawable_vide_topleft_logo != 0) {
				byte[] tmp = PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
				bundle.putByteArray("video_topleft_logo", tmp);
			}
			// The wrapper supplies the web view and its layout to InterstitialAdActivity.
			// Impression tracking is queued as soon as the start call returns.
			InterstitialAdActivity.startActivity(activity, wrapper,bundle);
			showTrack();
			AdManager.trackShowAd();
			// Each loaded ad can be shown once; another loadInterstitialAd call is needed before
			// the next show.
			isLoaded = false;
			if (interstitialAdListener != null)
				interstitialAdListener.onInterstitialAdShow();
		}
		 
	}
	
	/**
	 * Queues one request per impression URL of the current adEntity at the head of the queue, with
	 * task id 257 and ClickParser, then stores the list in Constants.imp_send. If adEntity or its
	 * imp list is null, the exception is caught by the inner try and only printed.
	 */
	final void  showTrack(){
		try {
			try {
				SDKLog.e("info", "--imp上报--");
				for (String tmp : adEntity.imp) {
					SDKLog.e("info", "--imp_url--"+tmp);
					HttpUtil.AddTaskToQueueHead(tmp, 257, new ClickParser(), this);
				} 
				Constants.imp_send = adEntity.imp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			throw e;
		}		
	}

	/**
	 * Installed on adWebClient. Its page-finished event is what completes a load started by
	 * loadInterstitialAd.
	 */
	private class AdViewCallback implements WZAdWebViewCallback {

		@Override
		public void onWebViewLoadFinish(WebView webView) {
			// Marking the ad loaded and returning to Default_State together makes
			// showInterstitialAd(Activity) pass its check.
			isLoaded = true;
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		@Override
		public void onWebViewClick(WebView webView) {
			try {
				
				SDKLog.e("onWebViewClick", "111onWebViewClick");
				
				// Sends a broadcast with this action instead of calling the activity directly;
				// whatever receiver is registered for the action handles the click.
				Intent intent = new Intent();
				intent.setAction("com.prilador.sdk.clocseInterstitialAdActivity");
				context.sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted() {

		}

	}
	
	/**
	 * Builds a web view from the given entity and starts the activity immediately, without
	 * checking adViewState or isLoaded and without waiting for the page to load. Unlike the public
	 * overload, its layout prefers the entity's adw and adh. It also passes adw, adh, waitsec and
	 * noxy in the bundle.
	 */
	protected void showInterstitialAd(Activity activity, final AdEntity tmpEntity) {
		
		String content = tmpEntity.html;
		frontWebView = new WZAdWebView(context);
		frontWebView.setAd(tmpEntity);
		frontWebView.getSettings().setSupportZoom(false);
		frontWebView.setBackgroundColor(Color.TRANSPARENT);
		
		frontWebView.setWebViewClient(adWebClient);
		frontWebView.setInterstitialAdListener(interstitialAdListener);
		frontWebView.setWebClick(adWebClient.callback);
		adWebClient.setAdEntity(tmpEntity);
		// Close-time substitution runs before logo substitution; each replaces its placeholder
		// only when its value is set.
		String htmlTmp = changeCloseTiem(closeTiem,content);
		htmlTmp = changeAdLogo(adLogo,htmlTmp);
		// The HTML comes from the string with empty base and history URLs, so nothing is fetched
		// for the page itself.
		frontWebView.loadDataWithBaseURL("", htmlTmp, "text/html", "UTF-8", ""); 
		adEntity = tmpEntity;
		AdManager.trackFetchedAd();
		wrapper = 	new AdActivityContentWrapper(){

			@Override
			public View getContentView(Activity activity) {
				return frontWebView;
			}

			@Override
			public ViewGroup.LayoutParams getContentLayoutParams() {
				try {
					int ori = context.getResources().getConfiguration().orientation;
					if(ori == Configuration.ORIENTATION_LANDSCAPE){
						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						float density = context.getResources().getDisplayMetrics().density; 
						int w = dm.widthPixels,h = dm.heightPixels;
						int aw = dm.widthPixels,ah = dm.heightPixels;
						float as = 0;
						if (w >= h) {
							as = Float.valueOf(h-55)/Float.valueOf(AdSize.getAdWidth(adSize));
							w= h-55;
							h = (int) (as*AdSize.getAdHeight(adSize));
						} else {
							as = Float.valueOf(w-55)/Float.valueOf(AdSize.getAdWidth(adSize));
							h = (int) (as*AdSize.getAdHeight(adSize));
							w= w-55;
						}
						// Server-sent adw and adh override the computed size only when both are
						// positive.
						if(tmpEntity.adw>0 && tmpEntity.adh>0){
							w=tmpEntity.adw;
							h=tmpEntity.adh;
						}
						// When the full flag is 0, the screen size overrides both the computed and
						// the server size. That is why this check must stay after the adw/adh
						// override.
						if(Constants.video_interstitia_full==0){
							w=ScreenUtil.getScreenWidth(context);
							h=ScreenUtil.getScreenHeight(context);
						}
						SDKLog.e("AdActivityContentWrapper"," "+w+" "+h+ " width "+dm.widthPixels+" "+dm.heightPixels+" ");
						return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
					}else if(ori == Configuration.ORIENTATION_PORTRAIT){
						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						float density = context.getResources().getDisplayMetrics().density; 
						int w = (int) (AdSize.getAdWidth(adSize) * density),h = (int) (AdSize.getAdHeight(adSize) * density);
						if (w > dm.widthPixels) {
							float as = Float.valueOf(dm.widthPixels-10)/Float.valueOf(AdSize.getAdWidth(adSize));
							w= dm.widthPixels-10;
							h = (int) (as*AdSize.getAdHeight(adSize));
						} 
						if(tmpEntity.adw>0 && tmpEntity.adh>0){
							w=tmpEntity.adw;
							h=tmpEntity.adh;
						}
						SDKLog.e("AdActivityContentWrapper"," "+w+" "+h);
						return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
					}					
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e("AdActivityContentWrapper",e.getMessage());
				}
				return super.getContentLayoutParams();
			}

			@Override
			public void done() {
			}
			
			@Override
			public void stopContent() {
				super.stopContent();
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdClose();
			}
			
		};	
		
		Bundle bundle = new Bundle();
		if (drawable_vide_topleft_logo != 0) {
			byte[] tmp = PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
			bundle.putByteArray("video_topleft_logo", tmp);
		}
		bundle.putInt("adw", tmpEntity.adw);
		bundle.putInt("adh", tmpEntity.adh);
		bundle.putInt("waitsec", tmpEntity.waitsec);
		bundle.putInt("noxy", tmpEntity.noxy);
		// Tells the activity it is full screen in the same landscape case where the layout used
		// the whole screen.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Constants.video_interstitia_full == 0) {
			bundle.putBoolean("video_interstitia_full", true);
		}
		InterstitialAdActivity.startActivity(activity, wrapper,bundle);
		showTrack();
		AdManager.trackShowAd();
		isLoaded = false;
		if (interstitialAdListener != null)
			interstitialAdListener.onInterstitialAdShow();
	}
	
	/**
	 * Replaces adWebClient.callback with one that starts the activity via startPushActivity from
	 * the page-finished event, so the ad appears only after its HTML loads. Unlike the other
	 * paths, it neither clears isLoaded nor calls onInterstitialAdShow or AdManager.trackShowAd.
	 * It needs adWebClient, so the instance must come from a constructor that creates one.
	 */
	public void showPushInterstitialAd(final Context context, AdEntity entity){
		try {
			String content = entity.html;
			frontWebView = new WZAdWebView(context);
			frontWebView.setAd(entity);
			adWebClient.callback = new WZAdWebViewCallback() {
				
				@Override
				public void onWebViewLoadFinish(WebView view) {
					// 开始显示界面
					AdActivityContentWrapper wrapper = new AdActivityContentWrapper() {
						
						@Override
						public View getContentView(Activity activity) {
							return frontWebView;
						}
						
						@Override
						public void done() {
							
						}
						
						@Override
						public void stopContent() {
							super.stopContent();
							if (interstitialAdListener != null)
								interstitialAdListener.onInterstitialAdClose();
						}
						
						@Override
						public ViewGroup.LayoutParams getContentLayoutParams() {
							try {
								// Names the outer instance's context explicitly because the
								// parameter named context shadows the field.
								int ori = InterstitialAd.this.context.getResources().getConfiguration().orientation;
								if(ori == Configuration.ORIENTATION_LANDSCAPE){
									DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density; 
									int w = dm.widthPixels,h = dm.heightPixels;
									int aw = dm.widthPixels,ah = dm.heightPixels;
									float as = 0;
									if (w >= h) {
										as = Float.valueOf(h-55)/Float.valueOf(AdSize.getAdWidth(adSize));
										w= h-55;
										h = (int) (as*AdSize.getAdHeight(adSize));
									} else {
										as = Float.valueOf(w-55)/Float.valueOf(AdSize.getAdWidth(adSize));
										h = (int) (as*AdSize.getAdHeight(adSize));
										w= w-55;
									}
									SDKLog.e("AdActivityContentWrapper"," "+w+" "+h+ " width "+dm.widthPixels+" "+dm.heightPixels+" ");
									return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
								}else if(ori == Configuration.ORIENTATION_PORTRAIT){
									DisplayMetrics dm = InterstitialAd.this.context.getResources().getDisplayMetrics();
									float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density; 
									int w = (int) (AdSize.getAdWidth(adSize) * density),h = (int) (AdSize.getAdHeight(adSize) * density);
									if (w > dm.widthPixels) {
										float as = Float.valueOf(dm.widthPixels-10)/Float.valueOf(AdSize.getAdWidth(adSize));
										w= dm.widthPixels-10;
										h = (int) (as*AdSize.getAdHeight(adSize));
									} 
									SDKLog.e("AdActivityContentWrapper"," "+w+" "+h);
									return new FrameLayout.LayoutParams(w,h, Gravity.CENTER);
								}						
							} catch (Exception e) {
								e.printStackTrace();
								SDKLog.e("AdActivityContentWrapper",e.getMessage());
							}
							return super.getContentLayoutParams();
						}
					};
					Bundle bundle = new Bundle();
					if (drawable_vide_topleft_logo != 0) {
						// Here context is the method parameter, not the field.
						byte[] tmp = PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo)));
						bundle.putByteArray("video_topleft_logo", tmp);
					}
					InterstitialAdActivity.startPushActivity(context, wrapper, bundle);
					showTrack();
				}
				
				@Override
				public void onWebViewClick(WebView view) {
					SDKLog.e("onWebViewClick", "222frontWebView-onWebViewClick");
					
				}
				
				@Override
				public void onPageStarted() {
				}
			};
			frontWebView.getSettings().setSupportZoom(false);
			frontWebView.setBackgroundColor(Color.TRANSPARENT);
			frontWebView.setWebViewClient(adWebClient);
			adWebClient.setAdEntity(entity);
			String htmlTmp = changeCloseTiem(closeTiem,content);
			htmlTmp = changeAdLogo(adLogo,htmlTmp);
			frontWebView.loadDataWithBaseURL("", htmlTmp, "text/html", "UTF-8", "");
			adEntity = entity;
		} catch (Throwable e) {
			if (interstitialAdListener != null)
				interstitialAdListener.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
		}
	}

	/**
	 * Handles only MSG_REQUES_AD tasks, and res 0 means an ad was returned. A valid ad resets the
	 * failure counter and time, saves the slot's noadnum and noadwait, and starts loading its
	 * HTML; adViewState stays Request_State until AdViewCallback fires. Every failure path returns
	 * to Default_State and, when ph exists, increments the failure counter with a timestamp.
	 */
	@Override
	public void onResult(Object outObject) {
		TaskEntity taskEntity = ((TaskEntity)outObject);
		if(taskEntity.taskId == Constants.MSG_REQUES_AD){
			AdEntity tmpEntity = (AdEntity)taskEntity.outObject;
			if(tmpEntity.res == 0){
				// 判断服务端返回的广告是否符合规则
				boolean isValidAd = RuleManage.getInstance().isValid(context, tmpEntity.denypkg, tmpEntity.havepkg, tmpEntity.ruleurl);
				if(isValidAd){
					if (ph != null) {
						ph.saveIcont(0);
						ph.saveItime("");
						ph.savaNoadnum(uniplaySlotid, tmpEntity.noadnum);
						ph.savaNoadwait(uniplaySlotid, tmpEntity.noadwait);
					}
					String content = tmpEntity.html;
					frontWebView = new WZAdWebView(context);
					frontWebView.setAd(tmpEntity);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(Color.TRANSPARENT);
					
					// Reinstalls AdViewCallback in case showPushInterstitialAd replaced it, so
					// this load ends by marking the ad ready.
					adWebClient.callback = new AdViewCallback();
					frontWebView.setWebViewClient(adWebClient);
					frontWebView.setInterstitialAdListener(interstitialAdListener);
					adWebClient.setAdEntity(tmpEntity);
					frontWebView.setWebClick(adWebClient.callback);
					String htmlTmp = changeCloseTiem(closeTiem,content);
					htmlTmp = changeAdLogo(adLogo,htmlTmp);
					frontWebView.loadDataWithBaseURL("", htmlTmp, "text/html", "UTF-8", "");
					adEntity = tmpEntity;
					AdManager.trackFetchedAd();
				}else{
					adViewState = Default_State;
					if(interstitialAdListener!=null){
						interstitialAdListener.onInterstitialAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					if (ph != null) {
						ph.saveIcont(ph.getIcont() + 1);
						ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
				}
			}else{
				adViewState = Default_State;
				if (interstitialAdListener != null) {
					// A non-empty server message maps to AD_NOT_FOUND; a null or empty one maps to
					// FOUND_AD_ERR.
					if(tmpEntity.msg!=null && !tmpEntity.msg.isEmpty()){
						interstitialAdListener
								.onInterstitialAdFailed(ErrorCode.AD_NOT_FOUND.getCode());	
					}else{
						interstitialAdListener
								.onInterstitialAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				if (ph != null) {
					ph.saveIcont(ph.getIcont() + 1);
					ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		}
		
	}

	/*content :html展示内容 
	 * int closeTiem广告关闭倒计时
	 * 返回替换后的html
	 * */
	@Override
	public String changeCloseTiem(int closeTiem,String content) {
		//未设置则不进行标签替换
		if(closeTiem!=-1 && closeTiem>0){
			// Only positive times are substituted. For example, closeTiem 5 turns every
			// {_CLOSE-TIME_} into "5", while 0 or -1 returns the content unchanged.
			if(content.contains("{_CLOSE-TIME_}")){
				SDKLog.e("info",this.getClass().getName()+"replaceHtmlTimeAndLogo-setCloseTiem:"+closeTiem);
				content = content.replace("{_CLOSE-TIME_}", closeTiem+"");
			}
		}
		return content;
	}

		/*content :html展示内容 
		 * String adLogo:广告logo
		 * */
	@Override
	public String changeAdLogo(String adLogo, String content) {
		//未设置则不进行标签替换
		if(!TextUtils.isEmpty(adLogo)){
			// A null or empty logo leaves the content unchanged; otherwise every placeholder is
			// replaced by the logo string as given.
			if(content.contains("{_AD-LOGO_}")){
				SDKLog.e("info",this.getClass().getName()+"replaceHtmlTimeAndLogo-AD_LOGO:"+adLogo);
				content = content.replace("{_AD-LOGO_}", adLogo);
			}
		}
		return content;
	}

	
	/**
	 * 设置广告关闭倒计时
	 * 未调用或赋值为-1时不替换{_CLOSE-TIME_}这个标签信息
	 * */
	public void setCloseTiem(int closeTiem){
		// Takes effect the next time HTML is built in onResult or a show overload, not on a page
		// that is already loaded.
		this.closeTiem = closeTiem;
	}

	/**
	 * 设置广告logo
	 * 未调用或赋值为空时不替换{_AD-LOGO_}这个标签信息
	 * */
	public void setAdLogo(String adLogo){
		// Like the close time, it applies only to HTML built after this call.
		this.adLogo = adLogo;
	}
	/**
	 * Resets the state and counts the failure only for ad requests; failures of impression tasks
	 * are just logged. Exceptions, such as a null error message, are caught and printed so they
	 * never reach HttpUtil.
	 */
	@Override
	public void onError(Object outObject) {
		try {
			SDKLog.e("InterstitialAd", "onError "+outObject.toString());
			TaskEntity taskEntity = (TaskEntity)outObject;
			if (taskEntity.taskId == Constants.MSG_REQUES_AD){
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdFailed(taskEntity.errorMsg.errorMessage);
				adViewState = Default_State;
				if (ph != null) {
					ph.saveIcont(ph.getIcont() + 1);
					ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}


	}
}
