package com.prilador.sdk;

import android.os.Message;

class ActionMessage {

	static Message obtain(int what, Object obj) {
		return Message.obtain(null, what, obj);
	}
}
