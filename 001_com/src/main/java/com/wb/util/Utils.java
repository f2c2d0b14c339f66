/*
 * Static helpers that report app and device details: app version, package name, storage path, MAC
 * address, phone number, IMSI, product and project ids, payment channel id and active network
 * type. Several read the context held by the GCOffers singleton, so that instance must already
 * hold a context before they are called; the others delegate to Util and MMPayUtils.
 */
package com.wb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.daemonservice.MMPayUtils;
import com.google.daemonservice.Util;
import com.google.offers.GCOffers;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Utils {

    /**
     * True only when external storage is mounted for read and write; a read-only mount or any
     * other state gives false.
     */
    public static boolean checkCardState(Context context){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }	

    public static String get_app_ver(){
		String version = "";
		try {
			// Reads versionName for this app's own package; on NameNotFoundException the stack
			// trace is printed and the empty default is returned.
			version = GCOffers.getInstance().getContext().getPackageManager().getPackageInfo(GCOffers.getInstance().getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }
	public static String get_lsn(){
		// Concatenating with an empty string turns whatever the call returns into a String.
		return (Util.gbmcGetSwLSN()+"");
	}


	public static String get_ext_path(){
		String strExtPath = "";
		// Falls back to the Cocos2d-x writable path when external storage is not mounted.
		if (!checkCardState(GCOffers.getInstance().getContext())) {
			strExtPath = Cocos2dxHelper.getCocos2dxWritablePath();
		} else {
			strExtPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		}		
		return strExtPath;
    }

    public static String macaddress(){
    	return Util.gbmcGetLocalMacAddress();
    }
    
    public static String get_appid(){
    	return Util.gbmcGetProductId() + "";
    }

	public static String get_mmid(){	
		return MMPayUtils.getMMChannelID(GCOffers.getInstance().getContext());		
	}
    
    public static String get_prjid(){
    	return Util.gbmcGetProjectId()+"";
    }
    
    public static String get_mobile(){
    	return Util.gbmcGetPhoneNum();
    }
    
    public static String get_imsi(){
    	return Util.gbmcGetActiveImsi();
    }
    
    public static String get_package_name(){
    	return GCOffers.getInstance().getContext().getPackageName();
    }
    
	// 0 = none, 1 = mobile, 2 = wifi, 3 = ethernet, 4 = bluetooth
	public static int get_net_state(){ 
		int netState = 0;
		Context ctx = GCOffers.getInstance().getContext();
		ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();	
		// With no active network the result stays 0.
		if (info != null)
		{
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_WIFI)
			{
				netState = 2;
			}
			else if (nType == ConnectivityManager.TYPE_ETHERNET )
			{
				netState = 3;
			}
			else if (nType == ConnectivityManager.TYPE_BLUETOOTH )
			{
				netState = 4;
			}
			else
			{
                // Any other active type checks the mobile network separately, giving 1 only when
                // it is CONNECTED and 0 otherwise.
                NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                	netState = 1;
                }
			}
		}	
		return netState;
	}        
}
