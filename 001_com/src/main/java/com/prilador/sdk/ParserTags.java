/*
 * Holds the key strings used when parsing ad responses and when passing ad data between
 * components. JavaScriptInterface uses dplink, downsucc, installsucc, appactive, st and kt as
 * Intent extra names, so whatever reads those extras must use the same constants. Most values
 * equal the constant's own name, so renaming a constant in code leaves the key unchanged, while
 * changing a value changes the key that is written and read. The constants from clktype onward are
 * public static but not final, so any code can reassign them at runtime and every later reader
 * sees the new value.
 */
package com.prilador.sdk;

/**
 * 广告解析标签
 */
public class ParserTags {

	public static final String body = "body";
	public static final String msg = "msg";
	public static final String adrule = "adrule";
	public static final String gotomi = "gotomi";
	public static final String duation = "duation";
	public static final String click = "click";
	public static final String disable = "disable";
	public static final String havepkg = "havepkg";
	public static final String cname = "cname";
	public static final String adt = "adt";// 广告样式类型
	public static final String ad = "ad";
	public static final String title = "title";
	public static final String desc = "desc";
	public static final String icon = "icon";
	public static final String img = "img";
	public static final String pt = "pt";
	/**
	 * JavaScriptInterface writes this extra only on its default click path, not on the act 2 path.
	 */
	public static final String st = "st";
	public static final String lurl = "lurl";
	public static final String lpg = "lpg";
	public static final String rpt = "rpt";
	public static final String act = "act";
	public static final String params = "params";
	public static final String iaction = "iaction";
	public static final String dtimes = "dtimes";
	public static final String isdown = "isdown";
	public static final String apkurl = "apkurl";
	public static final String md5 = "md5";
	public static final String denypkg = "denypkg";
	public static final String pkg = "pkg";
	public static final String istouch = "istouch";
	public static final String isbtn = "isbtn";
	public static final String btnsz = "btnsz";
	public static final String btnid = "btnid";
	public static final String hidelogo = "hidelogo";
	public static final String hidedtip = "hidedtip";

	public static final String dianjoy = "dianjoy";

	public static final String ctrl = "ctrl";
	public static final String sdk = "sdk";
	public static final String ruleurl = "ruleurl";
	public static final String logoid = "logoid";
	public static final String logo = "logo";
	public static final String adh = "adh";
	public static final String adw = "adw";
	public static final String vc = "vc";
	public static final String keep = "keep";
	public static final String key1 = "key1";
	public static final String key2 = "key2";
	public static final String adext = "adext";
	public static final String videoext = "videoext";
	public static final String vungle = "vungle";
	public static final String wanzhuan = "wanzhuan";
	public static final String video_interstitia_full = "video_interstitia_full";
	public static final String adcontent = "adcontent";
	public static final String adlogo = "adlogo";
	public static final String vs = "vs";
	public static final String imp = "imp";
	public static final String sin = "sin";
	public static final String vt = "vt";
	public static final String txt = "txt";
	public static final String html = "html";
	public static final String vi = "vi";
	public static final String vurl = "vurl";
	public static final String lpic = "lpic";
	public static final String vhtml = "vhtml";
	public static final String vmd5 = "vmd5";
	public static final String res = "res";
	public static final String appname = "appname";
	public static final String appicon = "appicon";
	public static final String noxy = "noxy";

	public static final String noadwait = "noadwait";
	public static final String noadnum = "noadnum";
	public static final String pingcoo = "pingcoo";
	public static final String waitsec = "waitsec";

	public static final String lpgclick = "lpgclick";
	public static final String lpgclose = "lpgclose";

	/**
	 * The value ends with a space, and the Intent extras written in JavaScriptInterface use this
	 * exact string as their key, so a reader must use the constant and not a retyped literal.
	 */
	public static final String downsucc = "downsucc ";
	public static final String installsucc = "installsucc";
	public static final String appactive = "appactive";
	
	
	/**
	 * JavaScriptInterface attaches this extra only when the ad's deep link is non-empty, so a
	 * reader must handle its absence.
	 */
	public static final String dplink = "dplink";

	/**
	 * JavaScriptInterface writes this extra only when ad.kt has at least one element.
	 */
	public static final String kt = "kt";
	
	
	
	/**
	 * 点击类型
	 */
	public static String clktype = "clktype";
	
	/**
	 * Its value "data" differs from its name, unlike most keys here.
	 */
	public static String clktype_data = "data";
	/**
	 * 广点通dst链接
	 */
	public static String dstlink = "dstlink";
	
	public static String clickid = "clickid";
	
	public static String words = "words";//关键字
	
	public static String isvideo = "isvideo";//视频
	
	public static String aid = "aid";
	
	public static String rid = "rid";
	
	public static String par = "par";
	
	public static String ad_deeplink = "ad_deeplink";
	
	public static String ismute = "ismute";
	
	public static String issuona = "issuona";
	
	
}
