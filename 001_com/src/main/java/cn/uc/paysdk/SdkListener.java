/*
 * Keeps one process-wide SdkListener: initCore stores an activity in it through init, and command
 * 0 takes the Intent stored under "intent" in the param Bundle, retargets it at SDKActivity with
 * FLAG_ACTIVITY_NEW_TASK and starts it. Every command returns a new empty Bundle.
 */
package cn.uc.paysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * 业务方相关接口 ，用于激活SDKActivity
 * 
 *
 */
public class SdkListener implements CallbackListener {

	/** 单例 */
	private static SdkListener _sdklistener = null;
	/** 上下文对象 */
	private Context context = null;
	
	public static SdkListener getSdkListener() {
		if (_sdklistener == null) {
			_sdklistener = new SdkListener();
		}
		return _sdklistener;
	}

	/**
	 * 处理支付模块的回调，命令0时启动SDKActivity
	 * @param command 命令类型
	 * @param param 参数
	 */
	public Bundle callback(int command, Bundle param) {
		Intent itCallActivity;
		Bundle mBundle = new Bundle();
		switch (command) {
		case 0: { // 启动支付
			itCallActivity = param.getParcelable("intent");
			itCallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With no context from a prior init call, the launch is skipped without an error.
			if (context != null) {
				itCallActivity.setClass(context, SDKActivity.class);
				context.startActivity(itCallActivity);
			}
			break;
		}
		default:
			break;
		}
		return mBundle;
	}
	
	@Override
	public Object callback(int command, Object param) {
		return callback(command, (Bundle)param);
	}

	/**
	 * 初始化监听，用于激活SDKActivity
	 * @param context 上下文对象
	 * @return
	 */
	public SdkListener init(Context context) {
		this.context = context;
		return _sdklistener;
	}
	
}
