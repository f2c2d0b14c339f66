/*
 * Stand-in for the GDT (Tencent) ad SDK's native ad data: the members the ad dialog reads and
 * reports to.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getTitle();

    String getDesc();

    String getImgUrl();

    void onClicked(View view);

    void onExposured(View view);
}
