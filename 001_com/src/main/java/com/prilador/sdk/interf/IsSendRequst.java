package com.prilador.sdk.interf;

import android.content.Context;

/**
 * 是否可以发送广告请求
 */
public interface IsSendRequst {
	boolean isSend(Context context, String slot);
}
