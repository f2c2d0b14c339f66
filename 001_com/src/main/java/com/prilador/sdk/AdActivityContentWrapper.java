/*
 * Base for content shown inside an ad activity: subclasses must supply the view and done(); start
 * and stop hooks do nothing by default, the layout defaults to centred wrap-content FrameLayout
 * params, and shouldClose defaults to true.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class AdActivityContentWrapper {

    public void startContent() {
    }

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public abstract View getContentView(Activity activity);

    public abstract void done();

    public boolean shouldClose() {
        return true;
    }

    public void stopContent() {
    }
}
