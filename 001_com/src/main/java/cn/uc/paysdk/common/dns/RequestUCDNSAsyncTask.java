/*
 * Sends one lookup request for a host name to a single DNS-over-HTTP endpoint on the calling
 * thread and reports back through OnCompleteListener. run builds a backtick-separated form body
 * naming the host, the network name taken from CommonVars.context and the SDK version. It posts
 * this with the shared HTTP client, reads the whole body on a 200 status and passes a non-empty
 * body to onComplete. cancel only sets a flag that run checks once, before sending.
 */
package cn.uc.paysdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.net.HttpClientWrapper;
import cn.uc.paysdk.common.net.UserAgentUtils;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class RequestUCDNSAsyncTask implements Runnable {
	private final static String CLASS_NAME = "RequestUCDNSAsyncTask";
	
	private boolean isCancel = false;
	private String dnsUrl;
	private String url;
	
	public RequestUCDNSAsyncTask(String dnsUrl, String url) {
		this.dnsUrl = dnsUrl;
		this.url = url;
	}
	
	public void cancel() {
		isCancel = true;
	}
	
	@Override
	public void run() {
		String urlContent = null;
		HttpPost httpPost = null;
		HttpEntity httpEntity = null;
		InputStream inputStream = null;
		
		try {
			Log.d(CLASS_NAME, "request to ucdns originUrl: " + this.dnsUrl);
			httpPost = new HttpPost(this.dnsUrl);
			
			String data = null;
			
			// A cached unused IP for this host, trimmed, replaces the default address in the d=
			// field, giving d=host_IP_600.
			String ip = UCDNSHelper.getUnusedIPFromCacheByHostName(this.url);
			httpPost.addHeader("User-Agent", UserAgentUtils.getUserAgentWithExtra(CommonVars.context));
			data = "001`d="+url+"_1.1.1.1_600"+"`a=" + APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8`v=ugpsdk" + CommonVars.SDK_VERSION;
			
			if(!TextUtils.isEmpty(ip)){
				data = "001`d="+url+"_"+ip.trim()+"_600"+"`a=" + APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8`v=ugpsdk" + CommonVars.SDK_VERSION;
			}
			Log.d(CLASS_NAME, "request to ucdns data: " + data);
			
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			// A cancel that arrives after this check does not stop a request already in flight.
			if (!isCancel) {
				httpPost.setEntity(new StringEntity(data));
				HttpResponse httpResponse = HttpClientWrapper.getHttpClient().execute(httpPost);
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					httpEntity = httpResponse.getEntity();
					inputStream = httpEntity.getContent();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] isBuffer = new byte[1024];// 内容长度
					int bytesRead = 0;
					// Copies the body in 1024-byte chunks until read returns zero or -1.
					while (true) {
						bytesRead = inputStream.read(isBuffer);
						if (bytesRead > 0) {
							out.write(isBuffer, 0, bytesRead);
						} else {
							break;
						}
					}
					urlContent = out.toString();
					Log.d(CLASS_NAME, "onComplete result: " + urlContent);
					// A non-200 status, an empty body or an exception skips onComplete, so the
					// task then reports only through onError.
					if (!TextUtils.isEmpty(urlContent) && listener != null) {
						listener.onComplete(this, urlContent);
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream and the entity whether the request succeeded, failed or was
			// cancelled.
			FileUtil.closeCloseable(inputStream);
			FileUtil.closeHttpEntity(httpEntity);
		}
		// 请求结束后总会回调onError，包括已回调onComplete的情况
		if (listener != null) {
			listener.onError(this);
		}
	}
	
	/**
	 * Set before the task is started; with no listener the result is only logged.
	 */
	private RequestUCDNSAsyncTask.OnCompleteListener listener;
	
	public void setOnCompleteListener(RequestUCDNSAsyncTask.OnCompleteListener listener) {
		this.listener = listener;
	}
	
	public interface OnCompleteListener {
		public void onComplete(RequestUCDNSAsyncTask target, String value);
		public void onError(RequestUCDNSAsyncTask target);
	}
	
}
