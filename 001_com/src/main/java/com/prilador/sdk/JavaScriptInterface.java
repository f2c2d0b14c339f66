/*
 * Bridges a WebView that shows an ad to native code: JavaScript calls setShowUrl to report
 * impressions and adWebClick on a click, which notifies the listeners that are set and then opens
 * the ad. setAd must have been called before any click, because every click path reads fields of
 * ad. When clktype is 1, ad.lpg is first requested through HttpUtil with this object as listener,
 * and onResult or onError resumes the same openMethod path with the stored clickUrl. openMethod
 * substitutes the touch coordinates from setTouchCoordinate into the landing URL, picks an action
 * by ad.act, and then hands the click URLs to the WebView callback.
 */
package com.prilador.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 调用Js的类
 */
public class JavaScriptInterface implements TaskEntity.OnResultListener{
	private Context mContext;
	private long databaseId = 0;
	
	/**
	 * The ad whose fields drive click handling; onResult rewrites several of its fields, so this
	 * same object carries the click id into the later openMethod call.
	 */
	private AdEntity ad;
	private SplashAdListener   splashAdListener;
	private AdBannerListener   adBannerListener;
	private InterstitialAdListener   interstitialAdListener;
	private AdNativeListener   adNativeListener;
	private WebViewOnClickCallBack webViewOnClickCallBack;
	
