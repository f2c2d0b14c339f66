/*
 * Builds a nested JSON description of the device, SIM, locale, host app and SDK for log records.
 * formatBaseInfo calls the five section builders in a fixed order, and each builder returns its
 * own JSONObject. Values come partly from the LogContext$SystemProxy argument and partly from
 * static helpers that read CommonVars.context rather than the proxy's context. Each builder
 * catches its own exceptions and returns whatever keys it managed to add before the failure.
 */
package cn.uc.paysdk.log.utils;

import android.os.Build;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.SharePreferenceCustom;
import cn.uc.paysdk.common.utils.DeviceInfoUtil;
import cn.uc.paysdk.common.utils.FileUtil;
import cn.uc.paysdk.common.utils.MCCCode;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.StorageUtil;
import cn.uc.paysdk.log.LogContext$SystemProxy;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class BaseInfo {

	/**
	 * 版本
	 */
	public static final int VERSION = 1;

	/**
	 * 格式化基础参数
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return a JSONObject
	 */
	public JSONObject formatBaseInfo(LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		// An exception here keeps the sections already put and skips the rest, so a partial object
		// is returned rather than nothing.
		try {
			// The version is stored as a string, so readers see "1" rather than the number 1.
			ob.put("ver", VERSION + "");
			ob.put("device", getDeviceParams(arg));
			ob.put("sim", getSimParams(arg));
			ob.put("config", getConfigParams(arg));
			ob.put("app", getAppParams(arg));
			ob.put("sdk", getSdkParams(arg));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 获取应用sdk相关信息
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return a JSONObject
	 */
	protected JSONObject getAppParams(LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("ci", arg.getSDKCI());
			ob.put("biz_id", arg.getBizId());
			ob.put("gameid", arg.getGameId());
			ob.put("gamesdkver", arg.getGameSDKVersion());
			// The package name is taken from the proxy's context, while the device and SDK
			// sections read CommonVars.context.
			ob.put("pkgname", PackageUtil.getPkgName(arg.getContext()));
			// 渠道号
			ob.put("chid", arg.getChannelId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 获取手机Config配置信息
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return json
	 */
	protected JSONObject getConfigParams(LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		try {

			ob.put("language", Locale.getDefault().getDisplayLanguage());
			ob.put("country", Locale.getDefault().getCountry());
			// Passing false selects the standard-time name, so the short name does not change
			// while daylight saving is in effect.
			ob.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 获取手机设备相关属性
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return a JSONObject
	 */
	protected JSONObject getDeviceParams(LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		try {

			ob.put("os", arg.getOSName());
			ob.put("osver", arg.getOSVersion());
			// The API level is stored as text, matching the string-typed ver value.
			ob.put("api", "" + Build.VERSION.SDK_INT);
			ob.put("screen",
					DeviceInfoUtil.getScreenPixels(CommonVars.context));
			ob.put("ram", StorageUtil.getRamSize());
			// Available internal and external storage are passed through formatSize, while ram is
			// put exactly as StorageUtil returns it.
			ob.put("inmem", StorageUtil.formatSize(
					StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));
			ob.put("exmem", StorageUtil.formatSize(
					StorageUtil.getExternalStorageAvaliableSize(CommonVars.context)));
			ob.put("model", Build.MODEL);
			ob.put("manufacturer", Build.MANUFACTURER);
			ob.put("product", Build.PRODUCT);
			ob.put("device", Build.DEVICE);
			ob.put("imei", arg.getIMEI());
			ob.put("mac", arg.getMac());
			ob.put("display", Build.DISPLAY);
			ob.put("brand", Build.BRAND);
			ob.put("abi", Build.CPU_ABI);
			ob.put("abi2", Build.CPU_ABI2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 获取UCPayPlugin SDK相关属性
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return Json
	 */
	protected JSONObject getSdkParams(LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("shell", FileUtil.getVersionFromAssetsFile(CommonVars.context));
			ob.put("sdkver", CommonVars.SDK_VERSION);
			// so的版本
			ob.put("sover", NativeApi.getVersion());
			// Both timestamps are read from stored user data by key, so their format is whatever
			// was saved under firstTimeUsed and onlineUpdateTime.
			ob.put("first_used_t", SharePreferenceCustom.getUserdata(CommonVars.context,
					"firstTimeUsed"));
			ob.put("upgrade_t", SharePreferenceCustom.getUserdata(CommonVars.context,
					"onlineUpdateTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}

	/**
	 * 获取手机Sim卡相关信息
	 * @param arg 属于LogContext$SystemProxy类型的arg
	 * @return a JSONObject
	 */
	protected JSONObject getSimParams(
			LogContext$SystemProxy arg) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("phone", arg.getPhoneNumber());
			ob.put("imsi", arg.getIMSI());
			ob.put("iccid", arg.getICCID());
			ob.put("simoper", arg.getSimOperator());
			// The country key is added only when the operator code has at least three characters.
			// For example, "12345" gives the prefix "123", which is parsed to 123 and looked up in
			// MCCCode.array. A non-numeric prefix throws NumberFormatException, and a null
			// operator throws NullPointerException. Both are caught below and leave the four keys
			// already put. This country is separate from the locale country in the config section.
			if (arg.getSimOperator().length() >= 3) {
				// 运营商代码前三位为MCC
				ob.put("country", MCCCode.array.get(Integer.valueOf(arg.getSimOperator().substring(0, 3))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ob;
	}
}
