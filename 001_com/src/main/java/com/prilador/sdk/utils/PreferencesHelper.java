package com.prilador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilador.sdk.DeviceInfo;

/**
 * SDK的本地配置
 */
public class PreferencesHelper {

	private static PreferencesHelper instance;
	private SharedPreferences sp;

	private PreferencesHelper(Context context) {
		// The application context keeps the static instance from holding an Activity.
		sp = context.getApplicationContext().getSharedPreferences("uniplay_sdk", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper getInstance(Context context) {
		if (instance == null)
			instance = new PreferencesHelper(context);
		return instance;
	}

	private void putString(String key, String value) {
		// commit writes to disk before returning, so every setter blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void saveAppid(String appid) {
		putString("appid", appid);
	}

	public int getConfigTime() {
		// 0 means nothing was ever saved. Otherwise it holds DeviceInfo.getToday() from the last
		// save.
		return sp.getInt("configtime", 0);
	}

	public void saveConfigTime() {
		putInt("configtime", DeviceInfo.getToday());
	}

	public String getDid() {
		return sp.getString("did", "");
	}

	public void saveDid(String did) {
		putString("did", did);
	}

	public boolean hasKey(String key) {
		return sp.contains(key);
	}

	public String getSignInAidDate(String aid) {
		// There is one key per aid. An empty string means no date has been saved for that aid.
		return sp.getString("SIGNIN_AID" + aid, "");
	}

	public void saveSignInAidDate(String aid, String date) {
		putString("SIGNIN_AID" + aid, date);
	}

	public long getDelDirTime() {
		// Stores wall-clock milliseconds. 0 means never saved, and nativetime behaves the same
		// way.
		return sp.getLong("deldirtime", 0);
	}

	public void saveDelDirTime() {
		putLong("deldirtime", System.currentTimeMillis());
	}

	public long getNativeTime() {
		return sp.getLong("nativetime", 0);
	}

	public void saveNativeTime() {
		putLong("nativetime", System.currentTimeMillis());
	}

	// 失败次数上限和等待小时数, 按广告位保存
	public int getNoadnum(String slot) {
		// An unsaved slot reads as a limit of 5 and a wait of 1. Slot "B" uses the key "noadnumB".
		return sp.getInt("noadnum" + slot, 5);
	}

	public void savaNoadnum(String slot, int noadnum) {
		putInt("noadnum" + slot, noadnum);
	}

	public int getNoadwait(String slot) {
		return sp.getInt("noadwait" + slot, 1);
	}

	public void savaNoadwait(String slot, int noadwait) {
		putInt("noadwait" + slot, noadwait);
	}

	// 各广告位的失败次数和时间: B横幅 S开屏 I插屏 V视频 N原生
	public int getBcont() {
		// Counts default to 0 and times default to an empty string when never saved.
		return sp.getInt("Bcont", 0);
	}

	public void saveBcont(int cont) {
		putInt("Bcont", cont);
	}

	public String getBtime() {
		return sp.getString("Btime", "");
	}

	public void saveBtime(String time) {
		putString("Btime", time);
	}

	public int getScont() {
		return sp.getInt("Scont", 0);
	}

	public void saveScont(int cont) {
		putInt("Scont", cont);
	}

	public String getStime() {
		return sp.getString("Stime", "");
	}

	public void saveStime(String time) {
		putString("Stime", time);
	}

	public int getIcont() {
		return sp.getInt("Icont", 0);
	}

	public void saveIcont(int cont) {
		putInt("Icont", cont);
	}

	public String getItime() {
		return sp.getString("Itime", "");
	}

	public void saveItime(String time) {
		putString("Itime", time);
	}

	public int getVcont() {
		return sp.getInt("Vcont", 0);
	}

	public void saveVcont(int cont) {
		putInt("Vcont", cont);
	}

	public String getVtime() {
		return sp.getString("Vtime", "");
	}

	public void saveVtime(String time) {
		putString("Vtime", time);
	}

	public int getNcont() {
		return sp.getInt("Ncont", 0);
	}

	public void saveNcont(int cont) {
		putInt("Ncont", cont);
	}

	public String getNtime() {
		return sp.getString("Ntime", "");
	}

	public void saveNtime(String time) {
		putString("Ntime", time);
	}
}
