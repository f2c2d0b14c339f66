/*
 * Gives DownloadService's binder to AdNative while the service is bound, and clears it when the
 * connection drops.
 */
package com.prilador.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AdNativeConnection  implements ServiceConnection {
	final AdNative adNative;
	AdNativeConnection(AdNative an) {
		adNative=an;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		adNative.mDownloadBinder = (DownloadService.DownloadBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		adNative.mDownloadBinder = null;
	}
}
