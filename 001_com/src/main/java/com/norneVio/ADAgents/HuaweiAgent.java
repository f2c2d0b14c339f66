/*
 * Loads and shows splash, interstitial, banner and rewarded video ads through the ad SDK for one
 * Activity. Each result is reported through ADParam status calls and ADManager.onADTJ; in these
 * calls the second argument is 0 for loads, 1 for opens and 2 for clicks, and the third is 1 for
 * success or 0 for failure. Interstitials are cached per ADParam id between load and open. The
 * banner path keeps one view at a time and uses timers on the Handler created with the agent.
 * Rewarded video keeps the last loaded ad plus the param of the video being shown. Call
 * setActivity before any load or open, since every SDK object and system service comes from
 * mActivity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huawei.openalliance.ad.inter.IRewardAdLoader;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuaweiAgent {

    static final String TAG = "HuaweiAgent";

    private static final int DEVICE_TYPE = 4;

    private Activity mActivity;
    /**
     * Keyed by ADParam id: a second load with the same id replaces the entry, and openIntersitial
     * shows the entry without removing it.
     */
    private HashMap<Integer, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    private ADParam videoParam = null;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    private long initTime = 0;

    /**
     * Marks success at once without contacting the SDK; the real request happens in openSplash.
     */
    public void loadSplash(ADParam adParam) {
        VigameLog.i(TAG, "loadSplash, adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        adParam.setStatusLoadSuccess();
    }

    public void openSplash(ADParam adParam) {
        VigameLog.i(TAG, "openSplash  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        HuaweiSplash huaweiSplash = new HuaweiSplash();
        // A new HuaweiSplash is built for each open, using the manager's app id, an empty
        // splashTAG and the param itself.
        huaweiSplash.openSplash(adParam.getCode(), HuaweiADManager.getInstance().getAppId(),"", adParam);
    }

    /**
     * Variant without an ADParam, reached from HuaweiADManager.openSplash, so no ADParam status is
     * updated here.
     */
    public void openSplash(String splashCode, String appId, String splashTAG) {

        VigameLog.i(TAG, "openSplash  adParam.getId:" + appId + " -- code:" + splashCode);


        HuaweiSplash huaweiSplash = new HuaweiSplash();
        huaweiSplash.openSplash(splashCode, appId, splashTAG);
    }

    ///插屏
    public void loadIntersitial(ADParam adParam) {
        VigameLog.i(TAG, "loadIntersitial  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        //1.实例化
        InterstitialAd interstitialAd = new InterstitialAd(mActivity);
//2.获取和设置广告位id
        interstitialAd.setAdId(!TextUtils.isEmpty(adParam.getCode()) ? adParam.getCode().trim() : "");
//3.设置插屏广告加载监听器
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                adParam.setStatusLoadSuccess();
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                VigameLog.i(TAG, "loadIntersitial, onAdLoaded  getId:" + adParam.getId());
            }

            @Override
            public void onAdFailed(int errorCode) {
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);

                VigameLog.i(TAG, "loadIntersitial, onAdFailed  errorCode = " + errorCode + " getId:" + adParam.getId());

            }

            @Override
            public void onAdClicked() {
                adParam.onClicked();

                VigameLog.i(TAG, "loadIntersitial, onAdClicked  getId:" + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onAdClosed() {
                adParam.setStatusClosed();
                VigameLog.i(TAG, "loadIntersitial, onAdClosed  getId:" + adParam.getId());
            }

            @Override
            public void onAdOpened() {
                VigameLog.i(TAG, "loadIntersitial, onAdOpened ");

            }
        });

//4.加载插屏广告
        interstitialAd.loadAd();
        // The ad is stored right after loadAd starts, so openIntersitial finds it whether or not
        // onAdLoaded has fired yet.
        mInterstitialAdMap.put(adParam.getId(), interstitialAd);

    }

    public void openIntersitial(ADParam adParam) {

        // Success is reported as soon as show() is called. Only a missing map entry counts as a
        // failed open.
        InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
        if (interstitialAd != null) {
            interstitialAd.show();
            adParam.openSuccess();
            ADManager.getInstance().onADTJ(adParam, 1, 1);
        } else {
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 1, 0);
        }
    }

    /**
     * Keyed by ADParam id. In practice it holds at most one view, because a new request clears the
     * array and every read uses valueAt(0).
     */
    private SparseArray<PPSBannerView> mBannerViewArray = new SparseArray<>();

    //Banner广告
    public void loadBanner(ADParam adParam) {
        // Marks success without any request; openBanner both requests the banner and shows it.
        adParam.setStatusLoadSuccess();
    }

    private ADParam mbannerADParam;
    /**
     * Observed values: 0 means idle and may open, 2 means a request is in flight, and 1 means
     * loaded and showing. The field is static, so every HuaweiAgent instance shares it.
     */
    private static int bannerState = 0;

    /**
     * closeBanner sets this to false. If a load finishes after that, onAdLoaded hides the banner
     * again instead of moving to state 1.
     */
    private boolean canAddBanner = true;
    private static boolean IS_TEST = false;
    /**
     * Time of the last banner onAdLoaded. It starts at 0, so the first open always goes to the
     * request path.
     */
    private long bannerLoadedTRime = 0;
    private Handler mHandler = new Handler();
    /**
     * Reopens with isResume false, so it may reuse a banner loaded within the last minute.
     */
    private Runnable bannerReOpenRunnable = new Runnable() {
        @Override
        public void run() {
            if (mbannerADParam != null) {
                openBanner(mbannerADParam, false);
            }
        }
    };
    /**
     * Scheduled one minute after each load. It resets the state to 0 first so openBanner passes
     * the state check, and it does nothing if the banner was closed meanwhile.
     */
    private Runnable bannerReLoadRunnable = new Runnable() {
        @Override
        public void run() {
            bannerState = 0;
            if (canAddBanner) {
                openBanner(mbannerADParam, false);
            }
        }
    };

    public void openBanner(final ADParam adParam, boolean isResume) {
        // canAddBanner is set to true here, so the canAddBanner test below always passes and only
        // bannerState decides.
        canAddBanner = true;
        mbannerADParam = adParam;
        String bannerCode = adParam.getCode();
        // The manifest meta-data flag is read on every open. When it is true, the fixed test slot
        // code replaces the param's code.
        IS_TEST = SettingsUtil.getMetaDataBooleanFromAppication(mActivity, "HUAWEI_AD_IS_TEST");
        if (IS_TEST) {
            bannerCode = "j1pcnpx5tu";
        }
        VigameLog.i(TAG, "Banner bannerState=" + bannerState);
        // In state 1 (showing) or 2 (loading) the open is refused with openFail.
        if (canAddBanner && bannerState == 0) {
            long loadedIntervalTime = System.currentTimeMillis() - bannerLoadedTRime;
            VigameLog.i(TAG, "Banner loadedIntervalTime=" + loadedIntervalTime);
            // Reuse the loaded banner within a minute of its load, otherwise request a new one
            if (loadedIntervalTime < 1 * 60 * 1000 && !isResume) {
                mHandler.removeCallbacks(bannerReOpenRunnable);
                if (mBannerViewArray.size() > 0) {
                    PPSBannerView ppsBannerView = mBannerViewArray.valueAt(0);
                    if (ppsBannerView != null) {
                        ppsBannerView.setVisibility(View.VISIBLE);
                        adParam.openSuccess();
                    }
                }
                long openDur = 1 * 60 * 1000 - loadedIntervalTime;
                mHandler.postDelayed(bannerReOpenRunnable, openDur);
                VigameLog.i(TAG, "Banner after " + openDur + " to load");
                return;
            } else {
                // Requests wait until 12 s after initTime. At 5000 ms since initTime, for example,
                // the open is retried after 7000 ms.
                long sinceInit = System.currentTimeMillis() - this.initTime;
                if (sinceInit < 12 * 1000) {
                    mHandler.postDelayed(bannerReOpenRunnable, 12 * 1000 - sinceInit);
                    return;
                }
                // Pending timers are dropped so an older schedule cannot reopen during this
                // request. State 2 then blocks further opens until a listener or closeBanner
                // resets it.
                mHandler.removeCallbacks(bannerReLoadRunnable);
                mHandler.removeCallbacks(bannerReOpenRunnable);
                bannerState = 2;
                final PPSBannerView mBannerAd = new PPSBannerView(mActivity);
                // Any older view is forgotten, and ADManager is asked to close "banner" before the
                // new view is added.
                if (mBannerViewArray.size() > 0) {
                    mBannerViewArray.clear();
                    ADManager.getInstance().closeAd("banner");
                }
                BannerSize bannerSize = BannerSize.BANNER;
                mBannerAd.setAdId(bannerCode);
                mBannerAd.setBannerSize(bannerSize);
                FrameLayout.LayoutParams buttomParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                buttomParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                if (mBannerAd.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mBannerAd.getParent();
                    parent.removeView(mBannerAd);
                }
                ADManager.getInstance().addView("banner", mBannerAd, buttomParam);
                mBannerAd.setBannerRefresh(0);
                mBannerAd.setAdListener(new BannerAdListener() {
                    @Override
                    public void onAdFailedToLoad(int eCode) {
                        VigameLog.i(TAG, "Banner onAdFailedToLoad   eCode=" + eCode);
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        adParam.setStatusLoadFail();
                        adParam.openFail();
                        mBannerAd.setBannerRefresh(0);
                        mBannerViewArray.remove(adParam.getId());
                        bannerState = 0;
                        mHandler.removeCallbacks(bannerReOpenRunnable);
                        mHandler.postDelayed(bannerReOpenRunnable, 1 * 60 * 1000);
                    }

                    @Override
                    public void onAdLoaded() {
                        VigameLog.i(TAG, "Banner  onAdLoaded");
                        ADManager.getInstance().onADTJ(adParam, 1, 1);
                        adParam.openSuccess();
                        if (!canAddBanner) {
                            closeBanner(adParam);
                        } else {
                            bannerState = 1;
                        }
                        bannerLoadedTRime = System.currentTimeMillis();
                        mHandler.removeCallbacks(bannerReOpenRunnable);
                        // After a load, the pending reopen is replaced by a reload one minute
                        // later, which drives the banner's periodic refresh.
                        mHandler.postDelayed(bannerReLoadRunnable, 1 * 60 * 1000);
                    }

                    @Override
                    public void onAdClosed() {
                        VigameLog.i(TAG, "Banner onAdClosed");
                        closeBanner(adParam);
                        mHandler.removeCallbacks(bannerReOpenRunnable);
                        mHandler.postDelayed(bannerReOpenRunnable, 10 * 1000);
                    }
                });
                mBannerAd.loadAd();
                // Stored under the param id after loadAd; the failure listener removes this same
                // key.
                mBannerViewArray.put(adParam.getId(), mBannerAd);
                VigameLog.i(TAG, "Banner start load");
            }
        } else {
            VigameLog.i(TAG, "Banner could not be open,set open failed");
            adParam.openFail();
        }
    }

    /**
     * Hides the view but keeps it in the array, so a reopen within a minute of its load can show
     * it again. Only the reopen timer is cancelled; the reload timer stays and checks canAddBanner
     * itself.
     */
    public void closeBanner(ADParam adParam) {
        VigameLog.i(TAG, "closeBanner");
        canAddBanner = false;
        bannerState = 0;
        if (mBannerViewArray.size() > 0) {
            PPSBannerView ppsBannerView = mBannerViewArray.valueAt(0);
            if (ppsBannerView != null) {
                ppsBannerView.setBannerRefresh(0);
                ppsBannerView.setVisibility(View.GONE);
            }
        }
        mHandler.removeCallbacks(bannerReOpenRunnable);
    }

    /**
     * Both fields are replaced on each loadVideo, and the listener reads loadVideoParam when it
     * fires. A slower earlier load therefore reports against the newest param.
     */
    private IRewardAdLoader adLoader = null;
    private ADParam loadVideoParam = null;

    // video
    public void loadVideo(ADParam adParam) {
        VigameLog.i(TAG, "loadVideo  adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        // Before agreement, the param is only remembered in videoParam; nothing is loaded and its
        // status is not changed.
        if (SettingsUtil.getInstance(mActivity).isAgreeProtocol() == false) {
            VigameLog.i(TAG, "fail to loadVideo ad,isAgreeProtocol = false");
            videoParam = adParam;
            return;
        }
        loadVideoParam = adParam;
        String adCode = !TextUtils.isEmpty(adParam.getCode()) ? adParam.getCode().trim() : "";
        IS_TEST = SettingsUtil.getMetaDataBooleanFromAppication(mActivity, "HUAWEI_AD_IS_TEST");
        if (IS_TEST) {
            adCode = "e7hm5vx799";
        }
        adLoader = new RewardAdLoader(mActivity,
                new String[]{adCode});
        adLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> adMap) {
                VigameLog.i(TAG, "onAdsLoaded, ad.size:" + adMap.size());
                // Every ad in every slot overwrites mIRewardAd and reports again. With two ads
                // returned, success is reported twice and the second ad is kept.
                for (String slotId : adMap.keySet()) {
                    List<IRewardAd> adList = adMap.get(slotId);
                    if (adList != null && !adList.isEmpty()) {
                        for (IRewardAd ad : adList) {
                            VigameLog.i(TAG, "loadVideo    onADLoad");
                            if (loadVideoParam != null) {
                                ADManager.getInstance().onADTJ(loadVideoParam, 0, 1);
                                loadVideoParam.setStatusLoadSuccess();
                                mIRewardAd = ad;
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                VigameLog.e(TAG, "fail to load ad, errorCode is:" + errorCode);

                if (loadVideoParam != null) {
                    ADManager.getInstance().onADTJ(loadVideoParam, 0, 0);
                    loadVideoParam.setStatusLoadFail();
                }
            }
        });
        // IS_TEST is also passed to loadAds, together with DEVICE_TYPE.
        adLoader.loadAds(DEVICE_TYPE, IS_TEST);
    }

    private ADParam openVideoParam = null;
    private IRewardAd mIRewardAd = null;

    /**
     * The saved music volume is restored in onAdClosed. mIRewardAd is not cleared after show, so a
     * later open shows the same ad object again.
     */
    public void openVideo(ADParam adParam) {
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        openVideoParam = adParam;
        if (mIRewardAd != null) {
            IRewardAdStatusListener listener = new IRewardAdStatusListener() {
                @Override
                public void onAdShown() {
                    VigameLog.i(TAG, "loadVideo   onADShow");
                }

                @Override
                public void onAdClicked() {
                    VigameLog.i(TAG, "loadVideo   onADClick");
                    if (openVideoParam != null) {
                        ADManager.getInstance().onADTJ(openVideoParam, 2, 1);
                        openVideoParam.onClicked();
                    }
                }

                @Override
                public void onAdCompleted() {
                    VigameLog.i(TAG, "loadVideo   onVideoComplete");
                }

                @Override
                public void onAdClosed() {
                    VigameLog.i(TAG, "loadVideo   onADClose");
                    if (openVideoParam != null) {
                        // openSuccess is set only in onRewarded, so closing before the reward
                        // reports a failed open and shows a short toast.
                        if (!openSuccess) {
                            openVideoParam.openFail();
                            ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                            Toast.makeText(mActivity, "视频未播放完成", Toast.LENGTH_SHORT).show();
                        }
                        openVideoParam.setStatusClosed();
                        openVideoParam = null;
                    }
                    // Reset here so the next show starts as not yet rewarded.
                    openSuccess = false;
                    // Restore the volume saved when the video was opened
                    AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }

                @Override
                public void onRewarded() {
                    VigameLog.i(TAG, "loadVideo   onReward");
                    if (openVideoParam != null) {
                        openSuccess = true;
                        ADManager.getInstance().onADTJ(openVideoParam, 1, 1);
                        openVideoParam.openSuccess();
                    }
                }

                @Override
                public void onAdError(int errorCode, int whyThisAd) {
                    VigameLog.i(TAG, "loadVideo   adError " + errorCode + " " + whyThisAd);
                    if (openVideoParam != null) {
                        openVideoParam.openFail();
                        ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                    }

                }
            };
            mIRewardAd.show(mActivity, listener);
        } else {
            // With no loaded ad, the open fails at once and the param is marked closed.
            if (openVideoParam != null) {
                openVideoParam.openFail();
                ADManager.getInstance().onADTJ(openVideoParam, 0, 0);
                openVideoParam.setStatusClosed();
            }
        }
    }

    /**
     * openSuccess records whether the current show has reached onRewarded; currentVol is the music
     * stream volume saved at the last openVideo.
     */
    private boolean openSuccess = false;
    private int currentVol = 0;
}
