package com.google.offers.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * 提醒闹钟到时：离开的天数够了就发通知，然后定下次的提醒天数。
 */
public class RemindReceiver extends BroadcastReceiver {
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Reminder reminder = Reminder.getInstance();
		// 重新记录时间的线程读取 mContext
		reminder.mContext = context.getApplicationContext();
		if (reminder.isNeedRemind(context)) {
			ApplicationInfo appInfo = context.getApplicationInfo();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(appInfo.icon)
					.setContentTitle(appInfo.loadLabel(context.getPackageManager()))
					.setContentText(reminder.getRemindText(context))
					.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
					.setAutoCancel(true)
					.build();
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_ID, notification);
		}
		reminder.genarateRemindDay(context);
	}
}
