/*
 * Turns a JSON response body into an AdEntity. It reads the top-level status fields first, then an
 * optional "ad" object whose nested "ctrl", "adext" and "videoext" sections fill control settings,
 * download and video tracking URL lists, and video fields. Scalar fields go through JsonParser's
 * getIntegerValue and getStringValue helpers. One value, "video_interstitia_full", is written to a
 * static field in Constants rather than to the entity. A JSONException outside the inner try
 * blocks ends parsing early, and the partly filled entity is still returned.
 */
package com.prilador.sdk;

import com.prilador.sdk.entity.WordsEntity;
import com.prilador.sdk.utils.SDKLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for a single ad response, typed to AdEntity through JsonParser.
 */
public class AdParser  extends JsonParser<AdEntity>{

	/**
	 * Overrides JsonParser's background parsing hook and returns the AdEntity it builds as an
	 * Object.
	 */
	@Override
	public Object parseInBackgroud(Object body) {
		
		// body must be non-null here, since toString() is called before any parsing.
		SDKLog.e("AdParser", body.toString());
		
		// The entity is created before the try so there is always something to return; if the text
		// is not valid JSON, every field keeps its AdEntity default.
		AdEntity adEntity = new AdEntity();
		try {
			// Any object is accepted, and its string form is what gets parsed.
			JSONObject json = new JSONObject(String.valueOf(body));
			
			adEntity.res = getIntegerValue(json, "res");
			if (adEntity.res == 4) {
				adEntity.msg = getStringValue(json, "msg");
			}
			
			adEntity.msg = getStringValue(json, "msg");
			
			// gotomi uses json.getInt only after has() succeeds, so a missing key leaves the
			// default instead of throwing into the outer catch.
			if(json.has("gotomi")){
				adEntity.gotomi = json.getInt("gotomi");
			}
			
			if (json.has("ad")) {
				JSONObject adJson = json.getJSONObject("ad");
				
				adEntity.adt = getIntegerValue(adJson, "adt"); // 广告类型
				adEntity.img = getStringValue(adJson, "img");
				adEntity.title = getStringValue(adJson, "title"); //广告标题
				adEntity.desc = getStringValue(adJson, "desc"); //广告描述
				adEntity.txt = getStringValue(adJson, "txt");
				
				// This try catches every Exception, so a malformed "ctrl" section is dropped
				// without aborting the rest of the ad; fields assigned before the failure keep
				// their values.
				try {
					if (adJson.has("ctrl")) {
						JSONObject ctrl = adJson.getJSONObject("ctrl");
						
						if (ctrl.has("isbtn")) {
							adEntity.isbtn = getIntegerValue(ctrl, "isbtn");
						}
						
						if (ctrl.has("btnid")) {
							adEntity.btnid = getIntegerValue(ctrl, "btnid");
						}
						
						if (ctrl.has("logoid")) {
							adEntity.logoid = getIntegerValue(ctrl, "logoid");
						}
						
						if (ctrl.has("btnsz")) {
							adEntity.btnsz = getIntegerValue(ctrl, "btnsz");
						}
						
						if (ctrl.has("dtimes")) {
							adEntity.dtimes = getIntegerValue(ctrl, "dtimes");
						}
						
						if (ctrl.has("waitsec")) {
							adEntity.waitsec = getIntegerValue(ctrl, "waitsec");
						}
						
						if (ctrl.has("hidedtip")) {
							adEntity.hidedtip = getIntegerValue(ctrl, "hidedtip");
						}
						
						if (ctrl.has("denypkg")) {
							adEntity.denypkg = getStringValue(ctrl, "denypkg");
						}
						
						if (ctrl.has("havepkg")) {
							adEntity.havepkg = getStringValue(ctrl, "havepkg");
						}
						
						if (ctrl.has("noxy")) {
							adEntity.noxy = getIntegerValue(ctrl, "noxy");
						}
						
						if (ctrl.has("noadnum")) {
							adEntity.noadnum = getIntegerValue(ctrl, "noadnum",5);
						}
						
						if (ctrl.has("noadwait")) {
							adEntity.noadwait = getIntegerValue(ctrl, "noadwait",1);
						}
						
						
						if(ctrl.has("video_interstitia_full")){

							// This is a static assignment, so it outlives this entity and is seen
							// by all later readers of Constants. An ad without the key leaves the
							// previous value in place.
							Constants.video_interstitia_full =getIntegerValue(ctrl,"video_interstitia_full");
						}
					}
				} catch (Exception e) {
				}
				
				
				// Unlike the adext and vt lists, click and imp have no try of their own: a
				// JSONException here jumps to the outer catch, and every later field stays at its
				// default.
				if (adJson.has("click")) {
					JSONArray click = adJson.getJSONArray("click");
					for (int i = 0; i < click.length(); i++) {
						adEntity.click.add(click.getString(i));
					}
				}
				
				if (adJson.has("imp")) {
					JSONArray imp = adJson.getJSONArray("imp");
					for (int i = 0; i < imp.length(); i++) {
						adEntity.imp.add(imp.getString(i));
					}
				}
				
				if(adJson.has("adlogo")) {
					adEntity.adlogo = getStringValue(adJson, "adlogo");
				}
				
				adEntity.act = getIntegerValue(adJson, "act");
				adEntity.act = getIntegerValue(adJson, "act");
				adEntity.lpg = getStringValue(adJson, "lpg");
				
				//广告点击区域
				if(adJson.has(ParserTags.clktype)){
					adEntity.clktype = getIntegerValue(adJson, ParserTags.clktype);	
				}
				
				SDKLog.e("info","AdParser------clktype:"+adEntity.clktype);
				
				adEntity.adw = getIntegerValue(adJson, "adw");
				adEntity.adh = getIntegerValue(adJson, "adh");
				adEntity.logo = getStringValue(adJson, "logo");
				adEntity.html = getStringValue(adJson, "html");
				
				adEntity.icon = getStringValue(adJson, "icon");//应用图标
				adEntity.dplink = getStringValue(adJson, "dplink");
				
				//下载类广告参数
				if (adJson.has("adext")) {
					// The scalar adext fields are read directly, while each URL list below has its
					// own try, so one bad list is skipped without affecting the others.
					JSONObject adext = adJson.getJSONObject("adext");
					adEntity.st = getIntegerValue(adext, "st");
					adEntity.pkg = getStringValue(adext, "pkg"); //应用包名
					
					try {
						if (adext.has("downsucc")) {
							JSONArray downsucc = adext.getJSONArray("downsucc"); //下载成功上报
							for (int i = 0; i < downsucc.length(); i++) {
								adEntity.downsucc.add(downsucc.getString(i));
							}
						}
					} catch (JSONException e) {
					}
					
					if (adext.has("installsucc")) {
						try {
						JSONArray installsucc = adext.getJSONArray("installsucc"); //安装成功上报
						for (int i = 0; i < installsucc.length(); i++) {
							adEntity.installsucc.add(installsucc.getString(i));
						}
						} catch (JSONException e) {
						}
					}
					
					if (adext.has("kt")) {
						try {
						JSONArray kt = adext.getJSONArray("kt");
						for (int i = 0; i < kt.length(); i++) {
							adEntity.kt.add(kt.getString(i));
						}
						} catch (JSONException e) {
						}
					}
					
					if (adext.has("appactive")) {
						try {
						JSONArray appactive = adext.getJSONArray("appactive"); //激活上报
						for (int i = 0; i < appactive.length(); i++) {
							adEntity.appactive.add(appactive.getString(i));
						}
						} catch (JSONException e) {
						}
					}
					
					adEntity.sin = getIntegerValue(adext, "sin");
					adEntity.md5 = getStringValue(adext, "md5");	//安装包md5
					adEntity.rpt = getIntegerValue(adext, "rpt");
					
					if (adext.has("cname")) {
						try {
						JSONArray cname = adext.getJSONArray("cname");
						for (int i = 0; i < cname.length(); i++) {
							adEntity.cname.add(cname.getString(i));
						}
						} catch (JSONException e) {
						}
					}
					
					adEntity.iaction = getStringValue(adext, "iaction");
					adEntity.appname = getStringValue(adext, "appname");//应用名称
					adEntity.appicon = getStringValue(adext, "appicon");
				}
				
				if (adJson.has("videoext")) {
					
					// The video section mixes has()-guarded fields with unguarded ones such as
					// lurl and lpic, which are read through the helper in any case.
					JSONObject videoext = adJson.getJSONObject("videoext");
					
					if(videoext.has("vurl")){
						adEntity.vurl = getStringValue(videoext, "vurl"); //视频 url
					}
					
					if(videoext.has("vmd5")){
						adEntity.vmd5 = getStringValue(videoext, "vmd5"); //视频 md5
					}
					
					if(videoext.has("duation")){
						adEntity.duation = getIntegerValue(videoext, "duation"); //视频 duation
					}
					
					if(videoext.has("keep")){
						adEntity.keep = getIntegerValue(videoext, "keep");
					}
					
					adEntity.lurl = getStringValue(videoext, "lurl");
					adEntity.lpic = getStringValue(videoext, "lpic");

					//事件数组
					if(videoext.has("pt")) {
						try {
							// pt maps numeric event keys to URL lists. For example,
							// {"5":["a","b"]} yields pt.put(5, ["a","b"]), and a key whose value
							// is not an array still gets an empty list. A non-numeric key makes
							// Integer.parseInt throw, and the outer catch then skips that key and
							// all keys after it.
							JSONObject pt = videoext.getJSONObject("pt");
							Iterator<String> sIterator = pt.keys();
							while (sIterator.hasNext()) {
								String k = String.valueOf(sIterator.next());
								ArrayList<String> curr = new ArrayList<String>();
								
								try {
									JSONArray arr = pt.getJSONArray(k);
									for (int i = 0; i < arr.length(); i++) {
										curr.add(arr.getString(i));
									}
								} catch (JSONException e) {
								}
								
								adEntity.pt.put(Integer.parseInt(k), curr);
							}
						} catch (Exception e) {
						}
					}
					
					if(videoext.has("vhtml")) {
						adEntity.vhtml = getStringValue(videoext, "vhtml"); // 互动视频html
					}
					
					if(videoext.has("hidelogo")) {
						adEntity.hidelogo = getIntegerValue(videoext, "hidelogo"); //是否隐藏logo
					}
					
					if(videoext.has("istouch")) {
						adEntity.istouch = getIntegerValue(videoext, "istouch"); //是否可以touch
					}
					
					if(videoext.has(ParserTags.ismute)) {
						adEntity.ismute = getIntegerValue(videoext, ParserTags.ismute); //是否静音
					}
					
					if(videoext.has(ParserTags.issuona)) {
						adEntity.issuona = getIntegerValue(videoext, ParserTags.issuona);
					}
					
					if (videoext.has("vt")) {
						
						// Each tracking list under vt (vs, vc, vi, lpgclick, lpgclose) is guarded
						// by its own try, so one malformed array leaves the rest intact.
						JSONObject vt = videoext.getJSONObject("vt");
						
						if (vt.has("vs")) {
							try {
								JSONArray vs = vt.getJSONArray("vs");
								
								for (int i = 0; i < vs.length(); i++) {
									adEntity.vs.add(vs.getString(i)); // 播放开始
							 	}
							} catch (JSONException e) {
							}
						}
						
						if (vt.has("vc")) {
							try {
								JSONArray vc = vt.getJSONArray("vc");
								
								for (int i = 0; i < vc.length(); i++) {
									adEntity.vc.add(vc.getString(i)); // 播放结束
								}
							} catch (JSONException e) {
							}
						}
						
						if (vt.has("vi")) {
							try {
								JSONArray vi = vt.getJSONArray("vi");
								
								for (int i = 0; i < vi.length(); i++) {
									adEntity.vi.add(vi.getString(i));
								}
							} catch (JSONException e) {
							}
						}
						
						if (vt.has("lpgclick")) {
							try {
								JSONArray lpgclick = vt.getJSONArray("lpgclick");
								for (int i = 0; i < lpgclick.length(); i++) {
									adEntity.lpgclick.add(lpgclick.getString(i)); // 广告落地页点击
								}
							} catch (JSONException e) {
							}
						}
						
						if (vt.has("lpgclose")) {
							try {
								JSONArray lpgclose = vt.getJSONArray("lpgclose");
								for (int i = 0; i < lpgclose.length(); i++) {
									adEntity.lpgclose.add(lpgclose.getString(i)); // 广告落地页关闭
								}
							} catch (JSONException e) {
							}
						}
					}
					
					if(videoext.has(ParserTags.words)) {
						// Each element of words is a string that is itself parsed as JSON. Entries
						// lacking any of s, w or c are skipped, but a malformed element throws to
						// the outer catch, keeping the words added so far and ending the parse.
						JSONArray words = videoext.getJSONArray(ParserTags.words);
						for (int i = 0; i < words.length(); i++) {
							String value = words.getString(i);
							JSONObject wordJson = new JSONObject(value);
							
							if(wordJson.has("s")&&wordJson.has("w")&&wordJson.has("c")){
								
								int s = wordJson.getInt("s");
								String w = wordJson.getString("w");
								String c = wordJson.getString("c");

								adEntity.words.add(new WordsEntity(s, w, c));
							}
						}
					}
				}
			}
			
			
		} catch (JSONException e) {
			
		}
		// The entity is returned whether parsing completed or stopped part way.
		return adEntity;
	}
}
