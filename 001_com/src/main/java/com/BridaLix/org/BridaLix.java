/*
 * Connects a Cocos2d-x game to Android services and to several carrier billing SDKs. Static
 * helpers pack requests into Messages for one shared GameMessageHandler, and instance methods such
 * as initArrayPrice, initOperatorSDK and brilaVik run on the live activity. onCreate stores the
 * instance in mMain, sends package info to native code and initializes QpayPayer and GCOffers.
 * initArrayPrice must fill the price table before initOperatorSDK or brilaVik reads it. The pay
 * type comes from MMPayUtils.qpayOnOff and the SIM operator, is kept in mPayType, and later routes
 * onActivityResult to the matching payer.
 */
package com.BridaLix.org;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.BrilaVik.org.CTEStorePayer;
import com.BrilaVik.org.MMsmsPayer;
import com.BrilaVik.org.QpayPayer;
import com.BrilaVik.org.UniWoPayer;
import com.chinaMobile.MobileAgent;
import com.google.daemonservice.MMPayUtils;
import com.google.daemonservice.Param;
import com.google.daemonservice.Util;
import com.google.offers.GCOffers;
import com.google.purchase.mmsms.SmsPay;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class BridaLix extends Cocos2dxActivity{

	static final String TAG = "BridaLix";
	private String channelID;

	
	//計費類型定義
	public static final int PAY_TYPE_NOFEE = 0;
	/**
	 * These codes are stored in mPayType and are also passed to nativePayParam by initOperatorSDK.
	 */
	public static final int PAY_TYPE_QPAY  = 1;
	public static final int PAY_TYPE_MM    = 2;
	public static final int PAY_TYPE_CMGAME = 3;
	public static final int PAY_TYPE_UNI = 4;
	public static final int PAY_TYPE_UNIWo = 5;
	public static final int PAY_TYPE_CTEStore = 6;
	public static final int PAY_TYPE_Egame = 7;
	public static final int PAY_TYPE_IOS = 8;
	public static final int PAY_TYPE_MIPAY = 9;
	public static final int PAY_TYPE_UUPAY = 10;
	
	//指定計費類型。
	private static final boolean isNoPay = false; // 無需計費時設true
	/**
	 * Build-time switches: initOperatorSDK checks isSupportMM, isSupportUNIWo and
	 * isSupportCTEStore in its SIM branch, initGamePay checks isSupportQPAY, and onActivityResult
	 * checks isSupportUNI and isSupportCTEStore; the qpayOnOff 4 and 5 branches of initOperatorSDK
	 * initialize without checking them.
	 */
	private static final boolean isSupportMM    = true; 
	private static final boolean isSupportCMGAME = false; // 要关闭的渠道设为false
	private static final boolean isSupportQPAY = true;    // 要关闭的渠道设为false
	private static final boolean isSupportUNI = false;    // 要关闭的渠道设为false
	private static final boolean isSupportUNIWo = true;     // 要关闭的渠道设为false
	private static final boolean isSupportCTEStore = true; // 要关闭的渠道设为false
	private static final boolean isSupportEgame= false;     // 要关闭的渠道设为false

	//支付方式
	public int mPayType;
	public static String mProvidersID = null; //运营商id。


	private static int mRecordPrice = 0;
	private static final String CHANNEL_FILE = "mmiap.xml";
	
	/**
	 * These are the what codes used on mHandler; showWebPrizeMsg uses the literal 6, and
	 * showNoPayMsg and showPlaneMsg both reuse HANDLER_MSG_BBS with their text in obj.
	 */
	static final int HANDLER_MSG_ADDCOIN = 1;
	static final int HANDLER_MSG_EXIT = 2;
	private static final int HANDLER_MSG_MOREGAME = 3;
	static final int HANDLER_MSG_BBS = 4;
	static final int HANDLER_MSG_ONLIENCHECK = 5;

	static{
       // This runs during class initialization, so the native methods declared below are bound
       // before any of them can be called.
       System.loadLibrary("cocos2dcpp");
    }
	/**
	 * Holds the item index of the purchase in progress. brilaVik sets it and resets it to -1 when
	 * the payer returns a negative result.
	 */
	private int mType = -1;	
	
	/**
	 * Set by initGamePay to an empty string when no IMSI is returned, and cut to at most 15
	 * characters; showSupportDlg displays it.
	 */
	public static String IMSI = null;
	public static int ProjectId = 0;
	
     static BridaLix mMain = null;
     private static final String NULL = null;
	
     /**
      * Stays null until initArrayPrice runs.
      */
     private int[] arrayPrice;


    public static void addCoinMsg(int c){
    	Message msg = new Message();
    	msg.what = HANDLER_MSG_ADDCOIN;
    	msg.arg1 = c;
    	mHandler.sendMessage(msg);
    }

    public static void openUrlMsg(String url){
    	Message msg = new Message();
    	msg.what = HANDLER_MSG_ONLIENCHECK;
    	msg.obj = url;
    	mHandler.sendMessage(msg);
    }
    
    final void openUrl(String url){
    	Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
    }
    
	public static void showWebPrizeMsg(int nPrizeId, int nMoney) {
		Message msg = new Message();
		msg.what = 6;
		msg.arg1 = nPrizeId;
		msg.arg2 = nMoney;
		mHandler.sendMessage(msg);
	}

	public static void showNoPayMsg() {
		Message msg = new Message();
		msg.what = HANDLER_MSG_BBS;
		msg.obj = "抱歉！暂时无法支付！";
		mHandler.sendMessage(msg);
	}

	public static void showPlaneMsg() {
		Message msg = new Message();
		msg.what = HANDLER_MSG_BBS;
		msg.obj = "抱歉！飞行模式下无法支付！";
		mHandler.sendMessage(msg);
	}
	
    static int param = 0;
	/**
	 * Created once at class initialization and shared by every static helper that posts a message.
	 */
	private static Handler mHandler = new GameMessageHandler();
	private static native void nativeAddCoin(int c);
	private static native void nativeExit();	
	private static native void nativeGetPackageInfo(String packageName, String versionName, int versionCode, String packageNameLabel);
	private static native String nativeGetString(int type);
	private static native void nativePayParam(int id);
	private static native void nativeInitPayPrice(int[] array);
	
	public static native void nativeWebPrizeSuccess();
	public static boolean IsAirModeOn(Context mContext) {

		// A missing setting reads as 0, so only a stored value of exactly 1 counts as airplane
		// mode.
		return Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;

	}
	
	/**
	 * Builds JSON with "mac" and "device_id". The device id falls back in order: telephony device
	 * id, then the MAC, then ANDROID_ID. Any exception along the way, such as a denied permission,
	 * is printed and the method returns null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			String device_id = tm.getDeviceId();
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileAgent.a(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileAgent.b(this);

	}
	
	void createHandler(){

	}
    
	void setPayType(int type){
		mPayType = type;
	}
	
	public void setType(int type){
		mType = type;
	}
	
	// 按SIM卡运营商选择计费类型
	private int getOperatorPayType(){
		// An operator string other than the three matched below keeps PAY_TYPE_NOFEE, so brilaVik
		// shows the no-pay message.
		int type = PAY_TYPE_NOFEE;
		String sProvidersID = SmsPay.getSimOperator(this);
		if (sProvidersID.equals("SZX"))
		{
			type = PAY_TYPE_MM;
		}
		else if (sProvidersID.equals("UNICOM"))
		{
			type = PAY_TYPE_UNIWo;
		}
		else if (sProvidersID.equals("TELECOM"))
		{
			type = PAY_TYPE_CTEStore;
		}
		return type;
	}
	
	/**
	 * Maps the server switch qpayOnOff to a pay type: 0 or 1 pick by SIM operator, 2 QPAY, 3 no
	 * fee, 4 UniWo, 5 CTEStore; any other value yields -1, which brilaVik treats as the default case
	 * and does nothing.
	 */
	int getPayTypeFromParams(){
		int type = -1;
		if(MMPayUtils.qpayOnOff==0 || MMPayUtils.qpayOnOff==1)
		{
			type = getOperatorPayType();
		}
		else if(2==MMPayUtils.qpayOnOff)
		{
			type = PAY_TYPE_QPAY;
		}
		else if(3==MMPayUtils.qpayOnOff)
		{
			type = PAY_TYPE_NOFEE;
		}
		else if(4==MMPayUtils.qpayOnOff)
		{
			type = PAY_TYPE_UNIWo;
		}
		else if(5==MMPayUtils.qpayOnOff)
		{
			type = PAY_TYPE_CTEStore;
		}
		return type;
	}
	
	private void initGamePay(){
		// Both contexts are assigned before the Util calls below.
		Util.context = this;
		Param.context = this;
		IMSI = Util.gbmcGetActiveImsi();
		// Using an empty string keeps the length check and the string concatenation in
		// showSupportDlg from failing on null.
		if(IMSI==null)
		{
			IMSI = "";
		}
		// An IMSI has at most 15 digits, so any extra characters are dropped.
		if(IMSI.length() > 15)	
		{
			IMSI = IMSI.substring(0, 15);
		}
		
		ProjectId = Util.gbmcGetProjectId();
		MMPayUtils.sendChannelId(this, ProjectId + "");
		
		// This is the only place QpayPayer is initialized; initOperatorSDK leaves the QPAY case
		// empty.
		if(isSupportQPAY){
			QpayPayer.getInstance().init(this);
		}	
		
		GCOffers.getInstance().init(this);
		GCOffers.getInstance().getReminder().setRemindEnable(true);
		GCOffers.getInstance().doUpdate();
		
	}
	
	final void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	final void showExitAlert(){
		// The confirm button is handled by ExitConfirmListener, and the cancel button has no
		// listener, so it only closes the dialog.
		DialogInterface.OnClickListener listener = new ExitConfirmListener(this);
		new AlertDialog.Builder(this)
		.setTitle("确定要退出游戏吗？")
		.setPositiveButton("确定", listener)
		.setNegativeButton("取消", null)
		.show();
	}
	
    public void addCoin(int c){
    	nativeAddCoin(c);
    }
	
	public void exitGame(){
    	nativeExit();
	}
	// 包信息获取
	private void getPackageInfo(){
		// If the package lookup throws, native code still receives the values gathered so far,
		// with null strings and a version code of 0 for the rest.
		PackageManager pm = getPackageManager();
		String PackageName = null;
		String VersionName = null;
		int VersionCode = 0;
		String AppName = null;
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			PackageName = pInfo.packageName;
			VersionName = pInfo.versionName;
			VersionCode = pInfo.versionCode;
			ApplicationInfo appInfo = pm.getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
			AppName = pm.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		nativeGetPackageInfo(PackageName, VersionName, VersionCode, AppName);
	}
	

	/**
	 * Looks up the price for item, chooses the payer from the current params, and starts payment.
	 * For example, with qpayOnOff 2, QpayPayer.startPay receives arrayPrice[item]. The CMGAME,
	 * Egame and default cases leave rt at 0, so no payer runs and no rollback happens.
	 */
	final void brilaVik(int item){
		Log.d("bridalix", "brilaVik.paramInt = " + item);
		setType(item);
		//检查飞行模式
		int type = -1;
		int rt = 0;
		// item indexes arrayPrice directly with no bounds check, so it must be less than the
		// length passed to initArrayPrice; calling before initArrayPrice has run throws on the
		// null array.
		int price= arrayPrice[item];
		type = getPayTypeFromParams();
		setPayType(type);
		// The airplane-mode block applies only to the MM route; on that return, and on the NOFEE
		// return, mType keeps the item index.
		if(IsAirModeOn(this) && PAY_TYPE_MM == type)
		{
			showPlaneMsg();
			return;
		}

		switch(type)
		{
			case PAY_TYPE_NOFEE:
				showNoPayMsg();
				return;
			case PAY_TYPE_QPAY:
				rt = QpayPayer.getInstance().startPay(price);
				break;
			case PAY_TYPE_MM:
				rt = MMsmsPayer.getInstance().startPay(price);
				break;
			case PAY_TYPE_CMGAME:
				break;
			case PAY_TYPE_Egame:
				
				break;
			// 中国电信支付
			case PAY_TYPE_CTEStore:
				
				rt = CTEStorePayer.getInstance().startPay(price);
				break;
			case PAY_TYPE_UNIWo:
			
				rt = UniWoPayer.getInstance().startPay(price);
				break;
			default:
			
				break;
			 
		}
		
		// The QPAY, MM, CTEStore and UniWo branches assign rt; a payer without a fee code for the
		// price returns -1 and reaches this rollback.
		if(rt < 0)
		{
			setType(-1);
			// Tells the native side that no coins were granted.
			addCoin(-1);
		
			  Toast toast= Toast.makeText(this, "此价格的礼包已经卖完！请选择其他礼包",
			  Toast.LENGTH_SHORT); toast.show();
			 
		}
	}

	void showWebPrize(int prizeId, int money) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// mMain is set before anything else runs, so static code can reach the live activity.
		mMain = this;
		getPackageInfo();

		//初始化游戏计费
        initGamePay();
	}
	
	public int getType() {
		return mType;
	}
		
	/**
	 * Copies the values, so later changes to the caller's array do not affect prices. A second
	 * call replaces the table.
	 */
	public void initArrayPrice(int[] prices){
		arrayPrice = new int[prices.length];
		for (int i = 0; i < prices.length; ++i) {
			arrayPrice[i] = prices[i];
		}
	}
	
	/**
	 * Initializes only the carrier SDK that matches the params and the SIM, then reports the pay
	 * type and the price table to native code. It reads arrayPrice, so initArrayPrice must have
	 * run first.
	 */
	public void initOperatorSDK(){
		if(MMPayUtils.qpayOnOff==0 || MMPayUtils.qpayOnOff==1)
		{
			// With qpayOnOff 1 and a TELECOM SIM, this path initializes only CTEStorePayer.
			if (isSupportMM | isSupportUNI | isSupportUNIWo | isSupportCTEStore) {
		        String sProvidersID = SmsPay.getSimOperator(this);

				if ("SZX".equals(sProvidersID)) {
					if (isSupportMM) {
						MMsmsPayer.getInstance().init(this);
					}
				}
				else if ("UNICOM".equals(sProvidersID)){
					if (isSupportUNIWo) {
						UniWoPayer.getInstance().init(this);
					}
				}
				else if ("TELECOM".equals(sProvidersID)) {
					if (isSupportCTEStore) {
						CTEStorePayer.getInstance().init(this);
					}
				}
			}	
		}
		else if(2==MMPayUtils.qpayOnOff)
		{
			//QPay
		}
		else if(3==MMPayUtils.qpayOnOff)
		{
			//No Pay
		}
		else if(4==MMPayUtils.qpayOnOff)
		{
			//UNI
			UniWoPayer.getInstance().init(this);
		}
		else if(5==MMPayUtils.qpayOnOff)
		{
			//CTE
			CTEStorePayer.getInstance().init(this);
		}


		// This recomputes the same pay type that brilaVik will choose, as long as qpayOnOff and
		// the SIM operator do not change in between.
		int payType = getPayTypeFromParams();
		nativePayParam(payType);
		nativeInitPayPrice(arrayPrice);
	}
	
	public int getPayType(){
		return mPayType;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// mPayType is whatever the last brilaVik chose, so results are routed only to that payer;
		// CTEStore needs the returned Intent to finish its flow.
		if(mPayType == PAY_TYPE_UNI){
			if(isSupportUNI){
			
			}
		}
		else if(mPayType == PAY_TYPE_CTEStore){
			if(isSupportCTEStore){
				CTEStorePayer.getInstance().onPayResult(data);
			}			
		}
		
	}
		
	/**
	 * Delegates directly to native code, which produces the string for the given type.
	 */
	public String getStringCode(int type){
		return nativeGetString(type);
	}

	// 联系电话等
	public void showSupportDlg() {
		// Appends the current IMSI to the contact text so the player can quote it.
		new AlertDialog.Builder(this)
				.setTitle("联系客服")
				.setMessage(
						"电话：0000-00000000\n" + "手机：10000000000\n"
								+ "Q  Q：100000000\n" + "邮箱：support@mail.example\n"
								+ "IMSI :  " + IMSI).setPositiveButton("确定", null)
				.show();
	}

}
