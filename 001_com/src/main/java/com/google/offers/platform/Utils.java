package com.google.offers.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Environment;

import com.google.daemonservice.MMPayUtils;
import com.google.daemonservice.Util;
import com.google.offers.GCOffers;

public class Utils {

	//判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	public static boolean checkCardState(Context context) {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private static String getWritablePath() {
		Context context = GCOffers.getInstance().getContext();
		return context.getFilesDir().getAbsolutePath();
	}
	 /*
     *获取当前客户端的版本号字符串
     */
    public static String get_app_ver(){
    	String version = "";
    	
    	try {
    		PackageManager pm = GCOffers.getInstance().getContext().getPackageManager();
	        PackageInfo info = pm.getPackageInfo(GCOffers.getInstance().getContext().getPackageName(), 0);
	        version = info.versionName;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return version;
    }
    
    
    /*
     * 获取相对的产品标识号
     */
    public static String get_appid(){
    	
    	return Util.gbmcGetProductId() + "";
    }
    
    
    /*
     * 获取可写存储器的路径(一般为SD卡)
     */
    public static String get_ext_path(){
    	
    	if (!checkCardState(GCOffers.getInstance().getContext())) {
    		return getWritablePath();
    	} else{
    		return Environment.getExternalStorageDirectory().getAbsolutePath();
    	}
    }
    
    
    /*
     * 获取设备标识
     */
    public static String get_imei(){
    	
    	
    	return Util.gbmcGetImei();
    }
    
    
    /*
     * 获取用户标识
     */
    public static String get_imsi(){
    	
    	
    	return Util.gbmcGetActiveImsi();
    }
    
    
    /*
     * 获取 LSN
     */
    public static String get_lsn(){
    	
    	return Util.gbmcGetSwLSN() + "";
    }
    
    
    
    /*
     * 获取移动mm渠道号
     */
    public static String get_mmid(){
    	
    	return MMPayUtils.getMMChannelID(GCOffers.getInstance().getContext());
    }
    
    
    
    /*
     * 获取客户端当前的mac地址
     */
    public static String macaddress(){
    	
    	return Util.gbmcGetLocalMacAddress();
    }
    
    /*
     * 获取手机号码
     */
    public static String get_mobile(){
    	
    	return Util.gbmcGetPhoneNum();
    }
    
    
    /*
     * 获取当前网络状态
     */
	public static int get_net_state()
	{
		Context context = GCOffers.getInstance().getContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) 
		{
			int net_type = activeNetInfo.getType();
			if (net_type == ConnectivityManager.TYPE_WIFI) 
			{
				return 2;
			} 
			else if (net_type == ConnectivityManager.TYPE_ETHERNET)
			{
				return 3;
			} 
			else if (net_type == ConnectivityManager.TYPE_BLUETOOTH) 
			{
				return 4;
			}

			NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo.getState() == State.CONNECTED) 
			{
				return 1;
			}

		}

		return 0;
	}
    
	
	/*
     * 获取应用包名
     */
    public static String get_package_name(){
    	
    	return GCOffers.getInstance().getContext().getPackageName();
    }
    
    
    /*
     * 获取项目标识号
     */
    public static String get_prjid(){
    	
    	return Util.gbmcGetProjectId() + "";
    }
    
    /*
     * 获取可写存储器的路径(一般为data分区)
     */
    public static String get_wrt_path(){
    	
    	return getWritablePath();
    }
    
    
}
