/*
 * Implements a payment channel on top of the HMS agent. initAgent loads fee info, connects,
 * registers a pay-manager listener, copies merchant settings, then re-queries orders left pending
 * by earlier runs. pay either goes through a game login or, in async mode, runs a pay task;
 * startHmsPay sends a signed PayReq and records its request id. Pending request ids live in one
 * shared in-memory set mirrored to the "pay_request_ids" preferences, with each order's PayParams
 * in its own "payparams_<id>" preferences, so an unfinished payment can still be checked after a
 * restart. removePendingOrder undoes both records.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HuaweiAgent extends BasePayAgent {

    public static final int CHANNEL_TYPE = 113;
    public static final int CHANNEL_VERSION = 3;
    public static final String FEEDATA_FILE = "feedata_huawei.xml";

    private static final String TAG = "HuaweiAgent";
    private static final String UN_CHECK_IDS_KEY = "UN_CHECK_PAY_REQUEST_IDS";

    /**
     * Rebuilt by each fillOrderParams call; buildPayReq copies the request fields out of it and
     * signParams signs exactly its entries.
     */
    private HashMap<String, Object> orderParams;
    /**
     * These four defaults are replaced from feeInfo in initAgent once loadFeeInfo succeeds, and
     * buildPayReq and fillOrderParams read the replaced values.
     */
    String merchantName = "Sample Studio Ltd.";
    String appId = "YOUR_APP_ID";
    String merchantId = "YOUR_MERCHANT_ID";
    String accessToken = "";
    /**
     * Chooses the path in pay: false logs in to the game first, true runs HuaweiPayTask directly.
     */
    boolean asyncMode = false;
    /**
     * Stays null until checkUnpaidOrders loads it in initAgent, so savePendingOrder and
     * removePendingOrder depend on a successful initAgent having run first.
     */
    Set<String> unCheckRequestIds = null;

    @Override
    public int getChannelId() {
        return CHANNEL_TYPE;
    }

    @Override
    public int getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String getFeedataFileName() {
        return FEEDATA_FILE;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean initAgent(Activity activity) {
        // All setup below runs only when loadFeeInfo succeeds; otherwise false is returned and
        // onInitSuccess is never called.
        boolean isValid = false;

        if (loadFeeInfo(activity)) {
            HMSAgent.init(activity);//华为支付初始化
            HMSAgent.connect(activity, new HuaweiConnectHandler(this, activity));
            HMSAgent.checkUpdate(activity, null);
            PayManager.getInstance().setPayMode(2);
            PayManager.getInstance().setListener(new HuaweiPayManagerListener(this, activity));
            // These reads must follow loadFeeInfo, which fills feeInfo.
            merchantName = feeInfo.getMerchantName();
            appId = feeInfo.getAppId();
            merchantId = feeInfo.getValue("merchantId");
            accessToken = feeInfo.getAccessToken();
            onInitSuccess();
            // Runs last because it loads unCheckRequestIds from preferences and starts status
            // queries that need the agent already set up.
            checkUnpaidOrders(activity);
            isValid = true;
        }
        return isValid;
    }

    // 启动游戏登陆
    private void startGameLogin(Activity activity, final LoginListener listener) {
        Log.i(TAG, "game login: begin");
        // The handler receives the listener, so the pay flow continues from the login result
        // rather than from this method.
        HMSAgent.Game.login(new HuaweiLoginHandler(this, listener, activity), 1);
    }

    protected interface LoginListener {
        public void onLogin();
    }


    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pay(Activity activity, PayParams payParams) {
        if (isInitSuccess()){
            // An unknown pay id and price pair returns silently, without calling onPayFinish.
            if (feeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice()) == null) {
                return;
            }
            if (asyncMode == false) {
                startGameLogin(activity, new HuaweiPayLoginListener(this, activity, payParams));
            } else {
                new HuaweiPayTask(this, activity, payParams).execute();
            }
        }else {
            // When init has not succeeded the payment is reported at once with result -2.
            payParams.setPayResult(-2);
            onPayFinish(payParams);
        }
    }

    // 开始支付
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void startHmsPay(PayReq payReq, PayParams payParams) {
        HMSAgent.Pay.pay(payReq, new HuaweiPayHandler(this, payReq, payParams));
        // The request id and params are stored right after handing the request to HMS, so
        // checkUnpaidOrders can still query the order if the app stops before a result arrives.
        savePendingOrder(payReq.getRequestId(), payParams);
    }

    // 组装支付请求
    private com.huawei.hms.support.api.entity.pay.PayReq buildPayReq(Activity activity, PayParams payParams) {
        // The PayReq fields and the signature both come from the map built here, so the signed
        // values match the ones sent.
        fillOrderParams(payParams);
        com.huawei.hms.support.api.entity.pay.PayReq payReq = new com.huawei.hms.support.api.entity.pay.PayReq();

        String requestId = generateRequestId();
        formatAmount(payParams.getPayPrice());

        payReq.productName = (String) orderParams.get("productName");
        payReq.productDesc = (String) orderParams.get("productDesc");
        payReq.merchantId = (String) orderParams.get("merchantId");
        payReq.applicationID = (String) orderParams.get("applicationID");
        payReq.amount = (String) orderParams.get("amount");
        payReq.requestId = (String) orderParams.get("requestId");
        payReq.country = (String) orderParams.get("country");
        payReq.currency = (String) orderParams.get("currency");
        payReq.sdkChannel = (Integer) orderParams.get("sdkChannel");
        payReq.urlVer = (String) orderParams.get("urlver");
        payReq.merchantName = merchantName;
        payReq.serviceCatalog = "X6";
        payReq.extReserved = buildExtReserved(payParams);
        // Only orderParams entries are signed; merchantName, serviceCatalog and extReserved set
        // above are not part of the signed string.
        payReq.sign = signParams(orderParams);

        return payReq;
    }

    /**
     * Turns an integer price into a two-decimal string by dividing by 100: 5 gives "0.05", 42
     * gives "0.42", 1234 gives "12" + "." + 3 + 4 = "12.34", and zero or a negative value gives
     * "0".
     */
    private String formatAmount(int payPoint) {
        String amt = "";
        if ((payPoint > 0) && (payPoint < 10)) {
            amt = "0.0" + payPoint;
        } else if ((payPoint >= 10) && (payPoint < 100)) {
            amt = "0." + payPoint;
        } else if (payPoint >= 100) {
            amt = "" + payPoint / 100 + "." + payPoint % 100 / 10
                    + payPoint % 10;
        } else {
            amt = "0";
        }

        return amt;
    }

    private String buildExtReserved(PayParams payParams) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The JSON holds userdata, prjid and appid; on UnsupportedEncodingException the method
        // returns null.
        map.put("userdata", payParams.getUserData());
        map.put("prjid", com.google.extra.platform.Utils.get_prjid());
        map.put("appid", com.google.extra.platform.Utils.get_appid());
        String extReserved = null;
        try {
            extReserved = new String(new JSONObject(map).toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return extReserved;
    }

    // 检查未支付的订单
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void checkUnpaidOrders(Activity activity) {
        // Mode 0 is Context.MODE_PRIVATE; the same file and key are used by savePendingOrder and
        // removePendingOrder.
        SharedPreferences sp = activity.getSharedPreferences("pay_request_ids", 0);
        unCheckRequestIds = sp.getStringSet(UN_CHECK_IDS_KEY, new HashSet<String>());
        if (unCheckRequestIds.size() <= 0) {
            Log.i(TAG, "game checkPay: no pay to check");
        }
        // Each pending id with saved params is re-queried with isAutoRecovery true; an id whose
        // params preferences are empty is skipped and stays in the set.
        for (String requestId : unCheckRequestIds) {
            PayParams payParams = loadPayParams(requestId);
            if (payParams != null) {
                queryPayStatus(requestId, payParams, true);
            }
        }
    }

    // 查询支付结果
    private void queryPayStatus(String requestId, PayParams payParams, boolean isAutoRecovery) {
        // isAutoRecovery is passed through unchanged to the check task.
        new HuaweiCheckPayTask(this, payParams, isAutoRecovery, requestId).execute();
    }

    private void fetchOrderDetail(OrderRequest orderRequest, PayParams payParams, boolean isAutoRecovery) {
        HMSAgent.Pay.getOrderDetail(orderRequest, new HuaweiOrderDetailHandler(this, payParams, isAutoRecovery, orderRequest));
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void savePendingOrder(String requestId, PayParams payParams) {
        // The whole set is written back and committed synchronously, so the stored ids match the
        // in-memory set.
        unCheckRequestIds.add(requestId);
        Context mContext = context;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("pay_request_ids", 0).edit();
        editor.putStringSet(UN_CHECK_IDS_KEY, unCheckRequestIds);
        editor.commit();

        savePayParams(requestId, payParams);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void removePendingOrder(String requestId) {
        unCheckRequestIds.remove(requestId);
        Context mContext = context;
        SharedPreferences.Editor editor = mContext.getSharedPreferences("pay_request_ids", 0).edit();
        // Once the last id is gone the key is removed instead of storing an empty set.
        if (unCheckRequestIds.size() == 0) {
            editor.remove(UN_CHECK_IDS_KEY);
        } else {
            editor.putStringSet(UN_CHECK_IDS_KEY, unCheckRequestIds);
        }
        editor.commit();

        // The params preferences are cleared only after the id list has been updated.
        clearPayParams(requestId);
    }

    private void savePayParams(String requestId, PayParams payParams) {
        Context mContext = context;
        SharedPreferences.Editor paramsEditor = mContext.getSharedPreferences("payparams_" + requestId, 0).edit();
        // Every pair from PayParams.toMap is stored as a string, which loadPayParams later reads
        // back into a map.
        Map<String, String> p = PayParams.toMap(payParams);
        for (Map.Entry<String, String> entry : p.entrySet()) {
            paramsEditor.putString(entry.getKey(), entry.getValue());
        }
        paramsEditor.commit();
    }

    private void clearPayParams(String requestId) {
        Context mContext = context;
        // Clears and commits the entries, then also deletes a file named payparams_<id> under the
        // app's shared_prefs directory if one exists.
        mContext.getSharedPreferences("payparams_" + requestId, 0).edit().clear().commit();
        File sp = new File("/data/data/"
                + mContext.getPackageName().toString()
                + "/shared_prefs",
                "payparams_" + requestId);
        if (sp.exists())
            sp.delete();
    }

    private PayParams loadPayParams(String requestId) {
        Context mContext = context;
        Map<String, ?> mapOrg = mContext.getSharedPreferences("payparams_" + requestId, 0).getAll();
        HashMap<String, String> map = new HashMap<String, String>((Map) mapOrg);
        // An empty map, as for an id that was never saved or was cleared, yields null, which
        // checkUnpaidOrders skips.
        if (map.size() > 0)
            return new PayParams(map);
        else
            return null;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Resume, pause and exit work is posted to the UI thread through these runnables.
        activity.runOnUiThread(new HuaweiResumeRunnable(this, activity));
    }


    @Override
    public void onPause(Activity activity) {
        activity.runOnUiThread(new HuaweiPauseRunnable(this, activity));
    }

    @Override
    public void onExit(Activity activity) {
        activity.runOnUiThread(new HuaweiExitRunnable(this));
    }

    private void fillOrderParams(PayParams payParams) {
        // A fresh map each call, with a requestId freshly generated here.
        orderParams = new HashMap<>();
        orderParams.put("merchantId", merchantId);// 商户ID
        orderParams.put("applicationID", appId);// 应用ID
        orderParams.put("amount", formatAmount(payParams.getPayPrice()));// 支付金额
        orderParams.put("productName", payParams.getPayDesc());// 商品名称
        orderParams.put("productDesc", payParams.getPayDesc());// 商品描述
        orderParams.put("requestId", generateRequestId());// 请求号
        // sdkChannel is the only non-String value; buildPayReq casts it back to Integer and
        // signParams turns it into text with String.valueOf.
        orderParams.put("sdkChannel", Integer.valueOf(1));
        orderParams.put("country", "CN");
        orderParams.put("currency", "CNY");
        orderParams.put("urlver", "2");
    }




    // 对请求数据签名
    private String signParams(Map<String, Object> params) {
        StringBuffer sb = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted by natural String order and joined as key=value pairs, for example
        // "amount=0.42&applicationID=...&country=CN&currency=CNY&...", then passed to Utils.sign.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            Object valueObj = params.get(key);
            String value = valueObj instanceof String ? (String) valueObj : String.valueOf(valueObj);
            if (value == null)
                continue;
            // The separator is picked by index, so the first pair has no leading "&".
            sb.append((i == 0 ? "" : "&") + key + "=" + value);
        }
        return Utils.sign(sb.toString());
    }

    private String generateRequestId() {
        // Seventeen digits from the clock pattern (hours in 12-hour form) followed by six digits:
        // 1.0 plus Math.random() is in [1, 2), times 100000 and cast gives 100000 to 199999.
        return new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date()) + (int) (100000.0 * (1.0 + Math.random()));
    }
}
