/*
 * Entry points for an embedding app to initialize the payment module, start a payment, run a
 * JavaScript-initiated payment and shut down. initSDK and jsPay check the caller's Intent extras
 * and set up CommonVars and the logger. They then move to a background thread that checks for a
 * downloaded upgrade and asks the dynamically loaded CheckAndDownload dispatcher to check for
 * upgrades. Initialization ends in initCore, which hands the data to the InitSdk or JsPay
 * dispatcher, or in notifyInitErrorResponse. sIntegrationMode, set during initSDK or jsPay,
 * decides which extras pay requires, and pay only works once the Pay dispatcher can be obtained
 * from DexLoader.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.upgrade.SDKUpgradeCtrl;
import cn.uc.paysdk.utils.ISPHelper;
import cn.uc.paysdk.utils.NativeHelper;
import cn.uc.paysdk.utils.SDKLog;
import cn.uc.paysdk.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * 控制SDK登录/支付所有生命周期的方法入口 外界组合登录和支付等，都要基于此类提供的方法
 *
 */
public class SDKCore {

    /** 日志标签 */
    private static final String TAG = "SDKCore";

    /** 集成模式，默认0 */
    private static int sIntegrationMode = 0;
    /** 升级适配器 */
    static SDKUpgradeCtrl sUpgradeCtrl = null;

    /**
     * Private so the class is used only through its static methods.
     */
    private SDKCore() {

	}

    /**
     * 检查升级后调用SDK初始化
     *
     * @param mActivity  Activity 上下文对象
     * @param mData      Bundle 初始化数据
     * @param isJsInvoke 是否由JS支付调用
     * @param mListener  SDK回调监听
     */
    static void doInit(Activity mActivity, Bundle mData, boolean isJsInvoke, SDKCallbackListener mListener) {
		// The controller is created once and kept in a static field, because UpgradeCallback reads
		// SDKCore.sUpgradeCtrl after a successful upgrade; it must therefore be set before the
		// CheckAndDownload dispatcher is invoked.
		if (sUpgradeCtrl == null) {
			sUpgradeCtrl = new SDKUpgradeCtrl(mActivity);
		}
		// The same check runs again in UpgradeCallback when the upgrade reports command 1.
		sUpgradeCtrl.checkDownloaded();
		// A null creator means the dynamic module is not usable, so initialization stops here and
		// the listener receives an error instead.
		if (DexLoader.getInstance().creator() != null) {
			IDispatcher checkUpgradeDispatcher = DexLoader
					.getInstance().getDispatcher(
							Commands.CheckAndDownload);
			// A missing upgrade module is not fatal: the failure is logged and initialization goes
			// straight on to initCore without an upgrade check.
			if (checkUpgradeDispatcher == null) {
				SDKLog.w(TAG, 5007,
						"获取检查升级模块失败");
				Logger.markFail("upgrade",
						"upgrade.load_module_error", CommonVars.GAME_ID);
				initCore(mActivity, mData, isJsInvoke, mListener);
			} else {
				SDKLog.d(TAG,"开始调用检查升级接口：CheckAndDownload");
				// From here the flow is asynchronous; UpgradeCallback carries the activity, data,
				// JS flag and listener so that initCore can be resumed from its callbacks.
				checkUpgradeDispatcher.invoke(
						Commands.CheckAndDownload, mData, mActivity,
						new UpgradeCallback(mActivity, mData, isJsInvoke, mListener));
			}
		} else {
			Logger.markFail("init", "init.load_module_error",
					CommonVars.GAME_ID);
			SDKLog.w(TAG, 5008,
					"加载模块失败!");
			notifyInitErrorResponse(mListener, new SDKError("加载模块失败!"));
		}
	}

