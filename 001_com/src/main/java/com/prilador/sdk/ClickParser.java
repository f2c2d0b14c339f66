package com.prilador.sdk;

/**
 * 上报及配置请求的解析, 原样返回服务器数据
 */
public class ClickParser extends JsonParser<String> {

	@Override
	public Object parseInBackgroud(Object body) {
		return String.valueOf(body);
	}
}
