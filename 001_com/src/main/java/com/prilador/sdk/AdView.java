/*
 * Shows ads in a ViewSwitcher holding two web views, fetches them from an ad server on a timer,
 * and flips between them with a random animation. sendADRequest queues the request through
 * HttpUtil. The answer comes back in onResult, which checks package rules, saves counters in
 * preferences and posts MSG_SHOW_AD to mHandler. The handler loads the HTML into frontWebView for
 * the first ad and into backWebView after that; when the page finishes, AdWebClient calls
 * onLoadAdFinish, which shows the new view, and the end of the out-animation swaps the two
 * references. MSG_REQUES_AD drives the refresh loop, which runs only while requestInterval is not
 * -1 and is started on attach and cancelled on detach.
 */
package com.prilador.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.prilador.sdk.animation.SwitchAnime;
import com.prilador.sdk.animation.SwitchAnimeFactory;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 展示广告 view
 * 
 */
public class AdView extends FrameLayout implements TaskEntity.OnResultListener {
	/**
	 * Holds at most two children, frontWebView and then backWebView, which onLoadAdFinish adds one
	 * at a time.
	 */
	protected ViewSwitcher viewSwitcher;
	protected Context context;
	protected AdBannerListener adListener;
	/**
	 * 是否已附加到窗口
	 */
	private volatile boolean isOnScreen = false;
	/**
	 * The web view on show, or the first one created; switchAdView swaps it with backWebView after
	 * each switch animation ends.
	 */
	protected WZAdWebView frontWebView;
	/**
	 * Takes the next ad's HTML while frontWebView stays visible; it is created on the second
	 * MSG_SHOW_AD and reused after that.
	 */
	protected WZAdWebView backWebView;
	/**
	 * Shared by both web views; setAdEntity is called before each load, so click handling uses the
	 * latest ad.
	 */
	AdWebClient webClient;
	protected int adSize;
	private int animeType;
	/**
	 * Type of the animation last installed; generateSwitchAnime rebuilds the animations only when
	 * a new random type differs from it.
	 */
	private int lastAnimeType;
	/**
	 * Self reference used by the inner handler and callback classes.
	 */
	AdView adView;

	/** appid **/
	private String uniplayAppid;

	/** 广告位id **/
	private String uniplaySlotid = "banner";

	/** 两次请求间隔时间 **/
	int requestInterval = 0;
	private PreferencesHelper ph;
	
	/**
	 * Passed with each ad's HTML to RuleManage.changeCloseTiem before loading.
	 */
	int closeTiem = -1;// 默认不控制

	/**
	 * LOGO 图标
	 */
	String adLogo;
	/**
	 * Creates a new AdView with the given banner size.
	 * 
	 * @param context
	 *            The Context the view is running in.
	 * @param adSize
	 *            One of the banner sizes supported by com.prilador.sdk.AdSize.
	 * @param appid
	 *            A string representing the appid.
	 */
	public AdView(Context context, int adSize, String appid) {
		super(context);
		this.context = context;
		this.uniplayAppid = appid;
		adView = this;
		this.adSize = adSize;
		// initAdView needs uniplayAppid already set, because it calls replace on it.
		initAdView(context);

	}

	public AdView(Context context, String appid) {
		super(context);
		this.context = context;
		this.uniplayAppid = appid;
		adView = this;
		// Size_NA makes initAdView pick AdSize.getFixAdBanner() instead.
		adSize = AdSize.Size_NA;
		initAdView(context);
	}


