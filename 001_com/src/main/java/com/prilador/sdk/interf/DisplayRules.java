package com.prilador.sdk.interf;

import android.content.Context;

import java.util.ArrayList;

/**
 * 广告展示规则
 */
public interface DisplayRules {
	boolean isValid(Context context, String denyPkg, String havePkg, ArrayList<String> ruleUrls);
}