    /**
     * 退出SDK并停止SDKService
     *
     * @param mActivity Activity 上下文对象
     */
	public static void exitSDK(Activity mActivity) {
        // When CommonVars.context is null the method returns without calling the ExitSdk
        // dispatcher or stopping the service.
        if (CommonVars.context != null) {
            IDispatcher exitsdkDispatcher = DexLoader.getInstance().getDispatcher(Commands.ExitSdk);
            try {
                if (exitsdkDispatcher != null) {
                    exitsdkDispatcher.invoke(Commands.ExitSdk, null, null, null);
                }
                // The service is stopped even when no ExitSdk dispatcher could be obtained; an
                // exception from either step is only printed, so exitSDK never throws.
                Intent pollingIntent = new Intent(CommonVars.context, SDKService.class);
                CommonVars.context.stopService(pollingIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	
    /**
     * 该步是最后的SDK初始化步骤
     *
     * @param mActivity
     * @param mData
     * @param isJsInvoke
     * @param mListener
     */
    static void initCore(Activity mActivity, Bundle mData, boolean isJsInvoke, SDKCallbackListener mListener) {
        // SdkListener is given the activity before any dispatch so that its command-0 callback has
        // a context for starting SDKActivity.
        try {
            // 初始化回调接口
            SdkListener.getSdkListener().init(mActivity);
            // 调用SDK入口通知支付SDK初始化
            Commands command = Commands.InitSdk;
            // A JS-initiated flow dispatches JsPay instead of InitSdk, with the same data and the
            // same wrapping listener.
            if (isJsInvoke) {
                command = Commands.JsPay;
            }
            final IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(command);
            if (dispatcher != null) {
                // The wrapper ends the init log entry before forwarding success; errors go through
                // notifyInitErrorResponse, which also ends it, so both outcomes close the entry.
                dispatcher.invoke(command, mData, mActivity, new SDKCallbackListener() {

                    public void onErrorResponse(SDKError error) {
                        notifyInitErrorResponse(mListener, error);
                    }

                    public void onSuccessful(final int command, Response response) {
                        Logger.markEnd("init", 0, CommonVars.GAME_ID);
                        // 初始化完成之后通知支付回调
                        mListener.onSuccessful(command, response);
                    }
                });
            } else {
                SDKLog.e(TAG, 5012,
                        "获取不到初始化函数!");
                notifyInitErrorResponse(mListener, new SDKError("获取不到初始化函数!"));
            }
        } catch (Exception e) {
            // An exception here is logged and reported to the caller's listener as an init error.
            SDKLog.e(TAG, 5013, e.getMessage());
            notifyInitErrorResponse(mListener, new SDKError(e.getMessage()));
        }
    }

    /**
     * 初始化接口，务必调用才能使用下面的功能
     *
     * @param activity
     * @param intent
     * @param listener
     */
    public static void initSDK(Activity activity, Intent intent, SDKCallbackListener listener) throws SDKError {
        // 处理替换安装
        Utils.handleReplaceInstall(activity);
        //1.监听为空，抛出异常
        if (listener == null) {
            // A null listener cannot be told about anything, so it is the one case that throws;
            // the later validation failures are all reported through the listener and end the
            // call.
            throw new SDKError("初始化回调监听为空!");
        }
        //2.上下文为空，回调错误
        if (activity == null) {
            listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
            return;
        }
        //3.Intent为空，回调错误
        if (null == intent) {
            listener.onErrorResponse(new SDKError("初始化Intent对象为空!", 4096));
            return;
        }
        // 从Intent中获取集成模式
        final int integrationMode = pickupIntegrationMode(intent);
        // 当前模式下必需的参数
        //3.判断必传参数
        String keyArray = null;
        // Mode 1 requires gui_style and does not require user_id; any other mode requires user_id
        // instead. The lists are laid out in triples of extra key, display name and log key, for
        // example "game_id", "游戏标识", "init.param_game_id_empty".
        if (integrationMode == 1) {
            List<String> params = Arrays.asList(
                    "gui_style", "界面风格", "init.param_gui_style_empty",
                    "channel_id", "渠道标识",
                    "init.param_channel_id_empty",
                    "game_id", "游戏标识",
                    "init.param_game_id_empty",
                    "game_sdk_ver", "游戏SDK版本名称",
                    "init.param_game_sdk_ver_empty"
            );
            keyArray = Utils.checkInvalidParams(intent, "init", params);
        } else {
            List<String> params = Arrays.asList(
                    "channel_id", "渠道标识",
                    "init.param_channel_id_empty",
                    "game_id", "游戏标识",
                    "init.param_game_id_empty",
                    "user_id", "用户标识",
                    "init.param_user_id_empty",
                    "game_sdk_ver", "游戏SDK版本名称",
                    "init.param_game_sdk_ver_empty"
            );
            keyArray = Utils.checkInvalidParams(intent, "init", params);
        }
        // A non-null result names what is missing and goes into the error message with code 4096;
        // null lets initialization continue.
        if (keyArray != null) {
            SDKLog.w(TAG, 5009, "参数为空!->" + keyArray);
            listener.onErrorResponse(new SDKError(keyArray + " 为空", 4096));
            return;
        }

        // 从intent中获取下来的Extras对象
        final Bundle __data = intent.getExtras();

        // 处理原生相关的
        NativeHelper.handleNativeInit(activity, __data);
        //4.初始化常量值
        SDKError mSDKError = CommonVars.initVars(activity, __data);
        // An error from initVars stops initialization before the logger is set up or the
        // background thread is started.
        if (mSDKError != null) {
            Logger.markFail("init", "init.pay_png_error",
                    CommonVars.GAME_ID);
            // 初始化资源文件失败
            listener.onErrorResponse(mSDKError);
            return;
        }
        // 初始化日志系统
        Logger.init("shell_logs");
        //5.参数一切校验正常后，开启一个子线程，请求检查升级接口
        new Thread(new Runnable() {
            public void run() {
                doInit(activity, __data, false, listener);
            }
        }
        ).start();
    }

    /**
     * Works like initSDK for a payment requested from JavaScript: payInfo is converted into extras
     * on inIntent, init and pay parameters are required together, and the flow passes isJsInvoke
     * as true so initCore dispatches JsPay.
     */
    public static void jsPay(Activity activity2, String payInfo, Intent inIntent, SDKCallbackListener listener) throws SDKError {
        // 处理替换安装
        Utils.handleReplaceInstall(activity2);
        if (listener == null) {
            throw new SDKError("初始化回调监听为空!");
        }
        if (activity2 == null) {
            listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
            return;
        }
        if (null == inIntent) {
            listener.onErrorResponse(new SDKError("初始化Intent对象为空!", 4096));
            return;
        }
        
        // An empty payInfo is rejected before it is translated into the Intent.
        if(TextUtils.isEmpty(payInfo)){
        	  listener.onErrorResponse(new SDKError("PayInfo数据为空!", 4096));
              return;
        }
        // 转换参数
        Utils.translateJSPayInfo(payInfo,inIntent);
        final Activity activity = activity2;
        final Intent intent = inIntent;
        // 从Intent中获取集成模式
        pickupIntegrationMode(intent);
        // 当前模式下必需的参数
        List<String> params = Arrays.asList(
        		"product_name", "商品名称",
        		"pay.param_product_name_empty", 
        		"order_amount", "金额",
        		"pay.param_amount_empty", 
        		"app_name", "应用名称",
        		"pay.param_app_name_empty", 
        		
        		"channel_id", "渠道标识",
        		"init.param_channel_id_empty",
        		"game_id", "游戏标识",
        		"init.param_game_id_empty",     					
        		"user_id", "用户标识",
        		"init.param_user_id_empty",   	
        		"game_sdk_ver", "游戏SDK版本名称",
        		"init.param_game_sdk_ver_empty");
        
        final String keyArray = Utils.checkInvalidParams(intent, "init", params);
        if (keyArray != null) {
            SDKLog.w(TAG, 5009, "参数为空!->" + keyArray);
            listener.onErrorResponse(new SDKError(keyArray + " 为空", 4096));
            return;
        }

        // 从intent中获取下来的Extras对象
        final Bundle __data = intent.getExtras();
        // The raw payInfo string travels with the data under pay_info to the upgrade and JsPay
        // dispatchers.
        __data.putString("pay_info", payInfo);

        // 处理原生相关的
        NativeHelper.handleNativeInit(activity2, __data);
        
        // 初始化常量值
        SDKError mSDKError = CommonVars.initVars(activity, __data);
        if (mSDKError != null) {
            Logger.markFail("init", "init.pay_png_error",
                    CommonVars.GAME_ID);
            // 初始化资源文件失败
            listener.onErrorResponse(mSDKError);
            return;
        }

        // 初始化日志系统
        Logger.init("shell_logs");

        // Repeats the steps of doInit inline with isJsInvoke set to true, so a change to the order
        // in doInit has to be made here as well.
        new Thread(new Runnable() {
            public void run() {
                if (sUpgradeCtrl == null) {
                    sUpgradeCtrl = new SDKUpgradeCtrl(activity);
                }
                sUpgradeCtrl.checkDownloaded();
                if (DexLoader.getInstance().creator() != null) {
                    IDispatcher checkUpgradeDispatcher = DexLoader
                            .getInstance().getDispatcher(
                                    Commands.CheckAndDownload);
                    if (checkUpgradeDispatcher == null) {
                        SDKLog.w(TAG, 5007,
                                "获取检查升级模块失败");
                        Logger.markFail("upgrade",
                                "upgrade.load_module_error", CommonVars.GAME_ID);
                        initCore(activity, __data, true, listener);
                    } else {
                        SDKLog.d(TAG,"开始调用检查升级接口：CheckAndDownload");
                        checkUpgradeDispatcher.invoke(
                                Commands.CheckAndDownload, __data, activity,
                                new UpgradeCallback(activity, __data, true, listener));
                    }
                } else {
                    Logger.markFail("init", "init.load_module_error",
                            CommonVars.GAME_ID);
                    SDKLog.w(TAG, 5008,
                            "加载模块失败!");
                    notifyInitErrorResponse(listener, new SDKError("加载模块失败!"));
                }
            }
        }
        ).start();
    }

    /**
     * 通知初始化错误
     * @param mListener
     * @param _error
     */
    static void notifyInitErrorResponse(SDKCallbackListener mListener,
			SDKError _error) {
		// The init log entry is ended before the listener hears the error, the same marking done
		// on the success path in initCore.
		Logger.markEnd("init", 0, CommonVars.GAME_ID);
		// 通知初始化失败回调
		mListener.onErrorResponse(_error);
	}

	/**
     * 获取支付入口事项，调用启动支付页面
     *
     * @param context  上下文对象
     * @param intent   Intent对象，业务方通过它传递支付的商品数据
     * @param listener SDK回调监听
     */
    public static void pay(final Activity context, Intent intent,
                           final SDKCallbackListener listener) throws SDKError {
        // 1.参数错误检查
        if (listener == null) {
            // Codes 4100 to 4103 tell which argument was missing; only a null listener throws,
            // since nothing else can receive the error.
            throw new SDKError("callBack is null", 4100);
        }
        // 回调监听
        if (context == null) {
            listener.onErrorResponse(new SDKError("context is null", 4101));
            return;
        }

        if (intent == null) {
            listener.onErrorResponse(new SDKError("intent is null", 4102));
            return;
        }
        // 业务方传递的参数集合
        if (intent.getExtras() == null) {
            listener.onErrorResponse(new SDKError("params is null", 4103));
            return;
        }

        // 2.传递必传参数名
        String keyArray = null;
        // 当前模式下必须要有的参数
        if (sIntegrationMode == 1) {
            // In mode 1, as read by the last initSDK or jsPay call, game_id is also required for
            // each payment; otherwise only product_name, order_amount and app_name are checked.
            List<String> params = Arrays.asList(
                    "product_name", "商品名称",
                    "pay.param_product_name_empty",
                    "game_id", "游戏标识", "init.param_game_id_empty",
                    "order_amount", "金额",
                    "pay.param_amount_empty",
                    "app_name", "应用名称",
                    "pay.param_app_name_empty");
            keyArray = Utils.checkInvalidParams(intent, "pay.start",
                    params);
        } else {
            List<String> params = Arrays.asList(
                    "product_name", "商品名称",
                    "pay.param_product_name_empty",
                    "order_amount", "金额",
                    "pay.param_amount_empty",
                    "app_name", "应用名称",
                    "pay.param_app_name_empty");
            keyArray = Utils.checkInvalidParams(intent, "pay.start",
                    params);
        }
        if (keyArray != null) {
            SDKLog.w(TAG, 5005, "支付参数为空!->" + keyArray);
            listener.onErrorResponse(new SDKError(keyArray + " 为空", 4096));
            return;
        }

        // Stored before dispatch; exitSDK returns without stopping SDKService when this context is
        // null.
        CommonVars.context = context;

        // 把CP通过Intent传递的数据转换为Bundle
        final Bundle __param = intent.getExtras();
        // 获取分发器并执行支付
        IDispatcher mDispatcher = DexLoader.getInstance().getDispatcher(
                Commands.Pay);
        // A null Pay dispatcher means the module was never loaded, and the caller is told with
        // code 4097 to initialize again.
        if (mDispatcher == null) {
            Logger.markFail("pay.start", "pay.param_module_not_exist",
                    CommonVars.GAME_ID);
            SDKLog.e(TAG, 5011,
                    "未初始化或者动态加载失败!");
            listener.onErrorResponse(new SDKError("SDK未初始化成功，请重新初始化!", 4097));
        } else {
            // The caller's listener is passed through unwrapped, so payment results come straight
            // from the loaded module.
            mDispatcher.invoke(Commands.Pay, __param, context, listener);
        }
    }

    /**
     * 从Intent中获取集成模式
     *
     * @param intent
     * @return 集成模式，缺失或无法解析时返回0
     */
    private static int pickupIntegrationMode(Intent intent) {
        // A missing, empty or non-numeric integration_mode becomes 0; for example "1" gives 1 and
        // "abc" gives 0. The result also overwrites sIntegrationMode, which pay reads later.
        String mode = intent
                .getStringExtra("integration_mode");
        if (!TextUtils.isEmpty(mode)) {
            try {
                sIntegrationMode = Integer.parseInt(mode);
            } catch (NumberFormatException e) {
                sIntegrationMode = 0;
            }
        } else {
            sIntegrationMode = 0;
        }
        return sIntegrationMode;
    }

    /**
     * 运营商环境的初始化
     *
     * @param app
     */
    public static void registerEnvironment(Application app) {
        SDKLog.d(TAG, "registerEnvironment start ...");
        long __start = System.currentTimeMillis();
        // Operator setup runs only when getOperatorByMnc returns 1; any other value, or an empty
        // operator string, skips it.
        String simOperator = PhoneInfoUtil.getOperator(app);
        if (!TextUtils.isEmpty(simOperator)) {
        	int _operator = PhoneInfoUtil.getOperatorByMnc(simOperator);
            switch (_operator) {
                case 1:
                    ISPHelper.initNJ();
                    ISPHelper.initMM(app);
                    break;
                default:
                    break;
            }
        }
        SDKLog.d(TAG, "registerEnvironment end ...");
        // The logged figure is the elapsed time in milliseconds since __start.
        Logger.a("SDKCore", "SDKCore", "registerEnvironment", "registerEnvironment time consume="
                + (System.currentTimeMillis() - __start), false, "");
    }

    /**
     * 设置SDK的debug模式，要是想看到LOG信息，请把该值设置为true
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        // The flag is kept in the shared CommonVars state.
        CommonVars.debugMode = isDebug;
    }
}
