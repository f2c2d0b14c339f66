/*
 * Starts third-party carrier billing libraries bundled with the app, finding each one by class
 * name through reflection, so an absent library does not break compilation. Each public init
 * method is independent and logs its progress through SDKLog. initMM and initUnicom take the
 * Application. Every init method except initMM318 swallows failures instead of rethrowing them.
 */
package cn.uc.paysdk.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 运营商基地初始化
 * */
public class ISPHelper {

	private static final String TAG = "ISPHelper";
	
	private ISPHelper() {
	}
	
	
	/**
	 * 通过反射初始化MM计费
	 * */
	public static void initMM(Application app) {
		SDKLog.d(TAG, "MM初始化开始 ...");
		
		// version records which helper was found and decides below whether install(Application) is
		// called. The value "3.1.8" means initMM318 has already run.
		String version = "3.1.9";
		try {
			Class<?> helper = null;
			try {
				// 尝试去反射mm 319
				helper = Class.forName("com.secneo.mmb.Helper");
			} catch (ClassNotFoundException e) {
				// 找不到时反射3.1.8.2的helper
				helper = Class.forName("com.secneo.wrapper.Helper");
				version = "3.1.8.2";
			}catch(Exception e){
				initMM318(app);
				version = "3.1.8";
			}
			if(!version.equals("3.1.8")){
				try { 
					Method install = helper.getMethod("install",
							new Class<?>[] { Application.class });
					// Any reflection failure other than a missing install method is caught by the
					// outer Throwable handler.
					install.invoke(helper, new Object[] { app });
				}
				catch (NoSuchMethodException e) {
					// 没有install方法时退回3.1.8的方式
					initMM318(app);
				}
			}
		} catch (Throwable e) {
			SDKLog.d(TAG, "application 初始化mm失败");
		}
		SDKLog.d(TAG, "MM初始化结束 ...");
	}

	/**
	 * 通过dexhelper初始化mm 3.1.8
	 * */
	public static void initMM318(Application app) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// Unlike the other init methods, failures here propagate to the caller. initMM catches
		// them through its outer Throwable handler. The protected jar name is passed to install as
		// the second argument.
		Class<?> kdPayTransferHelper = Class.forName("com.secneo.sdkp.DexHelper");
		Method method = kdPayTransferHelper.getMethod("install",new Class<?>[]{Application.class, String.class});
		if(method != null) {
			method.invoke(kdPayTransferHelper, new Object[]{app, "mmbilling.3.1.8.jar.protected.jar"});
		} else {
			SDKLog.d(TAG , "DexHelper.install反射调用失败!");
		}
	}
	

	/**
	 * desc:初始化移动基地
	 */
	public static void initNJ() {
		SDKLog.d(TAG, "移动基地初始化开始 ...");
		try {
			// loadLibrary resolves the short name to libmegjb.so. A missing library raises
			// UnsatisfiedLinkError, which is an Error, so Throwable must be caught.
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			SDKLog.d(TAG, 5004, "加载南京基地libmegjb.so失败!");
		}
		SDKLog.d(TAG, "移动基地初始化结束 ...");
	}
	
	
	/**
	 * desc:初始化联通 a在Application中初始化 
	 */
	public static void initUnicom(Application app) {
		try {

			SDKLog.d(TAG, "联通初始化开始 ...");
			Class<?> utilsClz = Class.forName("com.unicom.dcLoader.Utils");
			Method getInstance = utilsClz.getMethod("getInstances");
			if(getInstance == null) {
				SDKLog.d(TAG, 5000, "找不到单例入口函数!");
			} else {
				Object obj = getInstance.invoke(utilsClz);
				if(obj == null) {
					SDKLog.d(TAG, 5001, "初始单例失败!");
				} else {
					// 初始化
					Class<?> resultListener = Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
					Method initSDK = obj.getClass().getMethod("initSDK", new Class<?>[]{Context.class, resultListener});
					if(initSDK == null) {
						SDKLog.d(TAG, 5002, "找不到initSDK函数!");
					} else {
						// 用动态代理生成回调监听
						Class<?>[] subClass = new Class[] {resultListener};
						// The proxy implements the listener interface loaded by the library's own
						// class loader, so it matches initSDK's parameter type. Every callback
						// goes to UnipayPayResultHandler, which ignores it.
						Object listenerProxy = Proxy.newProxyInstance(resultListener.getClassLoader(), subClass, new UnipayPayResultHandler());
						initSDK.invoke(obj, app, listenerProxy);
						SDKLog.d(TAG, "联通初始化结束 ...");
					}
				}
			} 
		} catch (Throwable e) {
			// Every failure along the way, including missing classes, lands here and is logged
			// with this same code.
			SDKLog.d(TAG, 5003, "registerEnvironment函数调用失败!");
		}
	}
}
