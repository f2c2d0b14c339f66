/*
 * Requests one native ad at a time from the ad server, keeps every ad it accepts in a list whose
 * index is handed to the caller, and later reports impressions and opens the ad on click.
 * loadAdNativeData builds a JSON request and queues it on HttpUtil with this object as the
 * listener; onResult and onError receive the outcome, update the no-ad counters in
 * PreferencesHelper and notify the AdNativeListener. A click picks an ad by index into the shared
 * static field ad, fills the touch coordinates into its landing URL, and then either asks for a
 * click id first (clktype 1, answered through onResult or onError) or goes straight to openMethod.
 * openMethod chooses a deep link, an APK download through DownloadService, or the in-app
 * AdActivity, then sends the click tracking URLs. init must run before loading, because it sets
 * the context, the cleaned appid and the preferences helper.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.NetworkUtil;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdNative implements TaskEntity.OnResultListener {

	/**
	 * Ad picked by the latest click or by the latest accepted response; it is static, and
	 * openMethod, showTrack and the click-id replacement in onResult all read it.
	 */
	private static AdEntity ad;
	private static volatile AdNative instance = null;
	private Context context;
	private AdNativeListener adNativeListener;
	private String uniplayAppid;
	private String uniplaySlotid = "feed";
	private int adSize = AdSize.Size_NA;
	/**
	 * Starts at -1, which is neither Default_State nor Request_State, so the first load goes
	 * ahead; Request_State blocks new loads until a result, an error or an early failure sets
	 * Default_State again.
	 */
	int adNativeState = -1;
	/**
	 * 默认状态
	 */
	static final int Default_State = 0;
	/**
	 * 请求广告状态
	 */
	static final int Request_State = 1;

	/** 图片 高度 */
	private int image_height = 0;
	/** 图片 宽度 */
	private int image_width = 0;

	/** 控制广告 请求 上报 参数 */
	private PreferencesHelper preferences;
	
	/**
	 * Every ad accepted in onResult, in arrival order; an ad's position here is the index given to
	 * NativeAdInfo, and onDisplay and setOnClickListener expect that index.
	 */
	private ArrayList<AdEntity> adEntityList=new ArrayList<AdEntity>();

	/**
	 * Set by AdNativeConnection once DownloadService is bound, and null again after a disconnect.
	 */
	DownloadService.DownloadBinder mDownloadBinder;


	/**
	 * 单例（双重检查）
	 * 
	 * @return
	 */
	public static synchronized AdNative getInstance() {
		// Creates the one shared instance on the first call; later calls return it.
		if (instance == null) {
			synchronized (VideoAd.class) {
				if (instance == null) {
					instance = new AdNative();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            初始化上下文
	 * @param uniplayAppid
	 *            appid
	 */
	public void init(Context context, String uniplayAppid) {
		this.context = context;
		this.uniplayAppid = uniplayAppid;
		// Size_NA means no size has been chosen yet, so the fixed interstitial size is used; a
		// size set earlier is kept.
		if (adSize == AdSize.Size_NA) {
			adSize = AdSize.getFixInterstitial();
		}
		// When offline this returns before preferences is set, so on a first init it stays null
		// and the counter updates in onResult and onError are skipped.
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("Network Error");
			}
			return;
		}
		// Spaces are removed and the appid is lower-cased, so " AB 12" becomes "ab12"; the raw
		// value stored above remains only when offline.
		this.uniplayAppid = uniplayAppid.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		// Zero means no native timestamp has been saved yet, so only the first init records one.
		if (PreferencesHelper.getInstance(context).getNativeTime() == 0) {
			PreferencesHelper.getInstance(context).saveNativeTime();
		}
		AdManager.getInstance().initAdManager(context, this.uniplayAppid);
		UniplayAdAPI.getInstance().signIn(context, this.uniplayAppid, uniplaySlotid);
		preferences = PreferencesHelper.getInstance(context);
	}

	/**
	 * 设置广告监听
	 * 
	 * @param objectsListener
	 *            广告状态监听
	 */
	public void setAdNativeListener(AdNativeListener  objectsListener) {
		// This listener is read by the no-argument load and by every callback; the load that takes
		// a listener replaces it.
		this.adNativeListener = objectsListener;
	}
	/**
	 * 初始化
	 * 
	 * @param context
	 *            初始化上下文
	 * @param uniplayAppid
	 *            appid
	 * @param objectsListener
	 *            初始化状态监听
	 */
	public void init(Context context, String uniplayAppid,
			AdNativeListener objectsListener) {
		// Same steps as the two-argument init, except the listener is stored first, so it is also
		// the one later callbacks reach.
		this.context = context;
		this.uniplayAppid = uniplayAppid;
		this.adNativeListener = objectsListener;
		if (adSize == AdSize.Size_NA) {
			adSize = AdSize.getFixInterstitial();
		}
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (objectsListener != null) {
				objectsListener.onAdFailed("Network Error");
			}
			return;
		}
		this.uniplayAppid = uniplayAppid.replace(" ", "").toLowerCase();
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		if (PreferencesHelper.getInstance(context).getNativeTime() == 0) {
			PreferencesHelper.getInstance(context).saveNativeTime();
		}
		AdManager.getInstance().initAdManager(context, this.uniplayAppid);
		UniplayAdAPI.getInstance().signIn(context, this.uniplayAppid, uniplaySlotid);
		preferences = PreferencesHelper.getInstance(context);
	}

	/**
	 * 请求时间判断
	 * 
	 * @param timesTamp
	 *            /时间戳
	 * @return true 可请求 | false 不可请求
	 */
	private boolean isRequest(long timesTamp, long preTimesTamp) {
		// Gap in whole seconds between the two timestamps: 29 999 ms gives 29 and returns false,
		// 30 000 ms gives 30 and returns true.
		long dTime = (preTimesTamp - timesTamp) / 1000;
		if (dTime < 30) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 设置图片请求对大小
	 * 
	 * @param width
	 *            wdith
	 * @param height
	 *            height
	 */
	public void setLoadImageSize(int width, int height) {
		// A zero for either side makes the request send 300 for that side.
		image_width = width;
		image_height = height;
	}

	/**
	 * 请求原生广告数据
	 * 
	 * @param objectsListener
	 */
	public void loadAdNativeData(AdNativeListener objectsListener) {
		// The listener is replaced even when a request is already pending, so that pending result
		// goes to the new listener.
		this.adNativeListener = objectsListener;
		if (adNativeState == Request_State) {
			// 请求中
			return;
		}
		try {
			// RuleManage decides whether this slot may send now; on refusal the state is left
			// unchanged.
			if (!RuleManage.getInstance().isSend(context,uniplaySlotid)) {
				if (objectsListener != null) {
					objectsListener
							.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
									.getCode());
				}
				SDKLog.e(this.getClass().getName(), "----7isSend:");
				return;
			}
			// Set before the body is built so that a second call in the meantime returns early;
			// each failure path below sets Default_State again.
			adNativeState = Request_State;
			SDKLog.e("mHandler", "请求广告");

			JSONObject json1 = new JSONObject();
			json1.put("appid", uniplayAppid);
			json1.put("slotid", uniplaySlotid);
			json1.put("vsdk", Constants.V_SDK);
			json1.put("adt", 1);
			// For example, setLoadImageSize(0, 200) sends adw 300 and adh 200, and the 300 is
			// stored for later loads.
			if (image_width == 0) {
				image_width = 300;
			}
			if (image_height == 0) {
				image_height = 300;
			}
			json1.put("adw", image_width);
			json1.put("adh", image_height);
			// 渠道
			json1.put("chn", ConfigureModule.getConfigureData("", "c")
					.toString());
			// dso is 1 for landscape and 2 for every other orientation value, undefined included.
			int ori = context.getResources().getConfiguration().orientation;
			// 横屏 竖屏
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				json1.put("dso", 1);
			} else {
				json1.put("dso", 2);
			}
			// Without device info the request is not sent, the failure is reported, and loading is
			// unblocked.
			if (DeviceInfo.device == null) {
				if (objectsListener != null)
					objectsListener
							.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				adNativeState = Default_State;
				return;
			}
			json1.put("device", DeviceInfo.device);
			json1.put("app", AppInfo.app);
			// 地理位置
			json1.put("geo", GeoInfo.loc);
			SDKLog.e("Request", json1.toString());
			// Queued at the head of HttpUtil's queue with task id MSG_REQUES_AD; AdParser turns
			// the reply into the AdEntity that onResult reads.
			HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", new StringEntity(
					json1.toString(), "utf-8"), Constants.MSG_REQUES_AD,
					new AdParser(), this);

			AdManager.trackRequestAd();

		} catch (Exception e) {
			// Any exception while the body is built, a JSONException for example, is reported as
			// PARAMETER_ERR_LIMIT, and further loads are unblocked.
			if (objectsListener != null) {
				objectsListener
						.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			adNativeState = Default_State;
		}

	}

	/**
	 * 使用已设置的监听请求原生广告数据
	 */
	public void loadAdNativeData() {
		// Same steps as the load that takes a listener, but it uses the stored listener, which may
		// be null, so every callback is guarded.
		AdNativeListener objectsListener=this.adNativeListener;
		if (adNativeState == Request_State) {
			// 请求中
			return;
		}
		try {
			if (!RuleManage.getInstance().isSend(context,uniplaySlotid)) {
				if (objectsListener != null) {
					objectsListener
							.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
									.getCode());
				}
				SDKLog.e(this.getClass().getName(), "----7isSend:");
				return;
			}
			adNativeState = Request_State;
			SDKLog.e("mHandler", "请求广告");

			JSONObject json1 = new JSONObject();
			json1.put("appid", uniplayAppid);
			json1.put("slotid", uniplaySlotid);
			json1.put("vsdk", Constants.V_SDK);
			json1.put("adt", 1);
			if (image_width == 0) {
				image_width = 300;
			}
			if (image_height == 0) {
				image_height = 300;
			}
			json1.put("adw", image_width);
			json1.put("adh", image_height);
			// 渠道
			json1.put("chn", ConfigureModule.getConfigureData("", "c")
					.toString());
			int ori = context.getResources().getConfiguration().orientation;
			// 横屏 竖屏
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				json1.put("dso", 1);
			} else {
				json1.put("dso", 2);
			}
			if (DeviceInfo.device == null) {
				if (objectsListener != null)
					objectsListener
							.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
				adNativeState = Default_State;
				return;
			}
			json1.put("device", DeviceInfo.device);
			json1.put("app", AppInfo.app);
			// 地理位置
			json1.put("geo", GeoInfo.loc);
			SDKLog.e("Request", json1.toString());
			HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", new StringEntity(
					json1.toString(), "utf-8"), Constants.MSG_REQUES_AD,
					new AdParser(), this);

			AdManager.trackRequestAd();

		} catch (Exception e) {
			if (objectsListener != null) {
				objectsListener
						.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			adNativeState = Default_State;
		}

	}

	@Override
	public void onResult(Object object) {
		TaskEntity entity = (TaskEntity) object;
		if (Constants.MSG_REQUES_AD == entity.taskId) {
			// res 0 means the server returned an ad; any other value counts as no ad.
			AdEntity adEntity = (AdEntity) entity.outObject;
			// 广告数据
			if (adEntity.res == 0) {
				// RuleManage checks the ad's denied and required packages and its rule URL before
				// the ad is accepted.
				if (RuleManage.getInstance().isValid(context, adEntity.denypkg,
						adEntity.havepkg, adEntity.ruleurl)) {
					ad = adEntity;
					NativeAdInfo ninfo = new NativeAdInfo(adEntity.img,adEntity.title,adEntity.adlogo,adEntity.txt);
					ninfo.setIcon(adEntity.icon);
					ninfo.setLpg(adEntity.lpg);
					ninfo.setAct(adEntity.act);
					// The index is the list size before adding, so the third accepted ad gets
					// index 2.
					ninfo.setIndex(adEntityList.size());
					adEntityList.add(ad);
					if (adNativeListener != null)
						adNativeListener.onAdRecieved(adEntity.msg, ninfo);

					adNativeState = Default_State;
					PreferencesHelper.getInstance(context).saveNativeTime();
					AdManager.trackFetchedAd();

					// A success clears the no-ad count and its time, and stores the server's
					// noadnum and noadwait for this slot.
					if (null != preferences) {
						preferences.saveNcont(0);
						preferences.saveNtime("");
						preferences.savaNoadnum(uniplaySlotid, adEntity.noadnum);
						preferences.savaNoadwait(uniplaySlotid, adEntity.noadwait);
					}
				} else {
					if (adNativeListener != null)
						adNativeListener.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					adNativeState = Default_State;
					if (null != preferences) {
						// An ad rejected by the package rules counts as a no-ad: the counter goes
						// up by one (2 becomes 3) and the current time is stored.
						int noadnum = preferences.getNcont();
						noadnum++;
						preferences.saveNcont(noadnum);
						preferences.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
					}
				}
			} else {
				if (adNativeListener != null) {
					// A non-empty msg is reported as AD_NOT_FOUND; a missing or empty one as
					// FOUND_AD_ERR.
					if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
						adNativeListener
								.onAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
					} else {
						adNativeListener
								.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				adNativeState = Default_State;
				if (null != preferences) {
					int noadnum = preferences.getNcont();
					noadnum++;
					preferences.saveNcont(noadnum);
					preferences.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		}

		// Reply to the click-id lookup that a click queues for clktype 1; it changes the static ad
		// chosen by that click.
		if (Constants.MSG_REQUES_LPG == entity.taskId) {
			GdtEntity gdtEntity = (GdtEntity) entity.outObject;
			SDKLog.e("clktype", "替换前 ----:" + ad.click.toString());
			// Only a ret of "0" with a non-empty clickid changes the tracking lists, and the
			// landing URL only if getDstlink is non-empty; otherwise the ad opens as it was.
			if (!TextUtils.isEmpty(gdtEntity.getRet())
					&& gdtEntity.getRet().equals("0")) {
				if (!TextUtils.isEmpty(gdtEntity.getClickid())) {
					SDKLog.e("clktype", "-----  替换 ----:");
					ad.click = Utils.replaceClickId(ad.click,
							gdtEntity.getClickid());
					ad.downsucc = Utils.replaceClickId(ad.downsucc,
							gdtEntity.getClickid());
					ad.installsucc = Utils.replaceClickId(ad.installsucc,
							gdtEntity.getClickid());
					ad.appactive = Utils.replaceClickId(ad.appactive,
							gdtEntity.getClickid());
					if(!TextUtils.isEmpty(gdtEntity.getDstlink(ad.noxy))){
						ad.lpg=gdtEntity.getDstlink(ad.noxy);
					}
				}
			}
			SDKLog.e("clktype", "替换后 ----:" + ad.click.toString());

			// The ad is opened whether or not anything was replaced.
			openMethod(ad);
		}

	}

	@Override
	public void onError(Object object) {
		try {
			TaskEntity entity = (TaskEntity) object;
			// A failed ad request counts as a no-ad, the same as a rejected reply.
			if (Constants.MSG_REQUES_AD == entity.taskId) {
				if (null != preferences) {
					int noadnum = preferences.getNcont();
					noadnum++;
					preferences.saveNcont(noadnum);
					preferences.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}

				if (null != adNativeListener) {
					// An empty error message is filled with a default text before it reaches the
					// listener.
					if (TextUtils.isEmpty(entity.errorMsg.errorMessage)) {
						entity.errorMsg.errorMessage = "暂无广告数据";
					}
					adNativeListener.onAdFailed(entity.errorMsg.errorMessage);
				}
				adNativeState = Default_State;
			}
			// A failed click-id lookup still opens the ad with its unchanged URLs.
			if (Constants.MSG_REQUES_LPG == entity.taskId) {
				SDKLog.e("clktype", "----- onError----:");
				openMethod(ad);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 展示上报(参数为展示的第几个广告)
	 */
	public void onDisplay(int index) {
		try {
			// An index outside the list throws, the catch below handles it, and nothing is
			// reported.
			AdEntity adEntity = adEntityList.get(index);
			if (null != adEntity) {
				SDKLog.e("info", "------显示上报----");
				ArrayList<String> impList = adEntity.imp;
				// Constants.imp_send keeps the last impression list that was sent.
				Constants.imp_send = adEntity.imp;
				for (String url : impList) {
					SDKLog.e("info", "显示上报url:" + url);
					HttpUtil.AddTaskToQueueHead( url,
							Constants.MSG_TRACK, new ClickParser(), this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Deprecated
	public void setOnClickListener(int index) {
		// An index outside the list leaves the previously selected ad in place.
		if(adEntityList.size()>index){
			ad = adEntityList.get(index);
		}
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		// For clktype 1 the landing URL is fetched with GdtParser, and onResult or onError then
		// call openMethod; any other type opens at once.
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG,
					new GdtParser(), this);
		} else {
			openMethod(ad);
		}
	}
	@Deprecated
	public void setOnClickListener(View v, int index) {
		if(adEntityList.size()>index){
			ad = adEntityList.get(index);
		}
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG,
					new GdtParser(), this);
		} else {
			openMethod(ad);
		}
	}
	/**
	 * 关闭按钮变大
	 */
	public void setCLoseBtnBig(){
		// Sets the shared close-button size in Constants to 38.
		Constants.CLOSE_BUTTON=38;
	}
	/**
	 * -999 means no touch coordinates have been recorded; until a coordinate click, placeholders
	 * are filled with "-999.0".
	 */
	private float up_y=-999f;
	private float  up_x=-999f;
	private float down_y=-999f;
	private float down_x=-999f;
	

	public void setOnClickListener(int index,float  down_x,float down_y,float up_x,float up_y){
		SDKLog.e(this.getClass().getName(), ".x-y ----dx:"+down_x+"--dy:"+down_y+"--ux:"+up_x+"--uy:"+up_y);
		// Kept so that openMethod can substitute the same coordinates again.
		this.down_x=down_x;
		this.down_y=down_y;
		this.up_x=up_x;
		this.up_y=up_y;
		if(adEntityList.size()>index){
			ad = adEntityList.get(index);
		}
		// Substituted before the lookup so that the click-id request already carries the
		// coordinates.
		ad.lpg=replace(ad.lpg,down_x,down_y,up_x,up_y);
		SDKLog.e(this.getClass().getName(), "替换后lpg:"+ad.lpg);
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG,
					new GdtParser(), this);
		} else {
			openMethod(ad);
		}
	}
	
	 /**
	  * Each placeholder is replaced by the float's string form, for example 12.5f gives "12.5" and
	  * 100f gives "100.0"; once filled, a second call finds no placeholders and changes nothing.
	  */
	 String replace(String lpg, float  dx,float dy,float ux,float uy){
		SDKLog.e(this.getClass().getName(), "替换前lpg:"+lpg+"---->.x-y ----dx:"+dx+"--dy:"+dy+"--ux:"+ux+"--uy:"+uy);
		 lpg=lpg.replaceAll("IT_CLK_PNT_DOWN_X", dx+"");
		 lpg=lpg.replaceAll("IT_CLK_PNT_DOWN_Y", dy+"");
		 lpg=lpg.replaceAll("IT_CLK_PNT_UP_X", ux+"");
		 lpg=lpg.replaceAll("IT_CLK_PNT_UP_Y", uy+"");
		return lpg;
	}
	/**
	 * One connection reused for every download bind; it stores the service binder in
	 * mDownloadBinder.
	 */
	private ServiceConnection mConnection = new AdNativeConnection(
			this);

	private void openMethod(AdEntity ad) {
		// A null ad or an empty landing URL is reported as a failure, but click tracking below
		// still runs.
		if (ad != null && !TextUtils.isEmpty(ad.lpg)) {
			
			//替换点击时的坐标
			ad.lpg=replace(ad.lpg,down_x,down_y,up_x,up_y);
			//1,直达
			if (!TextUtils.isEmpty(ad.dplink)) {
				// Order of choice: a deep link if some app can handle it, otherwise an APK
				// download, otherwise the page in AdActivity.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad.dplink));
				if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
					intent.setAction(Intent.ACTION_VIEW);
					// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
				}else if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
					// The record is written first so the service receives its row id.
					long id = insertDownloadRecord(ad);
					Intent downloadIntent = new Intent(context.getApplicationContext(),
							DownloadService.class);
					downloadIntent.putExtra("action", "b");
					downloadIntent.putExtra("id", id);
					downloadIntent.putExtra("dtimes", ad.dtimes);
					// The service is started and then bound with BIND_AUTO_CREATE on the
					// application context; the binding reports back through AdNativeConnection.
					context.getApplicationContext().startService(downloadIntent);
					context.getApplicationContext().bindService(
							downloadIntent,
							mConnection,
							Context.BIND_AUTO_CREATE);
					Utils.showToast(context, "正在下载中...请稍候!");
				}else{
					//2,内置浏览器 
					final Intent intent2 = new Intent(context, AdActivity.class);
			        // The list extras below are read with isEmpty and size, so they must not be
			        // null.
			        intent2.putExtra("url", ad.lpg);
			        intent2.putExtra("st", ad.st);
			        intent2.putExtra("dtimes", ad.dtimes);
			        if(!TextUtils.isEmpty(ad.dplink)){
			        	intent2.putExtra("dplink", ad.dplink);
			        }
			        if(ad.kt.size()>0){
			        	intent2.putExtra("kt", ad.kt);
			        }
					if (!ad.downsucc.isEmpty()) {
						intent2.putExtra("downsucc ", ad.downsucc);
					}
					if (!ad.installsucc.isEmpty()) {
						intent2.putExtra("installsucc", ad.installsucc);
					}
					if (!ad.appactive.isEmpty()) {
						intent2.putExtra("appactive", ad.appactive);
					}
					context.startActivity(intent2);
				}	
			}else if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
				long id = insertDownloadRecord(ad);
				Intent downloadIntent = new Intent(context.getApplicationContext(),
						DownloadService.class);
				downloadIntent.putExtra("action", "b");
				downloadIntent.putExtra("id", id);
				downloadIntent.putExtra("dtimes", ad.dtimes);
				context.getApplicationContext().startService(downloadIntent);
				context.getApplicationContext().bindService(
						downloadIntent,
						mConnection,
						Context.BIND_AUTO_CREATE);
				Utils.showToast(context, "正在下载中...请稍候!");
			}
			else{
				//2,内置浏览器
				final Intent intent2 = new Intent(context, AdActivity.class);
		        intent2.putExtra("url", ad.lpg);
		        intent2.putExtra("st", ad.st);
		        intent2.putExtra("dtimes", ad.dtimes);
		        if(!TextUtils.isEmpty(ad.dplink)){
		        	intent2.putExtra("dplink", ad.dplink);
		        }
		        if(ad.kt.size()>0){
		        	intent2.putExtra("kt", ad.kt);
		        }
				if (!ad.downsucc.isEmpty()) {
					intent2.putExtra("downsucc ", ad.downsucc);
				}
				if (!ad.installsucc.isEmpty()) {
					intent2.putExtra("installsucc", ad.installsucc);
				}
				if (!ad.appactive.isEmpty()) {
					intent2.putExtra("appactive", ad.appactive);
				}
				context.startActivity(intent2);
			}
		
		} else {
			if (adNativeListener != null) {
				adNativeListener.onAdFailed("暂无落地页数据.");
			}
		}
		// Click tracking is sent after every branch, including the one where there is no landing
		// page.
		showTrack(ad);
		AdManager.trackShowAd();
	}

	/**
	 * 插入下载记录
	 * 
	 * @param ad
	 * @return
	 */
	private long insertDownloadRecord(AdEntity ad) {
		// Copies the download details into a Record; list fields are joined into strings by
		// list2String.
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
		// The returned row id is what the download service receives as "id".
		return DatabaseUtils.insertRecord(context, record);
	}
	/**
	 * 展示上报
	 */
	@Deprecated
	public void onDisplay() {
		// Reports the current static ad instead of an ad picked by index.
		if (null != ad) {
			SDKLog.e("info", "------显示上报----");
			ArrayList<String> impList = ad.imp;
			try {
				Constants.imp_send = ad.imp;
				for (String url : impList) {
					SDKLog.e("info", "显示上报url:" + url);
					HttpUtil.AddTaskToQueueHead( url,
							Constants.MSG_TRACK, new ClickParser(), this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Deprecated
	public void setOnClickListener(Activity context) {
		// Works on the current static ad; the lookup path is the same as the indexed variants.
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG,
					new GdtParser(), this);
		} else {
			openMethod(ad.lpg);
		}
	}

	/**
	 * An open path with no deep-link handling and no coordinate substitution; the APK test uses
	 * ad.lpg, the in-app page gets url, and tracking is sent only when a landing page exists.
	 */
	private void openMethod(String url) {
		if (ad != null && !TextUtils.isEmpty(ad.lpg)) {

			if (ad.lpg.endsWith(".apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
				long id = insertDownloadRecord(ad);
				Intent downloadIntent = new Intent(context.getApplicationContext(),
						DownloadService.class);
				downloadIntent.putExtra("action", "b");
				downloadIntent.putExtra("id", id);
				downloadIntent.putExtra("dtimes", ad.dtimes);
				context.getApplicationContext().startService(downloadIntent);
				context.getApplicationContext().bindService(
						downloadIntent,
						mConnection,
						Context.BIND_AUTO_CREATE);
				Utils.showToast(context, "正在下载中...请稍候!");
			} else {
				final Intent intent = new Intent(context, AdActivity.class);
		        intent.putExtra("url", url);
		        intent.putExtra("dtimes", ad.dtimes);
		        if(!TextUtils.isEmpty(ad.dplink)){
		        	intent.putExtra("dplink", ad.dplink);
		        }
				if (!ad.downsucc.isEmpty()) {
					intent.putExtra("downsucc ", ad.downsucc);
				}
				if (!ad.installsucc.isEmpty()) {
					intent.putExtra("installsucc", ad.installsucc);
				}
				if (!ad.appactive.isEmpty()) {
					intent.putExtra("appactive", ad.appactive);
				}
				context.startActivity(intent);
			}

			showTrack();
			AdManager.trackShowAd();
		} else {
			if (adNativeListener != null)
				adNativeListener.onAdFailed("暂无落地页数据.");
		}
	}

	/**
	 * Constants.click_send keeps the list being sent; each URL is queued with task id 257.
	 */
	private void showTrack(AdEntity entity) {
		SDKLog.e("info", "------点击上报----");
		try {
			Constants.click_send = entity.click;
			for (String url : entity.click) {
				SDKLog.e("info", "点击上报:" + url);
				HttpUtil.AddTaskToQueueHead(url, 257,
						new ClickParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as the other variant, but it reads the static ad.
	 */
	private void showTrack() {
		SDKLog.e("info", "------点击上报----");
		try {
			Constants.click_send = ad.click;
			for (String url : ad.click) {
				SDKLog.e("info", "点击上报:" + url);
				HttpUtil.AddTaskToQueueHead(url, 257,
						new ClickParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