	/**
	 * 从布局 XML 属性创建
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adSize = AdSize.Size_NA;

		// Both attributes are read from the app's own package namespace; the uniplayAppid
		// attribute must be present, since getAttributeValue gives null otherwise and initAdView
		// calls replace on it.
		adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adSize",
				AdSize.Size_NA);
		this.uniplayAppid = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(),
				"uniplayAppid");
		adView = this;
		initAdView(context);
	}

	public void setAdListener(AdBannerListener adListener) {
		this.adListener = adListener;
	}

	public int getAnimeType() {
		return animeType;
	}

	public void setAnimeType(int animeType) {
		this.animeType = animeType;
	}

	private void initAdView(Context context) {
		try {
			// Seconds between refreshes, from the banner configuration; a missing or non-Integer
			// value throws, the exception is swallowed and the value stays 0.
			requestInterval = (Integer)ConfigureModule.getConfigureData("banner", "intervaltime");
		} catch (Exception e) {
		}
		ph = PreferencesHelper.getInstance(context);
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		this.setAnimationCacheEnabled(true);
		isOnScreen = false;
		this.setFocusable(true);
		this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.setClickable(true);
		animeType = 1;
		lastAnimeType = 1;
		// Removes spaces and lowercases the appid before it is used for sign-in and for every
		// request.
		uniplayAppid = uniplayAppid.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, uniplayAppid);
		UniplayAdAPI.getInstance().signIn(context, uniplayAppid, uniplaySlotid);
		webClient = new AdWebClient(context);
		webClient.callback = new AdViewCallback();
		if (adSize == AdSize.Size_NA) {
			adSize = AdSize.getFixAdBanner();
		}
		viewSwitcher = new ViewSwitcher(context);
		// Sizes the switcher to the ad size and centres it; onResult may replace these params when
		// side margins are set.
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize),
				Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
		viewSwitcher.setLayoutParams(rl);
		addView(viewSwitcher);

	}

	/**
	 * 设置关闭时长（单位秒），无限制默认-1
	 * 
	 * @param closeTiem
	 */
	public void setCloseTiem(int closeTiem) {
		this.closeTiem = closeTiem;
	}
	/**
	 * 设置LOGO图标
	 * 
	 * @param adLogo
	 */
	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}

	/**
	 * 设置大关闭按钮尺寸
	 * 
	 */
	public void setCLoseBtnBig() {
		// Changes a static constant, so every AdView and any other reader of
		// Constants.CLOSE_BUTTON sees the new size.
		Constants.CLOSE_BUTTON = 38;
	}
	
	/**
	 * Side gap in dp; onResult converts it to pixels and applies it only when it is greater than
	 * 0.
	 */
	private int sideMarginSize;
	
	/**
	 *  两端设置空白部分
	 * @param sideMargin
	 */
	public void sideMargin(int sideMargin){
		this.sideMarginSize = sideMargin;
	}
	/**
	 * 发送广告请求
	 * 
	 */
	protected void sendADRequest() {
		// Requests only while attached and VISIBLE; otherwise the listener gets an error string.
		if (isOnScreen && getVisibility() == VISIBLE) {
			try {
				// A missing adswitch value makes unboxing throw, and the catch below absorbs it,
				// so no request is sent.
				Boolean bswitch = (Boolean)ConfigureModule.getConfigureData("banner", "adswitch");
				if(bswitch){
					 // When RuleManage.isSend refuses the banner slot, the listener gets
					 // NOT_SEND_REQUEST_ONEHOUS_LIMIT and nothing is queued.
					 if (ph != null && (!RuleManage.getInstance().isSend(context,"banner"))) {
						if (adListener != null) {
							adListener.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
						}
						return;
					}
					 SDKLog.e("mHandler", "请求广告");
					JSONObject params = new JSONObject();
					params.put("appid", uniplayAppid);
					params.put("slotid", uniplaySlotid);
					params.put("vsdk", Constants.V_SDK);
					// These four sizes are requested as poster ads and all others as banners.
					if (adSize == AdSize.Size_300X250 || adSize == AdSize.Size_300X300 || adSize == AdSize.Size_600X500
							|| adSize == AdSize.Size_600X600) {
						params.put("adt", Constants.AD_TYPE_POSTER);
					} else {
						params.put("adt", Constants.AD_TYPE_BANNER);
					}

					params.put("adw", AdSize.getAdWidth(adSize));
					params.put("adh", AdSize.getAdHeight(adSize));
					params.put("chn", ConfigureModule.getConfigureData("", "c").toString());
					 // 横竖屏状态   1:横屏 2:竖屏
			        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			        	params.put("dso", 1);
			        }else {
			        	params.put("dso", 2);
			        }
					// These static objects must be filled in beforehand; JSONObject.put with a
					// null value leaves the key out, so an uninitialised AppInfo.app is simply
					// missing.
					params.put("device", DeviceInfo.device);
					params.put("app", AppInfo.app);
					params.put("geo", GeoInfo.loc);
					SDKLog.e("Request", params.toString());
					StringEntity entityJson = new StringEntity(params.toString(), "utf-8");
					// Queued at the head of HttpUtil's queue with task id MSG_REQUES_AD and
					// AdParser, so onResult or onError here receives the outcome.
					HttpUtil.AddTaskToQueueHead("https://api.adservice.example/phone/get.php", entityJson, Constants.MSG_REQUES_AD, new AdParser(), this);
					AdManager.trackRequestAd();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// BannerView不可见
			if (adListener != null)
				adListener.onAdError("This AdView is invisible");
		}
	}

	private void generateSwitchAnime() {
		// If the random type equals the last one, the animations already installed are kept.
		int randomAnimeType = SwitchAnimeFactory.randomAnimeType();
		if (lastAnimeType != randomAnimeType) {
			lastAnimeType = randomAnimeType;
			SwitchAnime animation = SwitchAnimeFactory.getSwitchAnimation(randomAnimeType);
			viewSwitcher.setInAnimation(animation.getSwichInAnime(adSize));
			Animation outAnime = animation.getSwitchOutAnime(adSize);
			// switchAdView runs at the end of the out-animation, so the front and back references
			// flip only after the old view has animated away.
			outAnime.setAnimationListener(new SwicthAnimeListener());
			viewSwitcher.setOutAnimation(outAnime);
		}
	}

	/**
	 * 广告页面加载完成后切换显示
	 * 
	 */

	private void onLoadAdFinish() {
		
		generateSwitchAnime();
		SDKLog.e("doll", "viewSwitcher.getChildCount() " + viewSwitcher.getChildCount());
		try {
			// Example sequence: the first ad finds 0 children and adds frontWebView; the second
			// finds 1, detaches the front view's client, adds backWebView and displays it; later
			// ads find 2 and display whichever child is now backWebView, because switchAdView
			// swapped the references after the last animation.
			switch (viewSwitcher.getChildCount()) {
			case 0:
				viewSwitcher.addView(frontWebView);
				break;
			case 1:
				frontWebView.setWebViewClient(null);
				viewSwitcher.addView(backWebView);
				viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				break;
			default:
				frontWebView.setWebViewClient(null);
				viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				break;
			}
			// Counted as a show only if nothing above threw.
			AdManager.trackShowAd();
		} catch (Exception e) {

		}
	}

	/**
	 * Only the end callback acts: it completes the reference swap after each switch.
	 */
	private class SwicthAnimeListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switchAdView();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	/**
	 * The old front view becomes backWebView and is cleared, ready for the next MSG_SHOW_AD to
	 * load into it. Nothing happens until a second web view exists.
	 */
	private void switchAdView() {
		if (backWebView != null) {
			WZAdWebView tmp = frontWebView;
			frontWebView = backWebView;
			backWebView = tmp;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}
	/**
	 * Stores the impression list in the static Constants.imp_send and queues one MSG_TRACK request
	 * per URL; a null list throws inside the try and is only logged.
	 */
	final void sendShowTrack(ArrayList<String> imp_send) {
		Constants.imp_send = imp_send;
		SDKLog.e("info", "AdView--显示上报--");
		try {
			for (String url : imp_send) {
				HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), this);
				SDKLog.e("info", "sendShowTrack--显示上报--:" + url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SDKLog.e("info", "AdView--显示上报出错--:" + e.getMessage());
		}

	}

	@Override
	@SuppressLint("WrongConstant")
	protected void onAttachedToWindow() {
		SDKLog.e("onAttachedToWindow", "onAttachedToWindow " + getVisibility());
		isOnScreen = true;
		// Either schedules the first refresh after requestInterval seconds or, for 0 or -1, turns
		// the loop off by storing -1.
		this.setRefreshInterval(requestInterval);
		// Checked after setRefreshInterval has turned 0 into -1, so a zero interval also skips
		// this immediate request.
		if (requestInterval != -1) {
			sendADRequest();
		}
		super.onAttachedToWindow();
	}

	@Override
	@SuppressLint("WrongConstant")
	protected void onDetachedFromWindow() {
		SDKLog.e("onDetachedFromWindow", "onDetachedFromWindow" + getVisibility());
		isOnScreen = false;
		// Cancels the pending refresh so a detached view stops requesting.
		mHandler.removeMessages(Constants.MSG_REQUES_AD);
		super.onDetachedFromWindow();
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}
	/**
	 * 设置自动刷新广告的间隔，单位为秒，-1 或 0 表示停止刷新
	 * 
	 * @param requestInterval
	 *            刷新间隔
	 */
	public void setRefreshInterval(int requestInterval) {
		SDKLog.e("setRefreshInterval", requestInterval + " setRefreshInterval");
		// Example: 30 replaces any pending MSG_REQUES_AD with one due in 30,000 ms; 0 or -1 stores
		// -1 and cancels it. Other negative values pass this check unchanged.
		if (requestInterval != -1 && requestInterval != 0) {
			this.requestInterval = requestInterval;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
			mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, this.requestInterval * 1000);
		} else {
			this.requestInterval = -1;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
		}
	}
	/**
	 * True when no part of the view is visible, or when the visible rectangle is narrower or
	 * shorter than the measured size, meaning the view is clipped by its parents or the screen.
	 */
	protected boolean isCover() {
		Rect rect = new Rect();
		boolean ret = false;
		ret = getGlobalVisibleRect(rect);
		if (!ret || rect.width() < getMeasuredWidth() || rect.height() < getMeasuredHeight()) {
			return true;
		}
		if (!ret)
			return true;
		else
			return false;
	}

	/**
	 * A finished page triggers the ad switch; a page start sends an immediate MSG_REQUES_AD, which
	 * leads to a new request if the interval is on and the view has window focus.
	 */
	private class AdViewCallback implements WZAdWebViewCallback {

		@Override
		public void onWebViewLoadFinish(WebView webView) {
			adView.onLoadAdFinish();
		}

		@Override
		public void onWebViewClick(WebView webView) {
		}

		@Override
		public void onPageStarted() {
			mHandler.sendEmptyMessage(Constants.MSG_REQUES_AD);
		}

	}
	/**
	 * The no-argument Handler uses the Looper of the thread that constructs the view, so all web
	 * view work below runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_REQUES_AD:
				// Each refresh reschedules itself every requestInterval seconds; a request goes
				// out only while the view has window focus, but the timer keeps running without
				// it.
				if (requestInterval != -1) {
					if (adView.hasWindowFocus()) {
						sendADRequest();
					}
					mHandler.removeMessages(Constants.MSG_REQUES_AD);
					mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, requestInterval * 1000);
				}
				break;
			case Constants.MSG_SHOW_AD:
				AdEntity adEntity = (AdEntity) msg.obj;
				String html = adEntity.html;
				// The HTML is rewritten twice before loading: first the close time, then the logo.
				String htmlWithCloseTime =  RuleManage.getInstance().changeCloseTiem(closeTiem,html);
				String htmlWithLogo =  RuleManage.getInstance().changeAdLogo(adLogo,htmlWithCloseTime);
				// The first ad goes into a new white frontWebView; later ads load into
				// backWebView, which is transparent and reused.
				if (frontWebView == null) {
					frontWebView = new WZAdWebView(context);
					frontWebView.setAd(adEntity);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(Color.WHITE);
					frontWebView.setWebViewClient(webClient);
					webClient.setAdEntity(adEntity);
					frontWebView.loadDataWithBaseURL("", htmlWithLogo, "text/html", "UTF-8", "");	
					
					if (adListener != null) {
						frontWebView.setBannerListener(adListener);
						adListener.onAdShow(AdView.this);
					}
				} else {
					if (backWebView == null) {
						backWebView = new WZAdWebView(context);
						backWebView.setBackgroundColor(Color.TRANSPARENT);
						backWebView.getSettings().setSupportZoom(false);
					}
					backWebView.setWebViewClient(webClient);
					webClient.setAdEntity(adEntity);
					backWebView.setAd(adEntity);
					backWebView.loadDataWithBaseURL("", htmlWithLogo, "text/html", "UTF-8", "");
					
					if (adListener != null) {
						backWebView.setBannerListener(adListener);
						adListener.onAdShow(AdView.this);
					}
				}
				// Impressions are reported when loading starts, before the switch animation.
				sendShowTrack(adEntity.imp);
				break;
			}
		}
	};

	@Override
	public void onResult(Object obj) {

		TaskEntity task = (TaskEntity) obj;
		// Only the ad-request task is handled. A res of 0 takes the show path; any other value is
		// treated as no ad.
		if (task.taskId == Constants.MSG_REQUES_AD) {
			AdEntity adEntity = (AdEntity) task.outObject;
			if (adEntity.res == 0) {
				// When the package rules pass, the failure count and time are reset and the
				// server's noadnum and noadwait are stored for this slot.
				if(RuleManage.getInstance().isValid(context, adEntity.denypkg, adEntity.havepkg, adEntity.ruleurl)){
					if (ph != null) {
						ph.saveBcont(0);
						ph.saveBtime("");
						ph.savaNoadnum(uniplaySlotid, adEntity.noadnum);
						ph.savaNoadwait(uniplaySlotid, adEntity.noadwait);
					}
					
					try {
						// Example: adw 640 and adh 100 give a ratio of 6.4; a 360 px view with no
						// padding gives width 360, height (int)(360/6.4)=56, and width back to
						// (int)(6.4*56)=358. New layout params are set only when sideMarginSize is
						// above 0.
						if (adSize == AdSize.Size_NA && adEntity.adw > 0 && adEntity.adh > 0 && adEntity.adw > adEntity.adh) {
							// 计算宽高比
							DecimalFormat df = new DecimalFormat("0.00");
							double radio = (double) adEntity.adw * 1.0 / adEntity.adh;
							// 修改宽高比 调整两端留空尺寸
							SDKLog.e(getClass().getName(), "宽高比:" + radio);
							int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMarginSize, context.getResources().getDisplayMetrics());
							int width = this.getWidth() - padding * 2;
							SDKLog.e(getClass().getName(), "-----宽:" + this.getWidth());
							int height = (int) ((float) width / radio);
							width = (int) (radio * height);
							SDKLog.e(getClass().getName(), "实际展示的高:" + height + "宽:" + width);
							if (sideMarginSize > 0) {
								FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(width, height, Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
								rl.setMargins(padding, 0, padding, 0);
								viewSwitcher.setLayoutParams(rl);
							}
						}
					} catch (Exception e) {
					}
					// Posted to the handler instead of loaded here, so web view work runs on the
					// handler's thread.
					mHandler.sendMessage(ActionMessage.obtain(Constants.MSG_SHOW_AD, adEntity));
					AdManager.trackFetchedAd();
				}else{
					// Rule failures and no-ad answers both add one to the stored failure count
					// with a timestamp, then setRefreshInterval restarts the timer from now.
					if(adListener!=null)
						adListener.onAdError(ErrorCode.PKG_RULE_LIMIT.getCode());
					if (ph != null) {
						ph.saveBcont(ph.getBcont() + 1);
						ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
					this.setRefreshInterval(requestInterval);
				}
			} else {
				if (adListener != null) {
					// A non-empty server message maps to AD_NOT_FOUND; otherwise FOUND_AD_ERR.
					if ((adEntity.msg != null) && (!adEntity.msg.isEmpty()))
						adListener.onAdError(ErrorCode.AD_NOT_FOUND.getCode());
					else
						adListener.onAdError(ErrorCode.FOUND_AD_ERR.getCode());
				}

				if (ph != null) {
					ph.saveBcont(ph.getBcont() + 1);
					ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
				this.setRefreshInterval(requestInterval);
			}
		}
	}

	@Override
	public void onError(Object obj) {
		// For a failed ad request, reports the task's error message, restarts the timer and adds
		// one to the failure count; any Throwable is caught and printed.
		try {
			TaskEntity task = (TaskEntity) obj;
			if (task.taskId == Constants.MSG_REQUES_AD) {
				if (adListener != null)
					adListener.onAdError(task.errorMsg.errorMessage);
				this.setRefreshInterval(requestInterval);
				if (ph != null) {
					ph.saveBcont(ph.getBcont() + 1);
					ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


}
