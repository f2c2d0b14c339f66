package com.prilador.sdk;

import com.prilador.sdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告实体, AdParser 解析的结果
 */
public class AdEntity {
	public int res = -1, gotomi, adt, isbtn, btnid, logoid, btnsz, dtimes, waitsec, hidedtip, noxy;
	public int noadnum = 5, noadwait = 1;
	public int act, clktype, adw, adh, st, sin, rpt, duation, keep, hidelogo, istouch, ismute, issuona;
	public boolean isplaygame;
	public String msg = "", img = "", title = "", desc = "", txt = "", denypkg = "", havepkg = "", adlogo = "", lpg = "",
			logo = "", html = "", icon = "", dplink = "", pkg = "", md5 = "", iaction = "", appname = "", appicon = "",
			vurl = "", vmd5 = "", lurl = "", lpic = "", vhtml = "";
	public ArrayList<String> click = new ArrayList<String>(), imp = new ArrayList<String>(),
			downsucc = new ArrayList<String>(), installsucc = new ArrayList<String>(), kt = new ArrayList<String>(),
			appactive = new ArrayList<String>(), cname = new ArrayList<String>(), vs = new ArrayList<String>(),
			vc = new ArrayList<String>(), vi = new ArrayList<String>(), lpgclick = new ArrayList<String>(),
			lpgclose = new ArrayList<String>(), ruleurl = new ArrayList<String>();
	public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
	public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
}
