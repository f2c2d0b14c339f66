/*
 * Runs one Alipay payment on an AsyncTask. onPreExecute shows a progress dialog on the activity.
 * doInBackground builds a query string of app, device and order fields, passes it through Base64.a
 * and URL encoding, sends it with an HTTP GET and hands the reply to PayTask.payV2. onPostExecute
 * then dismisses the dialog and reports to the callback. A failed step yields a null map, which
 * ends in onFail with the fetch-error message.
 */
package com.lanreLio.PayAgents.AliPay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;
import com.libVigame.base.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AliPayModuleApp extends AliPayModuleBase
{
	@Override
	public boolean isSupported() { return true; }
	
	@Override
	public void pay(final Activity activity, final int goodsId, final int price, final String subject, final String body, final String userData, final AliPayResultCallback callback) 
	{	
		// Each pay call builds and executes a new task; the activity, order fields and callback
		// are final parameters captured by the task.
		new AsyncTask<Void, Void, Map<String,String>>()
	    {
	    	// Set in onPreExecute and dismissed in showResult, which runs on the UI thread after
	    	// doInBackground.
	    	ProgressDialog progressDialog = null;
			@Override
			protected Map<String, String> doInBackground(Void... params)
			{
				return fetchPayInfo(params);
			}
			
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
			
			@Override
			protected void onPostExecute(Map<String,String> payResult)
			{
				showResult(payResult);
			}
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressDialog = ProgressDialog.show(activity, "提示", "正在支付...");
			}
			
			protected void showResult(Map<String,String> payResult)
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				if(payResult == null)
				{
					callback.onFail("支付失败，获取支付信息错误，请稍后再试！");
					return;
				}
				
				String resultStatus = null, resultInfo = null, resultMemo = null;
				
				// Only resultStatus picks the outcome; if the map lacks that key, resultStatus
				// stays null, fails the 9000 test and goes to onFail.
				for(String key: payResult.keySet())
				{
					if(TextUtils.equals(key, "resultStatus"))
						resultStatus = payResult.get(key);
					else if(TextUtils.equals(key, "result"))
						resultInfo = payResult.get(key);
					else if(TextUtils.equals(key, "memo"))
						resultMemo = payResult.get(key);
				}

                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000"))
                	callback.onSuccess("支付成功");
                else
                	callback.onFail("支付失败");
			}
			
			protected Map<String,String> fetchPayInfo(Void... params)
			{
				String orderInfo = "package=" + Utils.get_package_name();
				orderInfo += "&appid=" + Utils.get_appid();
				orderInfo += "&pid=" + Utils.get_prjid();
				orderInfo += "&lsn=" + Utils.get_lsn();
				orderInfo += "&imei=" + Utils.get_imei();
				orderInfo += "&imsi=" + Utils.get_imsi();
				orderInfo += "&chlid=" + Utils.get_mmid();
				orderInfo += "&userdata=" + userData;
				orderInfo += "&payType=ali";
				// Numbers are appended as decimal text, so goodsId 3 and price 600 add
				// "&payGoodsId=3&payPrice=600".
				orderInfo += "&payGoodsId=" + goodsId;
				orderInfo += "&payPrice=" + price;
				orderInfo += "&paySubject=" + subject;
				orderInfo += "&payBody=" + body;

				byte[] bytes = orderInfo.getBytes(); 
				String base64 = Base64.a(bytes); 
				String ebase64 = null; 
				try
				{
					// URL-encoding lets the whole payload travel as the single value parameter;
					// UTF-8 is always available, and the catch path returns null.
					ebase64 = URLEncoder.encode(base64, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return null;
				}
				
				String url = "http://pay.example:8998/alisign?value=" + ebase64;
				String rets = HttpUtil.httpGet(url);  
				// A null or empty reply means there is no order string for the SDK; returning null
				// makes showResult report the fetch error.
				if (rets == null || rets.length() == 0)
				{
					return null; 
				}
				
				PayTask alipay = new PayTask(activity);
				// The server reply is passed unchanged as the order string; payV2 runs here in
				// doInBackground, off the UI thread, and its result map is what showResult scans.
				Map<String,String> payResult = alipay.payV2(rets, true);
				String msg = payResult.toString();
				Log.i("AliPayApp", msg); 
				return payResult;
			}
	    }.execute();
	}
}
