package wb.gc.xmxx;

import android.util.Log;

import com.unicom.dcLoader.Utils;

/**
 * 联通 SDK 初始化时的支付结果监听，只记录日志。
 */
public class UnipayResultLogger implements Utils.UnipayPayResultListener {
	private static final String TAG = "MainApplication";

	/**
	 * The application argument is neither stored nor used.
	 */
	public UnipayResultLogger(MainApplication application) {
	}

	@Override
	public void PayResult(String paycode, int flag, String desc) {
		// Only logs the result. No payment or game state changes here.
		Log.i(TAG, "PayResult paycode=" + paycode + " flag=" + flag + " desc=" + desc);
	}
}
