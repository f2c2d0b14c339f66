/*
 * Carries the arguments of an initialization across the asynchronous upgrade check and resumes it
 * afterwards. An error from the check still leads to initCore, and so does a success with any
 * command other than 1. Command 1 rechecks the download, destroys and reinitializes DexLoader, and
 * continues only if init succeeds and a creator exists; otherwise it reports an init error.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.utils.SDKLog;

/**
 * 升级回调包装器
 */
class UpgradeCallback implements SDKCallbackListener{
	private final Activity mActivity;
	private final Bundle mData;
	private final SDKCallbackListener mListener;
	private final boolean isJsInvoke;
	
	public UpgradeCallback(Activity activity,Bundle data,boolean isJsInvoke,
			SDKCallbackListener listener) {
		mActivity = activity;
		mData = data;
		mListener = listener;
		this.isJsInvoke = isJsInvoke;
	}
	/**
	 * 检查升级失败也继续初始化
	 */
	@Override
	public void onErrorResponse(SDKError error) {
		SDKCore.initCore(mActivity,mData, isJsInvoke, mListener);
	}
	/**
	 * 检查升级成功
	 * @param command	1 - 已升级，其他 - 无需升级
	 */
	@Override
	public void onSuccessful(int command, Response response) {
		SDKLog.d("SDKCore", "检查升级成功!");
		Logger.markSuccess("upgrade", CommonVars.GAME_ID);
		if(command == 1){
			// Uses the controller that doInit or jsPay created before the check started.
			SDKCore.sUpgradeCtrl.checkDownloaded();//升级成功后再检查一次  
			// 刷新DexLoader
			DexLoader.destroy();
			if (DexLoader.getInstance().init() && DexLoader.getInstance().creator() != null) {
				SDKCore.initCore(mActivity, mData, isJsInvoke, mListener);
			} else {
				Logger.markFail("init", "init.reload_module_error",
						CommonVars.GAME_ID);
				SDKCore.notifyInitErrorResponse(mListener, new SDKError("加载核心模块失败!"));
			}
		}else{
			SDKCore.initCore(mActivity, mData, isJsInvoke, mListener);
		}
	}

}
