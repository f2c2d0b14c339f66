/*
 * Static helpers for a companion game-hall app identified by a fixed package name. They detect
 * launches from that app by an intent extra, check whether it is installed and whether its version
 * code falls in accepted ranges, and start its home screen. Every installation check goes through
 * isAppInstalled, which returns the PackageManager info or null. The privilege check and the
 * launcher take their Context from GameHelper's singleton, so it must be ready before they are
 * called.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.extra.GameHelper;

public class GNGameHallSDK {
	private final static String GN_GAME_HALL_PACKAGENAME = "gn.com.android.gamehall";
	private final static String FROM = "from";
	private final static String LAUNCH_GAME_EXTRA_FROM_VALUE = "GNGameHall_Privilege";

	public static boolean isFromGNGameHall(Intent intent) {
		boolean ret = false;
		// True only when the "from" extra exactly equals the privilege marker; a missing intent or
		// extra gives false.
		if (intent != null && intent.getStringExtra(FROM) != null) {
			ret = LAUNCH_GAME_EXTRA_FROM_VALUE.equals(intent
					.getStringExtra(FROM));
		}
		return ret;
	}

	public static boolean isGNGameHallInstalled(Context ctx) {
		boolean ret = false;
		if (isAppInstalled(ctx, GN_GAME_HALL_PACKAGENAME) != null)
			ret = true;
		return ret;
	}

	/**
	 * 检查游戏大厅的版本是否支持游戏特权
	 * 
	 * @return 如果游戏大厅的版本支持游戏特权则返回true，否则返回false。
	 */
	public static boolean isSupportGamePrivilege(String secenceID) {
		boolean ret = false;
		if (isAppInstalled(GameHelper.getInstance().getContext(), GN_GAME_HALL_PACKAGENAME) != null) {
			int version = isAppInstalled(GameHelper.getInstance().getContext(), GN_GAME_HALL_PACKAGENAME).versionCode;
			// && binds tighter than ||, so this accepts codes from 1020002608 to 1020002699
			// inclusive, or any code of 1020002704 or above.
			if (1020002608 <= version && version <= 1020002699 || version >= 1020002704) {
				ret = true;
			}
		}
		return ret;
	}

	private static PackageInfo isAppInstalled(Context ctx, String packageName) {
		PackageInfo pi = null;
		try {
			// Flags 0 asks only for basic package info; a missing package throws
			// NameNotFoundException, which becomes null below.
			pi = ctx.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 打开GN gamehall
	 */
	public static void launchGNGameHall() {
		try {
			Intent startIntent1 = new Intent();
			startIntent1.setAction("gn.com.android.gamehall.action.HOME");
			startIntent1.putExtra(FROM, "示例公司_消灭糖果星星_toGionee");
			startIntent1.putExtra("source", "示例公司_消灭糖果星星_toGionee");
			startIntent1.putExtra("packageName", "wb.gc.xmxx.zxb.jinli");
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if (!(GameHelper.getInstance().getContext() instanceof Activity)) {
				startIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			GameHelper.getInstance().getContext().startActivity(startIntent1);
		} catch (Exception e) {
			Log.e("cyTest", "open gamehall error");
			Toast.makeText(GameHelper.getInstance().getContext(), "请安装游戏大厅", Toast.LENGTH_SHORT).show();
		}

	}

}