	public JavaScriptInterface(Context context) {
		mContext = context;
		
	}
	public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
		this.webViewOnClickCallBack = webViewOnClickCallBack;
	}
	
	public void setBannerListener(AdBannerListener adBannerListener){
		this.adBannerListener = adBannerListener;
	}
	
	public void setSplashAdListener(SplashAdListener splashAdListener){
		this.splashAdListener = splashAdListener;
	}
	
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener){
		this.interstitialAdListener = interstitialAdListener;
	}
	
	public void setAdNativeListener(AdNativeListener adNativeListener){
		this.adNativeListener = adNativeListener;
	}

	public void setAd(AdEntity ad){
		this.ad = ad;
	}
	
	
	/**
	 * Called from JavaScript with the impression URLs in one string, which Utils.string2List turns
	 * into a list and Utils.filterImpData filters against Constants.imp_send before each remaining
	 * URL is queued. Any exception is dropped, so a malformed string sends nothing.
	 */
	@JavascriptInterface
	public void setShowUrl(String showUrl){
		SDKLog.e("JavaScriptInterface--------->", "setShowUrl "+ showUrl);
		ArrayList<String> showList=new ArrayList<>();
		try {
			showList = Utils.string2List(showUrl);
			SDKLog.e("info", "JavaScriptInterface--------->过滤前showList.size "+showList.size());
			showList = Utils.filterImpData(showList,Constants.imp_send);
			SDKLog.e("info", "JavaScriptInterface--------->过滤后showList.size "+showList.size());
			
			sendTrack(showList);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The last URL passed to adWebClick, kept in a field because the clktype 1 path finishes later
	 * in onResult or onError, which reopen the ad with it.
	 */
	private String clickUrl;
	/**
	 * Invoked from JavaScript on a click: each of the banner, splash and interstitial listeners
	 * that is set is told of the click before the ad is opened; the native listener is not
	 * notified here.
	 */
	@JavascriptInterface
	public void adWebClick(String url){
		clickUrl = url;
		SDKLog.e("JavaScriptInterface--------->", "adWebClick "+url);
		if(adBannerListener != null){
			adBannerListener.onAdClick();
		}
		if(splashAdListener != null){
			splashAdListener.onSplashAdClick();
		}
		if(interstitialAdListener != null){
			interstitialAdListener.onInterstitialAdClick();
		}
		changeUrlAndLpgByClikType(url);
		
	}
	
	/**
	 * Clktype 1 defers opening: ad.lpg is requested at the head of the HttpUtil queue, parsed by
	 * GdtParser, and the result comes back to this object; any other value opens at once with url.
	 */
	private void changeUrlAndLpgByClikType(String url) {
		SDKLog.e("clktype", "ad.clktype ----:"+ad.clktype);
		if(ad.clktype == 1){
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG, new GdtParser(), this);
		}else{
			openMethod( url);
		}
	}
	
	private void openMethod(String url) {
		try {
			// Overwrites ad.lpg itself, so the substituted URL is also what insertDownloadRecord
			// stores.
			ad.lpg = replace(ad.lpg);
			if (ad.act == 2) {// 双重点击逻辑
			
				// Here an APK needs a ".apk" suffix or Utils.isAPK; the default branch below also
				// accepts ".apk" anywhere in the URL.
				if(ad.lpg.endsWith(".apk")
						|| Utils.isAPK(ad.lpg)){
					long downloadId = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", downloadId);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					// DownloadService receives the record id rather than the URL, so the record
					// must be inserted first; binding as well as starting lets mConnection receive
					// the service's binder.
					mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
					Utils.showToast(mContext, "正在下载中...请稍候!");
				}else{
					Intent intent = new Intent(mContext, AdActivity.class);
					intent.putExtra("url", ad.lpg);
					intent.putExtra("dtimes", ad.dtimes);
					if(!TextUtils.isEmpty(ad.dplink))
					    intent.putExtra(ParserTags.dplink, ad.dplink);
					if(!ad.downsucc.isEmpty())
						intent.putExtra(ParserTags.downsucc, ad.downsucc);
					if(!ad.installsucc.isEmpty())
						intent.putExtra(ParserTags.installsucc, ad.installsucc);
					if(!ad.appactive.isEmpty())
						intent.putExtra(ParserTags.appactive, ad.appactive);
					mContext.startActivity(intent);
				}
				
			} else if (ad.act == 3) {// 执行下载逻辑
				if(AppUtils.isPkgInstalled(mContext, ad.pkg)){
					Intent intent =mContext.getPackageManager().getLaunchIntentForPackage(ad.pkg);
					// NEW_TASK is required because the constructor accepts any Context, which need
					// not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}else{
					long downloadId = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", downloadId);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
					Utils.showToast(mContext, "正在下载中...请稍候!");
				}
			} else if (ad.act == 4) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri content_url = Uri.parse(ad.lpg);
				intent.setData(content_url);
				mContext.startActivity(intent);
			} else {
				Intent deepLinkingIntent;
				 // The deep link is used only when it is non-empty and Utils.deviceCanHandleIntent
				 // accepts the intent built from it.
				 if(!TextUtils.isEmpty(ad.dplink) && (deepLinkingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink))) != null && Utils.deviceCanHandleIntent(mContext, deepLinkingIntent)){
					 deepLinkingIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					 mContext.startActivity(deepLinkingIntent);
				 }else if(ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)){
					long rid = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", rid);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
					Utils.showToast(mContext, "正在下载中...请稍候!");
				}else{
					Intent intent = new Intent(mContext, AdActivity.class);
					if(!TextUtils.isEmpty(ad.dplink))
						intent.putExtra(ParserTags.dplink, ad.dplink);
					intent.putExtra("dtimes", ad.dtimes);
					intent.putExtra("url", ad.lpg);
					// Unlike the act 2 branch, this one also passes st and, when ad.kt is
					// non-empty, kt to AdActivity.
					intent.putExtra(ParserTags.st, ad.st);
					if(ad.kt.size() > 0){
						intent.putExtra(ParserTags.kt, ad.kt);
					}
					
					if(!ad.downsucc.isEmpty())
						intent.putExtra(ParserTags.downsucc, ad.downsucc);
					if(!ad.installsucc.isEmpty())
						intent.putExtra(ParserTags.installsucc, ad.installsucc);
					if(!ad.appactive.isEmpty())
						intent.putExtra(ParserTags.appactive, ad.appactive);
					mContext.startActivity(intent);
				}
				
			}
			
			if(webViewOnClickCallBack != null){
				ArrayList<String> clickList=new ArrayList<>();
				for(String click : url.split("@@")){
					if(!click.isEmpty())
						clickList.add(click);
				}
				webViewOnClickCallBack.onWebViewClick(clickList);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the ad's download fields into a Record, joining list fields with Utils.list2String,
	 * and returns the id from DatabaseUtils.insertRecord, which DownloadService receives as the id
	 * extra.
	 */
	public long insertDownloadRecord(AdEntity ad){
		Record record = new Record();
		record.setUrl(ad.lpg);
		record.setPkgName(ad.pkg);
		record.setCname(Utils.list2String(ad.cname));
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		record.setInstallsucc(Utils.list2String(ad.installsucc));
		record.setAppactive(Utils.list2String(ad.appactive));
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(mContext, record);
	}
	
	/**
	 * 显示上报
	 * @param showurl
	 */
	public void sendTrack(ArrayList<String> showurl){
		SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报--");

			try {
			for (String url : showurl) {
				SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报url:--"+url);
				// Each URL goes to the head of the HttpUtil queue with a ClickParser and no
				// listener, so its outcome is not reported back here.
				HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), null);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	
	/**
	 * splashDismiss and splashFinish both call onSplashAdDismiss, so the splash listener cannot
	 * tell them apart.
	 */
	@JavascriptInterface
	public void splashDismiss(){
		if(splashAdListener != null){
			splashAdListener.onSplashAdDismiss();
		}
		SDKLog.e("JavaScriptInterface--------->", "splashClose");
	}
	
	@JavascriptInterface
	public void splashFinish(){
		if(splashAdListener != null){
			splashAdListener.onSplashAdDismiss();
		}
		SDKLog.e("JavaScriptInterface--------->", "splashFinish");
	}
	/**
	 * Set while DownloadService is bound and cleared when it disconnects.
	 */
	DownloadService.DownloadBinder mDownloadBinder;  
    private ServiceConnection mConnection = new ServiceConnection(){  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service){  
            //这里service传回来的是DownloadService里面onBinder返回的DownloadBinder的实例
        	mDownloadBinder = (DownloadService.DownloadBinder) service;  
        }  
        @Override  
        public void onServiceDisconnected(ComponentName name){  
        	mDownloadBinder = null;  
        }  
    };
    
    /**
     * Handles the landing page response for clktype 1: if ret is "0" and a click id is present,
     * the id replaces __CLICK_ID__ in clickUrl and in the ad's tracking lists, and ad.lpg becomes
     * the destination link chosen with ad.noxy. The ad is opened with clickUrl whether or not the
     * substitution happened; other task ids are ignored.
     */
    @Override
    public void onResult(Object msgObje) {
    	TaskEntity task = (TaskEntity)msgObje;
    	if(Constants.MSG_REQUES_LPG == task.taskId){
    		GdtEntity gdtEntity = (GdtEntity)task.outObject;
    		SDKLog.e("clktype", "替换前 ----:"+clickUrl.toString());
			if(!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())){
				SDKLog.e("clktype", "-----  替换 ----:");
				clickUrl = clickUrl.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
				ad.downsucc = Utils.replaceClickId(ad.downsucc,gdtEntity.getClickid());
				ad.installsucc = Utils.replaceClickId(ad.installsucc,gdtEntity.getClickid());
				ad.appactive = Utils.replaceClickId(ad.appactive,gdtEntity.getClickid());
				ad.lpgclick = Utils.replaceClickId(ad.lpgclick,gdtEntity.getClickid());
				ad.lpgclose = Utils.replaceClickId(ad.lpgclose,gdtEntity.getClickid());
				ad.lpg  = gdtEntity.getDstlink(ad.noxy);
			}
			SDKLog.e("clktype", "替换后 ----:"+clickUrl.toString());
			openMethod(clickUrl);
    	}
    }
    /**
     * A failed landing page request still opens the ad, with clickUrl and ad.lpg left unchanged.
     */
    @Override
    public void onError(Object msgObje) {
    	TaskEntity task = (TaskEntity)msgObje;
        if (Constants.MSG_REQUES_LPG == task.taskId) {
        	SDKLog.e("clktype", "请求出错直接打开 ----:");
			openMethod(clickUrl);
       }
    }
    
    /**
     * Fills the four click point macros with the stored coordinates as float strings, so before
     * setTouchCoordinate is called IT_CLK_PNT_DOWN_X becomes "-999.0".
     */
    String replace(String lpg){
		SDKLog.e(getClass().getName(), "replace-坐标"+ dx+":"+ dy+":"+ ux+";"+ uy);
    	return lpg.replaceAll("IT_CLK_PNT_DOWN_X", dx+"")
				.replaceAll("IT_CLK_PNT_DOWN_Y", dy+"")
				.replaceAll("IT_CLK_PNT_UP_X", ux+"")
				.replaceAll("IT_CLK_PNT_UP_Y", uy+"");
    }
    /**
     * Each coordinate keeps this default until setTouchCoordinate is called.
     */
    private float dx = -999;
	private float dy = -999;
	private float ux = -999;
	private float uy = -999;
	
	public void setTouchCoordinate(float dx,float dy,float ux,float uy){
		this.dx=dx;
		this.dy=dy;
		this.ux=ux;
		this.uy=uy;
	}
}
