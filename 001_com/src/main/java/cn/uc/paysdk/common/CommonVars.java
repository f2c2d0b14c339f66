/*
 * Holds the payment SDK's shared parameters as static fields that other code reads directly: the
 * context, device and SIM details, session values, game and channel ids, integration mode, GUI
 * style and key strings. initVars is the entry point. It first calls preparePublicVars to store
 * the context and query device details through helper utilities. It then copies the caller's
 * Bundle values into the fields, using defaults where a value is missing or not a number. When the
 * Bundle lacks either key string it falls back to PayConfigUtil.load, and a null return means
 * initialisation succeeded.
 */
package cn.uc.paysdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.DeviceInfoUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.PayConfigUtil;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.common.utils.PhoneNumberUtil;
import cn.uc.paysdk.common.utils.SIMCardInfoUtil;
import cn.uc.paysdk.common.utils.SystemInfoUtil;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

	/**
	 * 公用参数包<br>
	 * 内部使用
	 */
	public class CommonVars {
		/**
		 * 单页整合接入方式
		 */
		public final static int MODE_SINGLE_INTEGRATION = 0;
		/**
		 * 多页整合接入方式
		 */
		public final static int MODE_MUTIL_INTEGRATION = 1;
		/**
		 * "AP"业务
		 */
		public final static String BIZ_AP = "AP";
		/**
		 * "JY"业务
		 */
		public final static String BIZ_JY = "JY";
		/**
		 * "PP"业务
		 */
		public final static String BIZ_PP = "PP";
		/**
		 * "FT"业务
		 */
		public final static String BIZ_FT = "FT";
		
		/**
		 * AP业务平台 GUI样式为0：可选支付方式
		 */
		public final static int GUI_STYLE_0 = 0;
		/**
		 * AP业务平台 GUI样式为1：固定支付方式
		 */
		public final static int GUI_STYLE_1 = 1;
		// ------------------------------------公用参数-------------------------------------- 
		/**
		 * 开发模式
		 */
		public final static boolean release = false;
		
		/**
		 * SDK版本号
		 */
		public final static String SDK_SHELL_VERSION = "4.5.1";
		/**
		 * SDK版本号
		 */
		public static String SDK_VERSION = "4.5.1";
		/**
		 * 游戏SDK版本号
		 */
		public static String GAME_SDK_VER = "";
		/**
		 * Toke令牌
		 */
		public static String SESSION_ID = "";
		/**
		 * 服务端access_token
		 */
		public static String SERVICE_TICKET ="";
		/**
		 * 游戏业务编号
		 */
		public static String GAME_BIZ_ID = BIZ_JY;
		/**
		 * 是否开启调试模式
		 */
		public static boolean debugMode = false;
		/**
		 * Context
		 */
		public static Context context = null;
		/**
		 * 设备IMEI号
		 */
		public static String EQUIPMENT_IMEI;
		/**
		 * 设备MAC地址
		 */
		public static String EQUIPMENT_MAC;
		/**
		 * 设备型号
		 */
		public static String EQUIPMENT_MODEL;
		/**
		 * 操作系统版本号
		 */
		public static String EQUIPMENT_OS;
		/**
		 * 操作系统名称
		 */
		public static String EQUIPMENT_OS_NAME = "Android";
		/**
		 * 手机号
		 */
		public static String PHONE_NUMBER;
		/**
		 * 手机IMSI号
		 */
		public static String PHONE_IMSI;
		/**
		 * 网络类型
		 */
		public static String NETWORK_TYPE;
		/**
		 * SDK版本号
		 */
		public static String OS_SDK = "";
		/**
		 * 版本号
		 */
		public static String APP_VERSION_CODE;
		/**
		 * SIM卡运营商
		 */
		public static String SIM_OPERATOR;
		/**
		 * SIM卡ICCID号<br>
		 * ICCID即集成电路卡识别码
		 */
		public static String SIM_ICCID;
		/**
		 * 渠道号
		 */
		public static String CHANNEL_ID = "";
		/**
		 * 安全库密钥
		 */
		private static final String PRI_KEY = "m90sewed=***";
		/**
		 * 安全库密钥
		 */
		private static final String PUB_KEY = "m90sewet00*=";
		/**
		 * 安全库密钥
		 */
		public static String PRIVATE_KEY = "";
		/**
		 * 安全库密钥
		 */
		public static String PUBLIC_KEY = "";
		/**
		 * 游戏的包名
		 */
		public static String ORIGINAL_PACKNAME = "";
		/**
		 * 游戏代号
		 */
		public static String GAME_ID = "";
		/**
		 * 游戏代号
		 */
		private static List GAME_ID_LIST = Collections.synchronizedList(new LinkedList());
		/**
		 * 用户ID参数标识
		 */
		public static String USER_ID = "";
		/**
		 * 游戏客户端编号
		 */
		public static String GAME_SDK_CI = "";
		
		/**
		 * SDKActivity是否正在显示
		 */
		public static boolean SDK_ACTIVITY_IS_SHOW = false;
		
		/**
		 * 接入方式<br>
		 * MODE_SINGLE_INTEGRATION 	单页整合<br>
		 * MODE_MUTIL_INTEGRATION	多页整合
		 */
		public static int INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
		
		/**
		 * GUI样式<br>
		 * GUI_STYLE_0 可选支付方式<br>
		 * GUI_STYLE_1 固定支付方式
		 */
		public static int GUI_STYLE = GUI_STYLE_0;
		
		/**
		 * 初始化公用参数
		 */
		public static SDKError initVars(Context context, Bundle bundle) {
			// Runs first so the shared context field and the device fields are filled before any
			// Bundle value is read; code elsewhere that reads CommonVars.context depends on this
			// call.
			preparePublicVars(context);
			// 业务平台参数
			// 是否开启调试模式
			debugMode = bundle.getBoolean("debug_mode", false);
			// Bundle.getString returns null for an absent key, so these fields can end up null
			// instead of keeping their empty-string defaults.
			GAME_SDK_VER = bundle.getString("game_sdk_ver");
			CHANNEL_ID = bundle.getString("channel_id");
			// 游戏ID
			synchronized (GAME_ID_LIST) {
				// The read and the membership check share the list's lock, so concurrent calls add
				// each distinct id, null included, at most once.
				GAME_ID = bundle.getString("game_id");
				if(!GAME_ID_LIST.contains(GAME_ID)){
					GAME_ID_LIST.add(GAME_ID);
				}
			}
			
			// 整合接入方式
			String IntegrationModeStr = bundle.getString("integration_mode");
			// Any integer string is kept as is: "1" gives MODE_MUTIL_INTEGRATION and "7" is stored
			// as 7. Only an empty, absent or non-numeric value falls back to
			// MODE_SINGLE_INTEGRATION.
			if(!TextUtils.isEmpty(IntegrationModeStr)){
				try {
					INTEGRATION_MODE = Integer.parseInt(IntegrationModeStr);
				} catch (NumberFormatException e) {
					INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
				}
			}else{
				INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
			}
			
			// 用户参数
			USER_ID = bundle.getString("user_id");
			SESSION_ID = bundle.getString("session_id");
			SERVICE_TICKET = bundle.getString("service_ticket");
			
			// 业务参数
			GAME_BIZ_ID = bundle.getString("biz_id");
			ORIGINAL_PACKNAME  = bundle.getString("original_packname");
			// An absent or empty original_packname falls back to the host app's own package name.
			if(TextUtils.isEmpty(ORIGINAL_PACKNAME)){
				ORIGINAL_PACKNAME = context.getPackageName();
			}
			
			String GUI_STYLE_STR = bundle.getString("gui_style");
			// gui_style counts only when biz_id equals BIZ_AP ignoring case: biz "ap" with "1"
			// yields GUI_STYLE_1, while biz "JY" with "1" still yields GUI_STYLE_0.
			if(!TextUtils.isEmpty(GUI_STYLE_STR) && BIZ_AP.equalsIgnoreCase(GAME_BIZ_ID)){
				try {
					GUI_STYLE = Integer.parseInt(GUI_STYLE_STR);
				} catch (NumberFormatException e) {
					GUI_STYLE = GUI_STYLE_0;
				}
			}else{
				GUI_STYLE = GUI_STYLE_0;
			}
			
			// The Bundle keys here are the private PUB_KEY and PRI_KEY strings, not the values
			// held in the public fields.
			PUBLIC_KEY = bundle.getString(PUB_KEY);
			PRIVATE_KEY = bundle.getString(PRI_KEY);
			// Missing either value triggers a load through PayConfigUtil. Its listener callbacks
			// do nothing, so success is judged only by the returned boolean and by whether it
			// throws.
			if(TextUtils.isEmpty(PUBLIC_KEY) || TextUtils.isEmpty(PRIVATE_KEY)){
				try {
					boolean loadKeySucc = PayConfigUtil.load(context, new PayConfigUtil.OnLoadListener() {						
						@Override
						public void onSuccess() {
							
						}						
						@Override
						public void onFailed() {
							
						}						
						@Override
						public void onCancel() {
							
						}
					});
					if(!loadKeySucc){
						// A false result and any exception both map to the same error, code 4109.
						return new SDKError("加载安全库文件失败!", 4109);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return new SDKError("加载安全库文件失败!", 4109);
				}
				
			}
			
			// A null result tells the caller initialisation finished without error.
			return null;
		}
		
		/**
		 * Can also be called alone to refresh device details; it overwrites the shared context
		 * with the one given.
		 */
		public static void preparePublicVars(Context _context){
			context = _context;
			EQUIPMENT_IMEI = DeviceInfoUtil.getIMEICode(context);
			EQUIPMENT_MAC = DeviceInfoUtil.getMACAddress(context);
			EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(context);
			EQUIPMENT_OS =SystemInfoUtil.getSysVersion(context);	
			PHONE_NUMBER = PhoneNumberUtil.removePhoneCountryPrefxi(SIMCardInfoUtil.getNativePhoneNumber(context));
			PHONE_IMSI = DeviceInfoUtil.getIMSICode(context);
			NETWORK_TYPE = APNUtil.getApnName(context);
			OS_SDK = SystemInfoUtil.getSDKVersion(context);
			// The integer version code is stored as its decimal string, so 12 becomes "12".
			APP_VERSION_CODE =  Integer.toString(PackageUtil.getPackageVersionCode(context));
			SIM_OPERATOR = PhoneInfoUtil.getOperator(context);
			SIM_ICCID = SIMCardInfoUtil.getSN(context);
		}
		
	}
