/*
 * Loads and plays one video ad from a singleton that the whole process shares. loadVideoAd checks
 * a send rule, posts a JSON request and marks the instance as requesting. onResult or onError then
 * takes one of three paths: it reports a failure and updates a stored failure count and timestamp,
 * stores an HTML-only ad as ready, or queues a download of the video on a one-thread pool. The
 * download's outcome reaches the listener through mHandler. playVideoAd starts
 * InterstitialAdActivity with the ad's fields for a video ad, or shows an InterstitialAd for an
 * HTML ad, then clears the ad and the ready flag. init must run first, because it sets the
 * context, the preferences and the thread pool.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.imp.OnVideoLPGListener;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.DownLoadUtil;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 视频广告类
 * 
 * @function 负责视频广告加载与展示
 */
public class VideoAd implements InterstitialAdListener,TaskEntity.OnResultListener{
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static volatile VideoAd instance = null;
	private Context context;
	VideoAdListener videoAdListener;
	private PreferencesHelper ph;
	private OnVideoLPGListener onVideoLPGListener;
	/**
	 * Has a single worker thread, so video downloads run one at a time in the order they were
	 * queued.
	 */
	private ThreadPoolExecutor mThreadPool;
	/**
	 * View请求状态
	 */
	static final int Default_State = 0;
	static final int Request_State = 1;
	/**
	 * Holds Request_State from the start of a request until an error, a failed or HTML-only
	 * result, or the download outcome resets it to Default_State. While it is set, loadVideoAd and
	 * playVideoAd both return without doing anything or calling the listener.
	 */
	protected int adViewState;
	/**
	 * 广告数据
	 */
	AdEntity ad;
	
	/**
	 * 视频状态
	 */
	static volatile boolean isVideoReady = false;
	
	/**
	 * 视频自定义左上角logo
	 */
	private int video_topleft_logo = 0;
	
	/**
	 * 视频可关闭时间
	 */
	private int closeTiem = -1;
	
	private VideoAd() {}
	
	/**
	 * A nonzero drawable resource id makes playVideoAd turn that drawable into bytes for the
	 * activity; 0 means no custom logo is sent.
	 */
	public void setTopLeftLogo(int id){
		video_topleft_logo = id;
	}
	
	/**
	 * Passed to the activity as closeTiem; it stays -1 if it is never set.
	 */
	public void setCloseTiem(int time){
		closeTiem = time;
	}
	
