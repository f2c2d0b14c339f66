package com.google.offers.remind;

import java.io.IOException;

/**
 * 后台取北京时间（取不到时用本机时间）并记录为本次登录时间。
 */
public class CurrentTimeRecorder extends Thread {
	private Reminder mReminder;

	public CurrentTimeRecorder(Reminder reminder) {
		mReminder = reminder;
	}

	@Override
	public void run() {
		long mills;
		try {
			mills = Reminder.getBJTime();
		} catch (IOException e) {
			mills = System.currentTimeMillis();
		}
		mReminder.recordTime(mReminder.mContext, mills);
	}
}
