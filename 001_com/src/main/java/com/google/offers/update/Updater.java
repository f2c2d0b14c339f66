package com.google.offers.update;

import android.content.Context;

public class Updater {
	static UpdateHandler mUpdateHandler;
		
	public static void doUpdate(Context context, String upServer) {
		if (mUpdateHandler == null || mUpdateHandler.mContext != context) {
			mUpdateHandler = new UpdateHandler(context);
		}

		UpdateDownloader downloader = new UpdateDownloader(upServer);
		downloader.start();
		
	}
}
