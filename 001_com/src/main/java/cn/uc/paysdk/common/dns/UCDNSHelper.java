/*
 * Resolves host names to IP addresses over HTTP and rewrites URLs to use the resolved address. On
 * a cache miss, requestUCDNSForIP runs three RequestUCDNSAsyncTask instances against three fixed
 * endpoints on new threads. It blocks until the first answer or until all three fail, parses the
 * answer into mapIpAddress and then reads the cache. The replaceHostURLToIpURL overloads use that
 * cache or a given IP to swap the host part of a URL, while setUnusedIPFromCacheByHostName moves
 * an address into mapUnusedIpAddress so later rewrites miss and the next request carries it. Both
 * maps are plain HashMaps, and every access here holds the UCDNSHelper.class lock.
 */
package cn.uc.paysdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCDNSHelper {
	/**
	 * UCDNS中国电信的URL
	 */
	private final static String UCDNS_URL_CHINA_TELECOM = "http://203.0.113.1:8080/httpdns/request";
	/**
	 * UCDNS中国移动的URL
	 */
	private final static String UCDNS_URL_CHINA_MOBILE = "http://203.0.113.2:8080/httpdns/request";
	/**
	 * UCDNS中国联通的URL
	 */
	private final static String UCDNS_URL_CHINA_UNICOM = "http://203.0.113.3:8080/httpdns/request";
	
	private static Pattern mIPPattern;
	static {
		mIPPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
	}
	/**
	 * HostName to IP map
	 */
	static Map mapIpAddress = new HashMap();
	/**
	 * HostName to Unused IP map
	 */
	static Map mapUnusedIpAddress = new HashMap();
	
	/**
	 * 保存统计日志
	 * @param result
	 * @param originUrl
	 * @param log
	 * @param reason
	 */
	public static void addStat(boolean result, String originUrl, UCDNSLog log, String reason) {
		// A null log is ignored; otherwise it stores the URL's host part, or the raw string when
		// it cannot be parsed as a URL.
		if (log != null) {
			try {
				log.setHostName(new URL(originUrl).getHost());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				log.setHostName(originUrl);
			}
			log.setResult(result);
			log.setReason(reason);
		}
	}
	
	public static String getHostName(String originUrl) {
		// Returns an empty string rather than null when the URL is malformed.
		String hostName = "";
		try {
			hostName = new URL(originUrl).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return hostName;
	}
	
	public static synchronized String getIPFromCacheByHostName(String originUrl) {
		String ip = null;
		// Keys are host names, as written by the response parser in requestUCDNSForIP and as
		// passed in by replaceHostURLToIpURL.
		if (mapIpAddress.containsKey(originUrl)) {
			ip = (String)mapIpAddress.get(originUrl);
		}
		return ip;
	}
	
	/**
	 * @param originUrl
	 * @return
	 */
	public static synchronized String getUnusedIPFromCacheByHostName(String originUrl) {
		String ip = null;
		if (mapUnusedIpAddress.containsKey(originUrl)) {
			ip = (String)mapUnusedIpAddress.get(originUrl);
		}
		return ip;
	}
	
	 public static boolean isIP(String url) {
		 // The 7 to 15 length check rejects strings outside the shortest and longest dotted-quad
		 // forms before the regex runs.
		 if (!TextUtils.isEmpty(url) && url.length() >= 7
					&& url.length() <= 15) {
				Matcher matcher = mIPPattern.matcher(url);
				return matcher.matches();
			}
			
			return false;
	    }
	 
	/**
	 * 替换url中的主机名为IP
	 * @param originUrlStr
	 */
	public static String replaceHostURLToIpURL(String originUrlStr) {
		String ret = null;
		URL originUrl;
		try {
			originUrl = new URL(originUrlStr);
		} catch (MalformedURLException e) {
			Log.w("UCDNSHelper", "replaceHostURLToIpURL originUrlStr: " + originUrlStr);
			e.printStackTrace();
			return ret;
		}
		
		String hostName = originUrl.getHost();
		
		// Returns null when the URL is malformed or the host has no cached IP, and returns the
		// input unchanged when the host is already an IP. Otherwise it returns the rewritten URL.
		if (!isIP(hostName)) {// 验证IP
			String ip = getIPFromCacheByHostName(hostName);
			if (ip == null) {
				ret = null;
			} else {
				ret = originUrlStr.replaceFirst(Pattern.quote("//" + hostName), Matcher.quoteReplacement("//" + ip));
			}
		} else {
			ret = originUrlStr;
		}
		
		return ret;
	}
	
	/**
	 * 替换url中的主机名为配置的IP
	 * @param originUrlStr
	 * @param replacementIP
	 */
	public static String replaceHostURLToIpURL(String originUrlStr, String replacementIP) {
		String ret = null;
		URL originUrl;
		
		// Unlike the single-argument form, this never returns null: a null IP, a malformed URL or
		// a host that is already an IP all give back the input string.
		if (replacementIP != null) {
			try {
				originUrl = new URL(originUrlStr);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + originUrlStr + " replacementIP: " + replacementIP);
				e.printStackTrace();
				return originUrlStr;
			}
			
			String hostName = originUrl.getHost();
			
			if (!isIP(hostName)) {// 验证IP
				ret = originUrlStr.replaceFirst(Pattern.quote("//" + hostName), Matcher.quoteReplacement("//" + replacementIP));
			} else {
				ret = originUrlStr;
			}
		} else {
			ret = originUrlStr;
		}
		
		return ret;
	}
	
	/**
	 * 替换url中的主机名为IP
	 * @param originUrl
	 */
	public static URL replaceHostURLToIpURL(URL originUrl) {
		String originUrlStr = originUrl.toString();
		String targetUrlStr = replaceHostURLToIpURL(originUrlStr);
		// A null result, from a malformed URL or a cache miss, leaves the caller's URL as it is.
		// The same object is also returned when nothing changed or the rewritten string fails to
		// parse.
		if (targetUrlStr != null && !originUrlStr.equals(targetUrlStr)) {
			try {
				originUrl = new URL(targetUrlStr);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
				e.printStackTrace();
			}
		}
		return originUrl;
	}
	
	/**
	 * 替换url中的主机名为配置的IP
	 * @param originUrl
	 * @param replacementIP
	 */
	public static URL replaceHostURLToIpURL(URL originUrl, String replacementIP) {
		String originUrlStr = originUrl.toString();
		String targetUrlStr = replaceHostURLToIpURL(originUrlStr, replacementIP);
		// No null check is needed because the string overload always returns a string; the URL
		// object is replaced only when the text changed.
		if (!originUrlStr.equals(targetUrlStr)) {
			try {
				originUrl = new URL(targetUrlStr);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL targetUrlStr: " + targetUrlStr + " replacementIP: " + replacementIP);
				e.printStackTrace();
			}
		}
		return originUrl;
	}
	
	public static void setUnusedIPFromCacheByHostName(String originUrl, String ip) {
		synchronized (UCDNSHelper.class) {
			// Removing the host from mapIpAddress makes the next cache lookup miss.
			// replaceHostURLToIpURL(String) then returns null, and requestUCDNSForIP queries
			// again, sending this IP in its payload.
			if (mapUnusedIpAddress.containsKey(originUrl)) {
				mapUnusedIpAddress.remove(originUrl);
			}
			
			if (mapIpAddress.containsKey(originUrl)) {
				mapIpAddress.remove(originUrl);
			}
			
			mapUnusedIpAddress.put(originUrl, ip);
		}
	}
	
	public static String requestUCDNSForIP(String originUrlStr) {
		Log.d("UCDNS", "UCDNSHelper# requestUCDNSForIP hostName: " + originUrlStr);
		// Input that is already an IP needs no lookup and gets null back, not the input.
		if (isIP(originUrlStr)) {
			return null;
		}
		String ip = getIPFromCacheByHostName(originUrlStr);
		// A cache hit returns at once without any network request.
		if (TextUtils.isEmpty(ip)) {
			final RequestUCDNSAsyncTask requestChinaTelecomUCDNS = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_TELECOM, originUrlStr);
			final RequestUCDNSAsyncTask requestChinaMobileUCDNS = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_MOBILE, originUrlStr);
			final RequestUCDNSAsyncTask requestChinaUnicomUCDNS = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_UNICOM, originUrlStr);
			
			final Object lock = new Object();
			RequestUCDNSAsyncTask.OnCompleteListener onCompleteListener = new RequestUCDNSAsyncTask.OnCompleteListener() {
				
				// Counts tasks that have not yet reported through onError. The first onComplete
				// sets it to -1, so later onError calls only push it further below zero and never
				// reach the 0 that would notify again.
				int mRunningUCDNRequestTaskCount = 3; // 请求任务的个数

				private void addStat(RequestUCDNSAsyncTask target, int success) {
					if (target == requestChinaTelecomUCDNS) {
						Log.d("UCDNS", String.format("UCDNS#Req_1,%d", success));
					} else if (target == requestChinaMobileUCDNS) {
						Log.d("UCDNS", String.format("UCDNS#Req_2,%d", success));
					} else if (target == requestChinaUnicomUCDNS) {
						Log.d("UCDNS", String.format("UCDNS#Req_3,%d", success));
					}
				}
				
				@Override
				public synchronized void onComplete(RequestUCDNSAsyncTask target, String value) {
					// Only the first onComplete is processed; a later one from a slower task
					// returns here without touching the cache.
					if (mRunningUCDNRequestTaskCount == -1) {
						return;
					} else {
						mRunningUCDNRequestTaskCount = -1;
					}
					Log.d("UCDNS", "UCDNSHelper# onComplete " + target);
					// Cancels the other two tasks. A task already past its isCancel check still
					// finishes its request, but its onComplete is ignored.
					if (target != requestChinaTelecomUCDNS) {
						requestChinaTelecomUCDNS.cancel();
					}
					if (target != requestChinaMobileUCDNS) {
						requestChinaMobileUCDNS.cancel();
					}
					if (target != requestChinaUnicomUCDNS) {
						requestChinaUnicomUCDNS.cancel();
					}
					
					Log.d("UCDNS", "UCDNSHelper# receive: " + value);
					// The body holds entries split on |, each shaped like 200`host_IP_600.
					// Splitting on _ gives 200`host and IP, and splitting the first part on `
					// gives status 200 and key host. Only status 200 with an IP that passes isIP
					// is cached; an empty value, the literal empty or anything else is skipped.
					String dnsStrs[] = value.split("\\|");
					if (dnsStrs != null && dnsStrs.length > 0) {
						for (String dsn : dnsStrs) { // 遍历各个请求
							String dnsParts[] = dsn.split("\\_");
							if (dnsParts != null && dnsParts.length >= 2) {
								String dnsStatus[] = dnsParts[0].split("\\`");
								if (dnsStatus != null && dnsStatus.length == 2) {
									if (dnsStatus[0].equalsIgnoreCase("200")) {
										Log.d("UCDNS", "UCDNSHelper# setCache: " + dnsStatus[1] + " to " + dnsParts[1]);
										if (!TextUtils.isEmpty(dnsParts[1]) && !dnsParts[1].equalsIgnoreCase("empty")) {
											if (UCDNSHelper.isIP(dnsParts[1])) {
												synchronized (UCDNSHelper.class) {
													mapIpAddress.put(dnsStatus[1], dnsParts[1]);
												}
											}
										}
									}
								}
							}
						}
					}
					addStat(target, 1);
					
					// Wakes the waiting caller even when no entry was cached, in which case the
					// final cache read returns null.
					synchronized (lock) {
						lock.notify();
					}
				}
				
				@Override
				public synchronized void onError(RequestUCDNSAsyncTask target) {
					mRunningUCDNRequestTaskCount--;
					Log.d("UCDNS", "UCDNSHelper# onError " + target);
					addStat(target, 0);
					
					// When all three tasks fail without any onComplete, the count reaches 0 and
					// the caller is released with nothing new cached.
					if (mRunningUCDNRequestTaskCount == 0) {
						synchronized (lock) {
							lock.notify();
						}
					}
				}
			};
			
			// One shared listener instance holds the count, and its synchronized methods serialise
			// callbacks from the three threads. It is set before the threads start, so each task
			// sees it when it reports.
			requestChinaTelecomUCDNS.setOnCompleteListener(onCompleteListener);
			requestChinaMobileUCDNS.setOnCompleteListener(onCompleteListener);
			requestChinaUnicomUCDNS.setOnCompleteListener(onCompleteListener);
			
			
			try {
				// 持有锁启动任务，保证回调的notify不会早于wait
				synchronized (lock) {
					new Thread(requestChinaTelecomUCDNS).start();
					new Thread(requestChinaMobileUCDNS).start();
					new Thread(requestChinaUnicomUCDNS).start();
					
					// wait releases lock so a callback can enter synchronized (lock) and notify.
					// It has no timeout, so the caller stays blocked until a notify arrives.
					lock.wait();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reads the cache again instead of using the response directly, so the result is
			// whatever the parser stored for this host, or null.
			ip = getIPFromCacheByHostName(originUrlStr);
		}
			
		return ip;
	}
}
