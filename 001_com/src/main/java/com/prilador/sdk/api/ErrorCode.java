package com.prilador.sdk.api;

/**
 * 错误码
 */
public enum ErrorCode {
	NOT_SEND_REQUEST_ONEHOUS_LIMIT, PKG_RULE_LIMIT, AD_NOT_FOUND, FOUND_AD_ERR, APP_FREQUENCY_LIMIT, PARAMETER_ERR_LIMIT,
	REQUEST_STATE_LIMIT;

	public String getCode() {
		return name();
	}
}
