package com.prilador.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

/**
 * 位置信息: 有定位权限时取最后已知位置
 */
public class GeoInfo {

	public static JSONObject loc;

	public static void initGeoInfo(Context context) {
		loc = null;
		try {
			if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				return;
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				JSONObject json = new JSONObject();
				json.put("lat", location.getLatitude());
				json.put("lon", location.getLongitude());
				loc = json;
			}
		} catch (Exception e) {
		}
	}
}
