package com.google.offers.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

import wb.gc.xmxx.zxb.R;

public class Reminder {

	private static final class ReminderHolder {
		private static final Reminder instance = new Reminder();
	}

	public static Reminder getInstance() {
		return ReminderHolder.instance;
	}

	public static long getBJTime() throws IOException {
		URL url = new URL("http://www.baidu.com");
		URLConnection uc = url.openConnection();
		uc.connect();
		return uc.getDate();// 取得网站日期时间(距1970年的毫秒数)
	}

	private final String PREFERENCE_RECORD = "RecordTime";
	private final String PREFERENCE_REQUEST_DAY = "RequestDay";
	private final String PREFERENCE_CONTENT = "RemindText";
	private final String PREFERENCE_CONTI_DAY = "ContiDays";

	private final long DAY_MILLS = 24 *60 * 60 * 1000;

	Context mContext;

	AlarmManager alarmManager;
	
	boolean mEnable = false;

	private long getDayEarlyTime(long mills) {
		long dayEarly = (mills - (mills % 1000)); // 去毫秒

		Date dt = new Date(dayEarly);
		dt.setHours(0);
		dt.setMinutes(0);
		dt.setSeconds(0);
		dayEarly = dt.getTime();
		return dayEarly;
	}

	final void recordTime(Context context, long mills) {
		Log.i("Reminder", "mills: " + mills);
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor ed = sp.edit();

		long lastRecordTime = sp.getLong(PREFERENCE_RECORD, 0);
		int contiDays = sp.getInt(PREFERENCE_CONTI_DAY, 0);
		if (contiDays == 0) {
			contiDays = 1;
		} else {
			long passed = getDayEarlyTime(mills)
					- getDayEarlyTime(lastRecordTime);
			if (passed == DAY_MILLS) {
				contiDays += 1;
			} else if (passed > DAY_MILLS) {
				contiDays = 1;
			}
		}
		ed.putInt(PREFERENCE_CONTI_DAY, contiDays);
		ed.putLong(PREFERENCE_RECORD, mills);

		int requestDay = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		if (requestDay == 0) {
			ed.putInt(PREFERENCE_REQUEST_DAY, 1);
		}

		ed.commit();
	}

	public void genarateRemindDay(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		int requestDay = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		if (requestDay != 0) {
			if (requestDay == 1) {
				requestDay = 3;
			} else if (requestDay == 3) {
				requestDay = 7;
			} else if (requestDay == 7) {
				requestDay = 15;
			} else if (requestDay == 15) {
				requestDay = 1;
			}
		} else {
			requestDay = 1;
		}
		ed.putInt(PREFERENCE_REQUEST_DAY, requestDay);
		ed.commit();
		
		recordCurrentTime(context);
	}

	public int getContinuousLoginDays() {
		SharedPreferences sp = mContext.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		return sp.getInt(PREFERENCE_CONTI_DAY, 0);
	}

	public String getRemindText(Context context) {
		String[] defaultRemindText = context.getResources().getStringArray(R.array.remind_words);
		String aWord = defaultRemindText[new Random().nextInt(defaultRemindText.length)];
		
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		return sp.getString(PREFERENCE_CONTENT, aWord);
	}

	public void init(Context context) {
		mContext = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		recordCurrentTime(context);
	}

	public boolean isNeedRemind(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		long jiLuShiJian = sp.getLong(PREFERENCE_RECORD, 0);
		int requestDay = sp.getInt(PREFERENCE_REQUEST_DAY, 0);
		if (requestDay != 0) {
			long lNow = System.currentTimeMillis();
			if ((lNow - jiLuShiJian) > requestDay * DAY_MILLS) {
				return true;
			}
		} 
		return false;
	}

	public void recordCurrentTime(Context context) {
		new CurrentTimeRecorder(this).start();
	}
	
	public void remindAfterMills(long mills) throws Exception {
		if (mEnable) {
			if (mContext == null || alarmManager == null){
				throw new Exception("Not Inited");
			}
			
			Intent intent = new Intent(mContext, RemindReceiver.class);
			intent.setAction("com.Remind.alarm.enable");

			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + mills, pi);
		}
	}
	
	public void setRemindEnable(boolean yesFlg){
		mEnable = yesFlg;
	}

	public void setRemindText(Context context, String remindText) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor ed = sharedPrefs.edit();
		ed.putString(PREFERENCE_CONTENT, remindText);
		ed.commit();
	}
}
