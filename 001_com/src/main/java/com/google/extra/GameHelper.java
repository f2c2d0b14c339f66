package com.google.extra;

import android.content.Context;

/**
 * 游戏大厅等功能使用的 Context，由游戏主界面设置。
 */
public class GameHelper {
	private static final class GameHelperHolder {
		private static final GameHelper instance = new GameHelper();
	}

	public static GameHelper getInstance() {
		return GameHelperHolder.instance;
	}

	private Context mContext = null;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
