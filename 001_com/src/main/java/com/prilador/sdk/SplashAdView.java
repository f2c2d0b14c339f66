/*
 * Requests a splash advertisement and shows it inside a caller-supplied container. The constructor
 * signs in and calls loadAd at once; loadAd checks a config switch, a minimum gap since the last
 * request and a send rule, then queues a JSON request whose outcome arrives in onResult or
 * onError. A successful response builds a WZAdWebView, fills the close-time and logo placeholders
 * in the ad HTML and loads it. When the page finishes, AdViewCallback calls onLoadAdFinish, which
 * puts the view in the container, reports the show and, for splash-type ads, schedules a delayed
 * dismiss on mHandler. Failed attempts raise a stored failure count and timestamp, and a shown ad
 * resets them.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.prilador.sdk.animation.SwitchAnime;
import com.prilador.sdk.animation.SwitchAnimeFactory;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.interf.ChangeHtml;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SplashAdView implements ChangeHtml, TaskEntity.OnResultListener {
    /**
     * Self-reference that AdViewCallback uses to reach the private onLoadAdFinish.
     */
    private SplashAdView          splashAdView;
    protected WZAdWebView         frontWebView;
    SplashAdListener              splashAdListener;

    private ViewGroup             viewGroup;
    private PreferencesHelper     ph;
    private AdWebClient           adWebClient;
    private String                uniplaySlotid = "splash";
    private String                uniplayAppid;
    private int                   adSize;
    private Context               context;
    private AdEntity              adEntity;

    /**
     * -1 means no close time was set; changeCloseTiem only substitutes positive values.
     */
    private int                   closeTiem     = -1;
    private String                adLogo;
    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that builds
     * this view; only MSG_DISMISS is handled, and removeSplashAdView cancels a pending one.
     */
    Handler                       mHandler      = new Handler() {
                                                    public void handleMessage(Message msg) {
                                                        super.handleMessage(msg);
                                                        switch (msg.what) {
                                                        case Constants.MSG_DISMISS:
                                                            if (splashAdListener != null)
                                                                splashAdListener.onSplashAdDismiss();
                                                            break;
                                                        }

                                                    }
                                                };

    /**
     * The Constructor
     *
     * @param context
     *            Context
     * @param viewGroup
     *            container of the ad view
     * @param uniplayAppid
     *            app id
     * @param listener
     *            splash ad listener
     */
    public SplashAdView(Context context, ViewGroup viewGroup, String uniplayAppid,
            SplashAdListener listener) {
        this.context = context.getApplicationContext();
        this.viewGroup = viewGroup;
        this.uniplayAppid = uniplayAppid;
        this.splashAdView = this;
        // The listener is stored before initAdView runs, because initAdView starts the request at
        // once and early failures in loadAd are reported to it.
        this.splashAdListener = listener;
        adSize = AdSize.Size_NA;
        initAdView(context);
    }

    /**
     * setCLoseBtnBig
     */
    public void setCLoseBtnBig() {
        // Writes a shared static constant, so the change reaches every ad view that reads it
        // afterwards, not only this instance.
        Constants.CLOSE_BUTTON = 38;
    }

    /***
     * 初始化界面设置参数
     */
    private void initAdView(Context context) {
        this.context = context;
        ph = PreferencesHelper.getInstance(context);
        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        AdManager.getInstance().initAdManager(context, uniplayAppid);
        UniplayAdAPI.getInstance().signIn(context, uniplayAppid, uniplaySlotid);

        // Coming from the constructor adSize is always Size_NA here, so the fixed splash size is
        // used for the request width and height.
        if (adSize == AdSize.Size_NA) {
            adSize = AdSize.getFixSplash();
        }
        adWebClient = new AdWebClient(context);
        // This callback is the only route by which a finished page load reaches onLoadAdFinish.
        adWebClient.callback = new AdViewCallback();
        loadAd();
    }

    /**
     * Each of the three gates reports a failure and returns without touching splashLastUpdate; the
     * timestamp is stamped only once all of them pass, so a repeat call inside the gap is refused.
     */
    public void loadAd() {
        try {
            // If the stored value is null or not a Boolean, the cast or unboxing throws and the
            // catch below reports PARAMETER_ERR_LIMIT.
            boolean adSwitch = (Boolean) ConfigureModule.getConfigureData("splash",
                    "adswitch");
            if (!adSwitch) {
                if (splashAdListener != null) {
                    splashAdListener
                            .onSplashAdFailed("AdSwitch Disable");
                }
                return;
            }

            // Math.abs keeps the gap positive when the clock moves backwards; with the 6 s gap, a
            // last update at 10,000 ms and now 13,000 ms gives 3,000, which is refused.
            long elapsed = Math.abs(AdManager.splashLastUpdate - System.currentTimeMillis());
            if (elapsed < Constants.GAP) {// 6s
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
                }
                return;
            }

            // The send rule is only consulted when preferences were obtained; with ph null this
            // gate is skipped.
            if (ph != null && !RuleManage.getInstance().isSend(context, "splash")) {
                if (splashAdListener != null) {
                    splashAdListener
                            .onSplashAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                return;
            }

            // Stamped before sending, so a second loadAd while this request is in flight hits the
            // frequency limit.
            AdManager.splashLastUpdate = System.currentTimeMillis();

            JSONObject js = new JSONObject();
            js.put("appid", uniplayAppid);
            js.put("slotid", uniplaySlotid);
            js.put("vsdk", Constants.V_SDK);
            js.put("adt", Constants.AD_TYPE_SPLASH);
            js.put("adw", AdSize.getAdWidth(adSize));
            js.put("adh", AdSize.getAdHeight(adSize));
            js.put("chn", ConfigureModule.getConfigureData("", "c").toString());

            int orientation = context.getResources().getConfiguration().orientation;
            // Any orientation other than landscape, including undefined, is sent as 2.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                js.put("dso", 1);
            } else {
                js.put("dso", 2);
            }

            js.put("device", DeviceInfo.device);
            js.put("app", AppInfo.app);
            js.put("geo", GeoInfo.loc);

            String url;
            url = "https://api.adservice.example/phone/get.php";
            StringEntity entity = new StringEntity(js.toString(), "utf-8");

            // Queued at the head so it runs before other pending tasks; the result comes back
            // tagged MSG_REQUES_AD to onResult or onError.
            HttpUtil.AddTaskToQueueHead(url, entity, Constants.MSG_REQUES_AD,
                    new AdParser(), this);

            AdManager.trackRequestAd();

        } catch (Exception e) {
            if (splashAdListener != null) {
                splashAdListener.onSplashAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(Object obj) {
        TaskEntity tk = (TaskEntity) obj;
        // Results for other task ids are ignored; res 0 marks a response carrying an ad.
        if (tk.taskId == Constants.MSG_REQUES_AD) {
            AdEntity adEntity = (AdEntity) tk.outObject;
            if (adEntity.res == 0) {
                // check app rule
                if (RuleManage.getInstance().isValid(context, adEntity.denypkg, adEntity.havepkg,
                        adEntity.ruleurl)) {

                    if (ph != null) {
                        // A usable ad clears the failure count and time that the failure branches
                        // below accumulate.
                        ph.saveScont(0);
                        ph.saveStime("");
                        ph.savaNoadnum(uniplaySlotid, adEntity.noadnum);
                        ph.savaNoadwait(uniplaySlotid, adEntity.noadwait);
                    }

                    // A fresh web view is made per response and fills its parent; it is only
                    // attached to the container once the page has loaded.
                    frontWebView = new WZAdWebView(context);
                    frontWebView.setLayoutParams(
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                    frontWebView.setAd(adEntity);
                    frontWebView.setSplashListener(splashAdListener);
                    frontWebView.getSettings().setSupportZoom(false);
                    frontWebView.setBackgroundColor(Color.TRANSPARENT); // 透明

                    frontWebView.setWebViewClient(adWebClient);
                    adWebClient.setAdEntity(adEntity);

                    // Placeholders are filled with whatever close time and logo were set before
                    // the response arrived; setting them later does not change this ad.
                    String change_Html = changeCloseTiem(closeTiem, adEntity.html);
                    change_Html = changeAdLogo(adLogo, change_Html);
                    SDKLog.e("info", getClass().getName() + "html:" + change_Html);
                    frontWebView.loadDataWithBaseURL("", change_Html, "text/html", "UTF-8", "");

                    // Kept for onLoadAdFinish, which reads adt to decide between the timed dismiss
                    // and the page script call.
                    this.adEntity = adEntity;
                    AdManager.trackFetchedAd();
                } else {
                    // Resetting to 0 makes the next elapsed time huge, so a retry is not blocked
                    // by the frequency gap after a rejected ad.
                    AdManager.splashLastUpdate = 0L;
                    if (splashAdListener != null)
                        splashAdListener.onSplashAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());

                    if (ph != null) {
                        ph.saveScont(ph.getScont() + 1);
                        ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {
                AdManager.splashLastUpdate = 0L;
                if (splashAdListener != null) {
                    // A non-empty server message is reported as AD_NOT_FOUND; a null or empty one
                    // as FOUND_AD_ERR.
                    if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                        splashAdListener.onSplashAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        splashAdListener.onSplashAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }

                }

                if (ph != null) {
                    ph.saveScont(ph.getScont() + 1);
                    ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }
    }

    @Override
    public void onError(Object obj) {
        try {
            TaskEntity tk = (TaskEntity) obj;
            if (tk.taskId == Constants.MSG_REQUES_AD) {
                if (splashAdListener != null)
                    splashAdListener.onSplashAdFailed(tk.errorMsg.errorMessage);

                if (ph != null) {
                    ph.saveScont(ph.getScont() + 1);
                    ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the load-finished event does anything; clicks and page starts are ignored here.
     */
    private class AdViewCallback implements WZAdWebViewCallback {

        @Override
        public void onWebViewLoadFinish(WebView view) {
            splashAdView.onLoadAdFinish();
        }

        @Override
        public void onWebViewClick(WebView view) {
        }

        @Override
        public void onPageStarted() {

        }

    }

    @Override
    public String changeCloseTiem(int tiem, String html_str) {
        // Only positive times are substituted; 0 or -1 leave the placeholder in the HTML, while 5
        // turns every {_CLOSE-TIME_} into "5".
        if (tiem != -1 && tiem > 0) {
            if (html_str.contains("{_CLOSE-TIME_}")) {
                SDKLog.e("info",
                        getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + tiem);
                html_str = html_str.replace("{_CLOSE-TIME_}", "" + tiem);
            }
        }
        return html_str;
    }

    @Override
    public String changeAdLogo(String logo, String html_str) {
        // A null or empty logo leaves the HTML unchanged; otherwise every {_AD-LOGO_} occurrence
        // is replaced.
        if (!TextUtils.isEmpty(logo)) {
            if (html_str.contains("{_AD-LOGO_}")) {
                SDKLog.e("info",
                        getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + logo);
                html_str = html_str.replace("{_AD-LOGO_}", logo);
            }
        }
        return html_str;
    }

    /*** 判断广告是否显示 */
    public int isVisibility() {
        // Reports GONE until a response has created the web view.
        if (frontWebView != null) {
            return frontWebView.getVisibility();
        } else {
            return View.GONE;
        }
    }

    /*** 设置广告显示隐藏 */
    public void setVisible(int isVisible) {
        if (frontWebView != null)
            frontWebView.setVisibility(isVisible);
    }

    public void setCloseTiem(int closeTiem) {
        this.closeTiem = closeTiem;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    /**
     * 切换动画
     */
    private void generateSwitchAnime() {
        // Only called from onLoadAdFinish, after frontWebView has been created and added to the
        // container.
        SwitchAnime anime = SwitchAnimeFactory.getSwitchAnimation(68);

        anime.getSwichInAnime(adSize).setAnimationListener(new SwicthAnimeListener());
        frontWebView.setAnimation(anime.getSwichInAnime(adSize));
    }

    /**
     * Every callback is empty, so attaching this listener has no effect on the animation.
     */
    private class SwicthAnimeListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    private void onLoadAdFinish() {
        try {
            // Clearing the container first means the ad replaces whatever it showed before,
            // including an earlier ad.
            viewGroup.removeAllViews();
            viewGroup.addView(frontWebView);
            generateSwitchAnime();
            viewGroup.requestFocus();

            if (splashAdListener != null)
                splashAdListener.onSplashAdShow();

            // Splash-type ads end through the delayed MSG_DISMISS; other types instead call the
            // getShowUrl function defined by the loaded page.
            if (adEntity.adt == Constants.AD_TYPE_SPLASH) {
                // dismiss the splash after 5 seconds
                mHandler.sendEmptyMessageDelayed(Constants.MSG_DISMISS, Constants.DISMISS_DELAY);
            } else {
                String jsCall = "javascript:getShowUrl()";
                frontWebView.loadUrl(jsCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (splashAdListener != null)
                splashAdListener.onSplashAdFailed("onLoadAdFinish_AdView Error");
        }

    }

    /**
     * 移除广告
     *
     */
    public void removeSplashAdView() {
        // Cancelling the pending dismiss first stops onSplashAdDismiss from firing after the view
        // has been removed; exceptions from removal are ignored.
        mHandler.removeMessages(Constants.MSG_DISMISS);
        try {
            if (viewGroup != null && frontWebView != null) {
                viewGroup.removeView(frontWebView);
            }
        } catch (Exception e) {
        }

    }

}
