/*
 * Lazily created singleton that routes ad requests by their type string to one of two agents.
 * HuaweiAgent handles splash, interstitial, video and banner ads; HuaweiNativeAgent handles the
 * native plaque, video, banner and msg types. init must run before setActivity, loadAD, openAD,
 * closeAD, onResume or onPause, because only init creates both agents; openSplash is the one path
 * that builds a HuaweiAgent on its own. initSDK runs its body once and is reached through
 * loadAdSource or openSplash. Until the user agrees to the protocol, loadAD queues requests in
 * mList, and the agree callback replays them.
 */
package com.norneVio.ADAgents;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.HiAd;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.HuaweiUtils.HuaweiInitUtil;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

public class HuaweiADManager {

    private String TAG = "HuaweiADManager";
    private static HuaweiADManager mHuaweiADManager;
    private HuaweiAgent mHuaweiAgent;
    private HuaweiNativeAgent mHuaweiNativeAgent;
    private boolean isInited;
    private String mAppId;
    private List<ADParam> mList = new ArrayList<>();

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static HuaweiADManager getInstance() {
        if (mHuaweiADManager == null) {
            mHuaweiADManager = new HuaweiADManager();
        }
        return mHuaweiADManager;
    }

    public void initSDK(String appId) {
        // The flag is set before any SDK call, so only the first appId is kept and later calls
        // with other ids change nothing.
        if (!isInited) {
            isInited = true;
            this.mAppId = appId;

            HiAd.getInstance(VigameLoader.mActivity).initLog(true, android.util.Log.INFO);
            // The agree callback is registered only if agreement is still missing when init runs;
            // if the user agreed earlier, loadAD never queues anything.
            if (SettingsUtil.getInstance(VigameLoader.mActivity).isAgreeProtocol() == false) {
                // Replay the ads requested before the user agreed to the protocol
                HuaweiInitUtil.addAgreeCallBack(new HuaweiInitUtil.AgreeCallBack() {
                    @Override
                    public void agree() {
                        // Once the user agrees, loadAD no longer queues, so each request queued
                        // earlier now goes to its agent's load method.
                        if (mList.size() > 0) {
                            for (ADParam param : mList) {
                                loadAD(param);
                            }
                        }
                    }
                });
            }
            HuaweiInitUtil.initMiSdk(VigameLoader.mActivity);
            // Time at which SDK init was started, readable through getInitTime.
            initTime = System.currentTimeMillis();
        }
    }

    public String getAppId() {
        return mAppId;
    }

    private long initTime = 0;

    public long getInitTime() {
        return initTime;
    }

    /**
     * Each call replaces both agents, including one that openSplash built, so activity and cached
     * ads held by the old agents are dropped. Always returns true.
     */
    public boolean init() {
        mHuaweiAgent = new HuaweiAgent();
        mHuaweiNativeAgent = new HuaweiNativeAgent();
        return true;
    }

    public void setActivity(Activity activity) {
        mHuaweiAgent.setActivity(activity);
        mHuaweiNativeAgent.setActivity(activity);
    }

    public void loadAdSource(ADSourceParam adSourceParam) {
        initSDK(adSourceParam.getAppId());
    }

    /**
     * The app id goes through initSDK first. adCode becomes the agent's third argument, splashTAG,
     * and this method's own splashTAG is not passed on.
     */
    public void openSplash(String splashcode, String appid, String adCode, String splashTAG) {
        initSDK(appid);
        if (mHuaweiAgent == null) {
            mHuaweiAgent = new HuaweiAgent();
            mHuaweiAgent.setActivity(VigameLoader.mActivity);
        }
        mHuaweiAgent.openSplash(splashcode, appid, adCode);
    }

    /**
     * Unknown types, "natSplash" and "yuans" fall through the switch without any status change on
     * the ADParam.
     */
    public void loadAD(ADParam adParam) {
        String type = adParam.getType();
        VigameLog.i(TAG, "loadAD type " + type);
        // The check runs before the switch, so every type is queued without agreement, splash
        // included. A queued ADParam gets no status update until it is replayed.
        if (SettingsUtil.getInstance(VigameLoader.mActivity).isAgreeProtocol() == false) {
            mList.add(adParam);
            return;
        }
        switch (type) {
            case "splash":
                mHuaweiAgent.loadSplash(adParam);
                break;
            case "natSplash":
                break;
            case "plaque":
                mHuaweiAgent.loadIntersitial(adParam);
                break;
            case "video":
                mHuaweiAgent.loadVideo(adParam);
                break;
            // "plaqueVideo" uses the same interstitial path as "plaque", so both share the agent's
            // interstitial cache keyed by ADParam id.
            case "plaqueVideo":
                mHuaweiAgent.loadIntersitial(adParam);
                break;
            case "banner":
                mHuaweiAgent.loadBanner(adParam);
                break;
            case "yuans":
                break;

            case "natPlaque":
                mHuaweiNativeAgent.loadIntersitial(adParam);
                break;
            case "natVideo":
                mHuaweiNativeAgent.loadVideo(adParam);
                break;
            case "natBanner":
                mHuaweiNativeAgent.loadBanner(adParam);
                break;
            case "msg":
                mHuaweiNativeAgent.loadMsg(adParam);
                break;
        }
    }

    /**
     * There is no agreement check here; opening relies on the agent state built by an earlier
     * load.
     */
    public void openAD(ADParam adParam) {
        String type = adParam.getType();
        VigameLog.i(TAG, "openAD type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            case "splash":
                mHuaweiAgent.openSplash(adParam);
                break;
            case "natSplash":
                break;
            case "plaque":
                mHuaweiAgent.openIntersitial(adParam);
                break;
            case "video":
                mHuaweiAgent.openVideo(adParam);
                break;
            case "plaqueVideo":
                mHuaweiAgent.openIntersitial(adParam);
                break;
            case "banner":
                // Passing isResume as true makes the agent skip reusing a banner loaded under a
                // minute ago, so a new banner is requested if the banner state allows it.
                mHuaweiAgent.openBanner(adParam, true);
                break;
            case "yuans":
                break;

            case "natPlaque":
                mHuaweiNativeAgent.openIntersitial(adParam);
                break;
            case "natVideo":
                mHuaweiNativeAgent.openVideo(adParam);
                break;
            case "natBanner":
                mHuaweiNativeAgent.openBanner(adParam);
                break;
            case "msg":
                mHuaweiNativeAgent.openMsg(adParam);
                break;
        }
    }

    public void checkAd(ADParam adParam) {


    }

    /**
     * Only these four types are closed. Closing splash, plaque or video types does nothing here.
     */
    public void closeAD(ADParam adParam) {
        String type = adParam.getType();
        VigameLog.i(TAG, "Close type " + type + ",openType=" + adParam.getOpenType());
        switch (type) {
            // Banner
            case "banner":
                mHuaweiAgent.closeBanner(adParam);
                break;
            case "natBanner":
                mHuaweiNativeAgent.closeBanner(adParam);
                break;
            case "msg":
                mHuaweiNativeAgent.closeMsg(adParam);
                break;
            case "natVideo":
                mHuaweiNativeAgent.closeVideo(adParam);
                break;
        }
    }


    /**
     * Lifecycle events go only to the native agent; HuaweiAgent does not get them.
     */
    public void onResume(Activity activity) {
        mHuaweiNativeAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        mHuaweiNativeAgent.onPause(activity);
    }


}