	/**
	 * 自定义广告logo
	 */
	private String adLogo;
	public void setAdLogo(String logo) {
		this.adLogo = logo;
	}
	
	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}
	
	public void setVideoAdListener(VideoAdListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}

	/**
	 * 单例模式-初始化
	 */
	public static synchronized VideoAd getInstance() {
		// The check is repeated inside a method that is already synchronized on the class, and
		// either lock alone keeps a single instance.
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new VideoAd();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化视频广告sdk
	 */
	public VideoAd init(Context context, String uniplayAppid, VideoAdListener videoAdListener) {
		init(context, uniplayAppid);
		setVideoAdListener(videoAdListener);
		return instance;
	}

	private VideoAd init(Context context, String uniplayAppid) {
		this.context = context;
		// Spaces are removed and the id is lowercased for requests, but AdManager and signIn below
		// receive the raw parameter, which shadows this field. A null id throws
		// NullPointerException here.
		this.uniplayAppid = uniplayAppid.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(this.context);
		AdManager.getInstance().initAdManager(this.context, uniplayAppid);
		UniplayAdAPI.getInstance().signIn(this.context, uniplayAppid, uniplaySlotid);
		// 初始化视频下载线程池
		if (mThreadPool == null) {
			// Created only on the first init, so later init calls reuse the same pool and its
			// queue.
			mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		}
		ph = PreferencesHelper.getInstance(context);
		
		return this;
	}
	
	/**
	 * 设置广告点击监听器
	 */
	public VideoAd setOnLPGClickListener(OnVideoLPGListener onVideoLPGListener) {
		this.onVideoLPGListener = onVideoLPGListener;
		return this;
	}
	
	/**
	 * 广告点击监听器
	 */
	public OnVideoLPGListener getOnVideoLPGListener(){
		return onVideoLPGListener;
	}
	
	private String uniplayAppid;
	private String uniplaySlotid = "video";
	/**
	 * 拉取视频广告数据
	 */
	public void loadVideoAd() {
		// A request or download is already running, so this second call is dropped silently.
		if(adViewState==Request_State){
			return;
		}
		// When RuleManage refuses this slot, the listener gets NOT_SEND_REQUEST_ONEHOUS_LIMIT and
		// the state stays Default_State.
		boolean isSend = RuleManage.getInstance().isSend(context, uniplaySlotid);
		if(!isSend){
			if(videoAdListener!=null){
				videoAdListener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
			}
			SDKLog.e(getClass().getName(), "----7"+"isSend:");
			return;
		}
		try {
			// Set before the request is built so that a repeated call is ignored; the catch resets
			// it if building or queuing throws.
			adViewState = Request_State;
			SDKLog.e("mHandler", "请求广告");
			JSONObject requestJo = new JSONObject();
			requestJo.put("appid", uniplayAppid);
			requestJo.put("slotid", uniplaySlotid);
			requestJo.put("vsdk", Constants.V_SDK);
			requestJo.put("adt", Constants.AD_TYPE_VIDEO);
			requestJo.put("adw", 0);
			requestJo.put("adh", 0);
			// 联网参数
			requestJo.put("chn", ConfigureModule.getConfigureData("", "c").toString());
			// 方向
			Configuration mConfiguration = context.getResources().getConfiguration();
			// dso is 1 for landscape and 2 for any other orientation.
			if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				requestJo.put("dso", 1);
				
			}else { //竖屏
				requestJo.put("dso", 2);
			}
			// 设备信息
			requestJo.put("device", DeviceInfo.device);
			// app信息
			requestJo.put("app", AppInfo.app);
			// 地理位置
			requestJo.put("geo", GeoInfo.loc);
			
			SDKLog.e("Request", requestJo.toString());
			StringEntity request;
			request = new StringEntity(requestJo.toString(), "utf-8");
			// Queued at the head of HttpUtil's queue. The parsed AdEntity comes back through
			// onResult with task id MSG_REQUES_AD, and failures come back through onError.
			HttpUtil.AddTaskToQueueHead("https://api.videoads.example/phone/video.php", request, Constants.MSG_REQUES_AD, new AdParser(), this);
			// 请求广告追踪
			AdManager.trackRequestAd();
		} catch (Exception e) {
			if(videoAdListener!=null){
				videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			adViewState = Default_State;
		}
	}
	
	public boolean isVideoReady() {
		return isVideoReady;
	}

	static final int ADS_READY = 0x105;
	static final int ADS_CACHE_ERROR = 0x106;
	public void setCLoseBtnBig(){
		// Writes a shared static field, so every later reader of CLOSE_BUTTON sees 38, not only
		// this ad.
		Constants.CLOSE_BUTTON = 38;
	}
	public void playVideoAd() {
		try{
			if(adViewState==Request_State){
				return;
			}
			// isVideoReady is set by a successful download or by an HTML-only ad reported ready,
			// so a call made before loading finishes fails here.
			if(!isVideoReady) {
				if(videoAdListener!=null){
					videoAdListener.onVideoAdFailed("请重新拉取素材.");
				}
				return;
			}
			// When context or ad is null, nothing is shown and no callback fires, but the ready
			// flag is still cleared below.
			if(context!=null && ad!=null){
				if(!TextUtils.isEmpty(ad.vurl)){
					Intent intent = new Intent(context, InterstitialAdActivity.class);
					intent.putExtra("vhtml", ad.vhtml);
					intent.putExtra("vurl", ad.vurl);
					intent.putExtra("lurl", ad.lurl);
					intent.putExtra("lpg", ad.lpg);
					intent.putExtra("lpgclose", ad.lpgclose);
					// Urls from click are merged into lpgclick and duplicates are dropped through
					// a HashSet, which does not keep order; for example, [a,b] plus [b,c] gives
					// three urls in some order.
					if(ad.lpgclick!=null && ad.click!=null){
						ad.lpgclick.addAll(ad.click);
						SDKLog.e("info", "click去重前长度"+ad.lpgclick.size());
						ad.lpgclick = new ArrayList<String>(new HashSet<String>(ad.lpgclick));
						SDKLog.e("info", "click去重后长度"+ad.lpgclick.size());
					}
					intent.putExtra("lpgclick", ad.lpgclick);
					intent.putExtra("vs", ad.vs);
					intent.putExtra("vc", ad.vc);
					intent.putExtra("vi", ad.vi);
					intent.putExtra("keep", ad.keep);
					intent.putExtra("imp", ad.imp);
					intent.putExtra("pkg", ad.pkg);
					intent.putExtra("cname", ad.cname);
					
					intent.putExtra("downsucc ", ad.downsucc);
					intent.putExtra("installsucc", ad.installsucc);
					intent.putExtra("appactive", ad.appactive);
					
					intent.putExtra("md5", ad.md5);
					intent.putExtra("sin", ad.sin);
					intent.putExtra("rpt", ad.rpt);
					intent.putExtra("appname", ad.appname);
					intent.putExtra("appicon", ad.appicon);
					intent.putExtra(ParserTags.clktype, ad.clktype);
					if(!ad.pt.isEmpty()){
						intent.putExtra("pt", ad.pt);
					}
					intent.putExtra("lpic", ad.lpic);
					intent.putExtra("hidelogo", ad.hidelogo);
					intent.putExtra("istouch", ad.istouch);
					// An activity started from a context that is not an Activity needs NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					if(video_topleft_logo!=0){
						intent.putExtra("video_topleft_logo", PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(video_topleft_logo))));
					}
					intent.putExtra("adLogo", adLogo);
					
					intent.putExtra("closeTiem", closeTiem);
					
					intent.putExtra("playgame", ad.isplaygame);
					intent.putExtra(ParserTags.words, ad.words);
					intent.putExtra(ParserTags.ad_deeplink, ad.dplink);
					
					intent.putExtra(ParserTags.issuona, ad.issuona);
					intent.putExtra(ParserTags.ismute, ad.ismute);
					
					intent.putExtra("isbtn", ad.isbtn);
					intent.putExtra("btnid", ad.btnid);
					intent.putExtra("logoid", ad.logoid);
					intent.putExtra("btnsz", ad.btnsz);
					intent.putExtra("dtimes", ad.dtimes);
					intent.putExtra("hidedtip", ad.hidedtip);
					intent.putExtra("noxy", ad.noxy);
					
					context.startActivity(intent);
					// Clearing the ad means a loaded ad plays at most once, so another loadVideoAd
					// call is needed for the next one.
					ad = null;
				}else if(!TextUtils.isEmpty(ad.html)) {
					// An HTML ad with no wait time gets 15 seconds. The context must be an
					// Activity, otherwise the cast throws and the catch reports
					// PARAMETER_ERR_LIMIT.
					if(ad.waitsec==0) {
						ad.waitsec = 15;
					}
					new InterstitialAd(context, this).showInterstitialAd((Activity)context, ad);
					ad = null;
				}else {
					if(videoAdListener!=null){
						videoAdListener.onVideoAdFailed("暂无相关素材");
					}
				}
			}
			// Cleared on every path past the guards, including the branch with no material to
			// show.
			isVideoReady = false;
		}catch (Exception e) {
			if(videoAdListener!=null){
				videoAdListener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			isVideoReady = false;
		}
	}
	
	@Override
	public void onResult(Object task) {
		// Only MSG_REQUES_AD results are handled; any other task id falls through the switch with
		// no effect.
		TaskEntity taskEntity = (TaskEntity) task;
		switch (taskEntity.taskId) {
		case Constants.MSG_REQUES_AD:
			AdEntity ade = (AdEntity) taskEntity.outObject;
			
			// res 0 means the server sent an ad. Any other value is a failure, reported as
			// AD_NOT_FOUND when a message came back and as FOUND_AD_ERR when it did not.
			if(ade.res==0){
				// 规则验证
				if(!RuleManage.getInstance().isValid(context, ade.denypkg, ade.havepkg, ade.ruleurl)){
					if(videoAdListener!=null){
						videoAdListener.onVideoAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					adViewState = Default_State;
					// 请求失败计数
					if(ph!=null){
						ph.saveVcont(ph.getVcont()+1);
						ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
					return;
				}
				ad = ade;
				// Without a video url, the ad is ready only if it has html and a listener is set;
				// in every other case it counts as a failure. In both cases nothing is downloaded,
				// so the state returns to Default_State at once.
				if(TextUtils.isEmpty(ad.vurl)){
					if(!TextUtils.isEmpty(ade.html) && videoAdListener != null){
						isVideoReady = true;
						videoAdListener.onVideoAdReady();
						if(ph != null) {
							ph.saveVcont(0);
							ph.saveVtime("");
							ph.savaNoadnum(uniplaySlotid, ade.noadnum);
							ph.savaNoadwait(uniplaySlotid, ade.noadwait);
						}
					}else{
						if(videoAdListener!=null){
							videoAdListener.onVideoAdFailed(ade.msg);
						}
						// 请求失败计数
						if(ph!=null){
							ph.saveVcont(ph.getVcont()+1);
							ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
						}
					}
					adViewState = Default_State;
				}else{
					// 请求成功, 重置失败计数
					if(ph!=null){
						// A usable ad resets the failure count and stores the server's noadnum and
						// noadwait for this slot.
						ph.saveVcont(0);
						ph.saveVtime("");
						ph.savaNoadnum(uniplaySlotid, ade.noadnum);
						ph.savaNoadwait(uniplaySlotid, ade.noadwait);
					}
					// The state stays Request_State until mHandler receives the download outcome.
					loadVideo();
					// 获取到广告追踪
					AdManager.trackFetchedAd();
				}
			}else{
				if(videoAdListener!=null){
					if(ade.msg!=null && !ade.msg.isEmpty()){
						videoAdListener.onVideoAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
					}else{
						videoAdListener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				adViewState = Default_State;
				// 请求失败计数
				if(ph!=null){
					ph.saveVcont(ph.getVcont()+1);
					ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
			break;
		}
	}

	private void loadVideo() {
		// Skips queuing if the runnable is already waiting, so repeated results do not pile up
		// downloads. A running task is no longer in the queue, so one more can still queue behind
		// it.
		if (!mThreadPool.getQueue().contains(loadVideo)) {
			mThreadPool.execute(loadVideo);
		}
	}
	
	private Runnable loadVideo = new Runnable() {
		@Override
		public void run() {
			try {
				// The MD5 of the url is the cache key. downloadAd, which is given the expected
				// vmd5, decides readiness, and any exception counts as a cache error.
				String keyUrl = MD5.getMD5(ad.vurl);
				isVideoReady = DownLoadUtil.downloadAd(keyUrl, ad.vmd5, ad.vurl);
				if(isVideoReady) {
					// Sending the outcome through mHandler makes the listener callbacks run on the
					// thread whose looper created mHandler, not on the pool thread.
					mHandler.sendEmptyMessage(ADS_READY);
				}else {
					mHandler.sendEmptyMessage(ADS_CACHE_ERROR);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(ADS_CACHE_ERROR);
			}
		}
	};
	
	@Override
	public void onError(Object task) {
		// Any throwable here is only printed, including one from the listener or from a missing
		// errorMsg.
		try {
			TaskEntity taskEntity = (TaskEntity) task;
			switch (taskEntity.taskId) {
			case Constants.MSG_REQUES_AD:
				adViewState = Default_State;
				if(videoAdListener!=null){
					videoAdListener.onVideoAdFailed(taskEntity.errorMsg.errorMessage);
				}
				if(ph!=null){
					ph.saveVcont(ph.getVcont()+1);
					ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onInterstitialAdReady() {
		// These callbacks forward interstitial events to videoAdListener without a null check:
		// show maps to complete and close maps to close.
		videoAdListener.onVideoAdReady();
	}

	@Override
	public void onInterstitialAdShow() {
		videoAdListener.onVideoAdComplete();
	}

	@Override
	public void onInterstitialAdClick() {
			
	}

	@Override
	public void onInterstitialAdFailed(String msg) {
		videoAdListener.onVideoAdFailed(msg);
	}

	@Override
	public void onInterstitialAdClose() {
		videoAdListener.onVideoAdClose();
	}
	
	/**
	 * Bound to the looper of the thread that created this instance. Both outcomes reset the state
	 * so that loading and playing are allowed again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADS_READY:
				adViewState = Default_State;
				SDKLog.e(getClass().getName(), "loadVideo"+":"+isVideoReady);
				if(videoAdListener!=null){
					videoAdListener.onVideoAdReady();
				}
				break;
			case ADS_CACHE_ERROR:
				adViewState = Default_State;
				if(videoAdListener!=null){
					videoAdListener.onVideoAdFailed("缓存失败");
				}
				break;
			}
		}
	};
}
