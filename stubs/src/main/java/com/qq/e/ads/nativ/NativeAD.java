/*
 * Stand-in for the GDT (Tencent) ad SDK's native ad loader. It loads nothing by itself: loadAD
 * puts the listener in `loading`, where a test hands it ads, no ad or an error.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef adData);

        void onADError(NativeADDataRef adData, int errorCode);
    }

    /** The listener of the last loadAD call, waiting for its answer. */
    public static NativeAdListener loading;

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        loading = listener;
    }
}
