/*
 * Lets the background animation thread trigger invalidate() on the Looper thread that created this
 * handler.
 */
package com.prilador.sdk.video.flyview;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler {
	final NewsFlyView owner;

	InvalidateHandler(NewsFlyView view) {
		owner = view;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.invalidate();
	}
}
