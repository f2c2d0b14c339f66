/*
 * Answers every call on the listener proxy with null, so delivered pay results are discarded.
 */
package cn.uc.paysdk.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class UnipayPayResultHandler implements InvocationHandler {
	
	public UnipayPayResultHandler() {
	}

	/**
	 * 忽略所有回调
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		return null;
	}
}
