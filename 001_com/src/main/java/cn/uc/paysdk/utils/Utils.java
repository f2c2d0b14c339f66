/*
 * Static helpers for the pay flow: checking required Intent extras, cleaning up files left by an
 * earlier install, and turning a pay-info query string into Intent extras. translateJSPayInfo
 * splits the string on "&" and hands each pair to translateCodeIntent, which maps known keys to
 * extra names.
 */
package cn.uc.paysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.upgrade.SDKUpgradeCtrl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 工具类
 * */
public class Utils {
	
	private static final String TAG = "Utils";

	private static final String IMAGE_PATH = "images/pay.png";
	

	private Utils(){
	}
	/**
	 * 验证关键参数是否为空
	 * 列表按(key, name, 失败原因)三个一组
	 * */
	public static String checkInvalidParams(Intent intent, String orderNumber, List<String> paramEmptyList) {
		// The list is read in groups of three, and size/3 truncates. With seven entries, only two
		// groups are checked and the last entry is ignored. The first key that is absent or empty
		// is marked failed for the order, and its name is returned. A null result means every
		// group passed.
		for(int i = 0; i < paramEmptyList.size() / 3; i++) {
			String keyCode = paramEmptyList.get(i * 3);
			String keyName = paramEmptyList.get(i * 3 + 1);
			String failReason = paramEmptyList.get(i * 3 + 2);
			if(!intent.hasExtra(keyCode)) {
				Logger.markFail(orderNumber, failReason, "");
				return keyName;
			} else if(TextUtils.isEmpty(intent.getStringExtra(keyCode))) {
				Logger.markFail(orderNumber, failReason, "");
				return keyName;
			}
			SDKLog.d(TAG, "检查参数是否为空->key:" + keyCode + " name:" + keyName);
		}
		return null;
	}
	
	/**
	 * 替换安装的时的操作
	 * */
	public static void handleReplaceInstall(Context context) {
		String basePath = context.getFilesDir().getAbsolutePath() + File.separator + "UCPaySDK";
		String entryPath = basePath + File.separator + "jars" + File.separator + "entry.xml";
		// The cached pay image is deleted on every call, whatever the version check below decides.
		String payLogoPath = context.getFilesDir().getAbsolutePath() + File.separator + IMAGE_PATH;
		File image = new File(payLogoPath);
		if(image.exists()) {
			image.delete();
		}

		// 获取entry version
		String version = SDKUpgradeCtrl.getEntryVersion(entryPath);
		// When no entry version is found, only the leftover .so is removed and the base directory
		// is kept.
		if(TextUtils.isEmpty(version)) {
			SDKUpgradeCtrl.delete(NativeApi.getSoFullPath(context));    // delete remain so 
		} else {
			// 低于4.5.1时删除旧的目录和so
			if(VersionUtil.versionCompare("4.5.1", version) > 0) { 
				SDKUpgradeCtrl.delete(basePath);
				SDKUpgradeCtrl.delete(NativeApi.getSoFullPath(context));    // delete remain so 
			}
		}
	}
	
	
	
	/**
	 * 将key=value字符串转换成意向参数
	 * */
	private static void translateCodeIntent(String content, Intent intent) {
		// Only pairs with exactly two parts are used. "a=b=c" gives three parts, and "a=" gives
		// one because split drops trailing empty strings, so both are ignored. Keys match
		// case-insensitively, and some are renamed, for example order_id becomes cp_order_id.
		// Unknown keys add nothing.
		String[] tempContent = content.split("\\=");
		if (tempContent.length == 2) {
			if (tempContent[0].equalsIgnoreCase("game_id")) {
				intent.putExtra("game_id", tempContent[1]);
			} else if (tempContent[0].equalsIgnoreCase("order_id")) {
				intent.putExtra("cp_order_id", tempContent[1]);
			} else if (tempContent[0].equalsIgnoreCase("user_id")) {
				intent.putExtra("user_id", tempContent[1]);
			} else if (tempContent[0].equalsIgnoreCase("prd_name")) {
				try {
					intent.putExtra("product_name", URLDecoder.decode(tempContent[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// When this exception occurs, no product_name extra is added at all.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					// A literal '%' or a malformed escape cannot be decoded, so the name is kept as is.
					intent.putExtra("product_name", tempContent[1]);
				}
			} else if (tempContent[0].equalsIgnoreCase("order_amt")) {
				intent.putExtra("order_amount", tempContent[1]);
			} else if (tempContent[0].equalsIgnoreCase("notify_url")) {
				intent.putExtra("notify_url", tempContent[1]);
			} else if (tempContent[0].equalsIgnoreCase("attach_info")) {
				intent.putExtra("attach_info", tempContent[1]);
			}
		}
	}
	/**
	 * 将切割jspayinfo拼装成意向
	 * */
	public static void  translateJSPayInfo(String jsPayInfo , Intent intent) {
		if (!TextUtils.isEmpty(jsPayInfo)) {
			// Empty pieces from "&&" or a trailing "&" are skipped. A key repeated later
			// overwrites the earlier extra, because putExtra replaces a value by name.
			String[] jspayInfo = jsPayInfo.split("\\&");
			for (String pair : jspayInfo) {
				if(!TextUtils.isEmpty(pair)){
					translateCodeIntent(pair, intent);
				}
			}
		}
	}

}
