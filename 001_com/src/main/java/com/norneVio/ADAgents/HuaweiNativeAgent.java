/*
 * Adapts a native ad SDK to the game's ADParam and ADManager model for four placements: dialog
 * interstitials, a banner that reloads itself every 30 seconds, a video shown in its own activity,
 * and a "msg" native card. The load methods for interstitial and video only mark the param loaded,
 * and loadBanner also creates the banner container. The real fetch for these happens at open time
 * through the view classes' loadInProcess, whose callbacks send stats to ADManager and move the
 * param through its states. The msg placement instead fetches and builds its card in loadMsg and
 * stores it by param id, and openMsg sizes and attaches it, so loadMsg must finish first.
 * setActivity must come before any other call, and onPause and onResume stop and restart the
 * banner timer.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.huawei.openalliance.ad.R;
import com.huawei.openalliance.ad.download.app.AppStatus;
import com.huawei.openalliance.ad.inter.INativeAdLoader;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.View.NativeBannerView;
import com.norneVio.View.NativeDialogView;
import com.norneVio.View.NativeVideoAdActivity;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.List;
import java.util.Map;

public class HuaweiNativeAgent {
    public static final String AGENTNAME = "HuaweiNative";
    public static final String TAG = "HuaweiNativeAgent";
    /**
     * Host for every view, inflation, resource lookup and Intent; stays null until setActivity is
     * called.
     */
    private Activity mActivity;
    /**
     * Created and added to the activity content on the first loadBanner, then reused; its layout
     * params are rewritten on every banner show.
     */
    private FrameLayout mBannerAdContainer = null;
    /**
     * Built on the first openBanner and reused afterwards, so it keeps the appid, code and param
     * passed on that first call.
     */
    private NativeBannerView mBannerAdview;
    private Runnable mOpenBannerRunnable;
    private Handler mOpenBannerHandler;
    /**
     * Set true by openBanner and false by closeBanner; openNativeBanner and onResume check it so a
     * late load or a resume cannot bring a closed banner back.
     */
    private boolean canOpenbanner;
    /**
     * Set when a dialog ad is clicked; onResume cancels and clears it together with
     * openDialogView.
     */
    private NativeDialogView clickedDialogView = null;
    private NativeDialogView openDialogView = null;
    /**
     * Msg cards keyed by adParam.getId(): loadMsg fills an entry, openMsg reads it and closeMsg
     * removes it.
     */
    private SparseArray<PPSNativeView> msgViewArray = new SparseArray<>();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reports success at once without fetching anything; openIntersitial does the actual fetch.
     */
    public void loadIntersitial(final ADParam adParam) {
        adParam.setStatusLoadSuccess();
    }

    public void openIntersitial(final ADParam adParam) {
        VigameLog.d(TAG, "Open native Intersitial");
        final String appid = HuaweiADManager.getInstance().getAppId();
        String code = adParam.getCode();
        VigameLog.i(TAG, "loadIntersitial: code = " + code);

        // Each open builds a new dialog and overwrites openDialogView, so only the latest one is
        // cancelled in onResume.
        final NativeDialogView nativeDialogView = new NativeDialogView(mActivity, appid, code);
        openDialogView = nativeDialogView;
        nativeDialogView.loadInProcess(new NativeDialogView.DialogADListener() {
            @Override
            public void onADLoaded(NativeDialogView dialogView) {
                VigameLog.i(TAG, "NativeIntersitial:onADLoaded " + " id = " + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                // The dialog is shown as soon as it loads; the success report comes later from
                // onADPresent.
                nativeDialogView.showAD();
            }

            @Override
            public void onADError(NativeDialogView dialogView, int errorCode, String errorMsg) {
                VigameLog.i(TAG, String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, errorMsg));
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // The error path marks the load failed but does not call openFail.
                adParam.setStatusLoadFail();
            }

            @Override
            public void onADPresent(NativeDialogView dialogView) {
                VigameLog.i(TAG, "NativeIntersitial:onADPresent " + " id = " + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
            }

            @Override
            public void onADClosed(NativeDialogView dialogView) {
                VigameLog.i(TAG, "NativeIntersitial:onADClosed " + " id = " + adParam.getId());
                adParam.setStatusClosed();
            }

            @Override
            public void onADClicked(NativeDialogView dialogView) {
                VigameLog.i(TAG, "NativeIntersitial:onADClicked");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
                // Kept so that onResume, running when the user returns to the activity, cancels
                // the clicked dialog.
                clickedDialogView = nativeDialogView;
            }
        });
    }

    /**
     * Only logs; dialogs are cancelled in onResume.
     */
    public void closeIntersitial(final ADParam adParam) {
        VigameLog.d(TAG, "closeIntersitial");
    }

    public void loadBanner(final ADParam adParam) {
        // Repeated calls reuse the container, so only the first call adds it to the content view.
        if (mBannerAdContainer == null) {
            mBannerAdContainer = new FrameLayout(mActivity);
            mActivity.addContentView(mBannerAdContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        adParam.setStatusLoadSuccess();

        VigameLog.i(TAG, "Load native banner");
    }

    public void openBanner(final ADParam adParam) {
        // Set before loading so that openNativeBanner accepts the result that arrives in
        // onADLoaded.
        canOpenbanner = true;
        VigameLog.i(TAG, "Open native banner");
        final String appid = HuaweiADManager.getInstance().getAppId();
        String code = adParam.getCode();

        if (mBannerAdview == null) {
            mBannerAdview = new NativeBannerView(mActivity, appid, code, adParam, mBannerAdContainer);
        }
        mBannerAdview.loadInProcess(new NativeBannerView.BannerADListener() {
            @Override
            public void onADLoaded(NativeBannerView bannerView) {
                VigameLog.i(TAG, "NativeBanner:onADLoaded");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                // If the param was closed while the ad was loading, the result is dropped and
                // nothing is shown.
                if (adParam.getStatus() == ADParam.ADItemStaus_Closed) {
                    return;
                }
                openNativeBanner(adParam);
            }

            @Override
            public void onADError(NativeBannerView bannerView, int errorCode, String errorMsg) {
                VigameLog.i(TAG, String.format("NativeBanner onADError, error code: %d, error msg: %s", errorCode, errorMsg));
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
                // Unlike the interstitial error path, this path also reports the open as failed.
                adParam.openFail();
            }

            @Override
            public void onADPresent(NativeBannerView bannerView) {
                VigameLog.i(TAG, "NativeBanner:onADPresent");
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
            }

            @Override
            public void onADClosed(NativeBannerView bannerView) {
                // Only logs; the param status is not changed here.
                VigameLog.i(TAG, "NativeBanner:onADClosed");
            }

            @Override
            public void onADClicked(NativeBannerView bannerView) {
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }
        });
        // Reload the banner every 30 seconds
        if (mOpenBannerHandler != null) {
            mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);
        }
        // new Handler() binds to the calling thread's Looper, so openBanner must run on a thread
        // that has one, such as the main thread.
        mOpenBannerHandler = new Handler();
        mOpenBannerRunnable = new Runnable() {
            @Override
            public void run() {
                // Calling openBanner again loads a new ad, registers a new listener and schedules
                // the next reload.
                openBanner(adParam);
            }
        };
        // Each call re-posts itself 30 s later, so openBanner reloads the banner until closeBanner
        // or onPause removes the callback. The previous posting is removed before a fresh Handler
        // and Runnable replace the fields, so only one reload chain is ever pending.
        mOpenBannerHandler.postDelayed(mOpenBannerRunnable, 1000 * 30);
    }

    private void openNativeBanner(ADParam adParam) {
        // Fails the open when loadBanner never created the container, when no view exists, or when
        // closeBanner ran before the load finished.
        if (mBannerAdContainer == null || mBannerAdview == null || !canOpenbanner) {
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 0, 0);
            return;
        }

        setBannerLayoutParam(adParam);

        // Clearing the container detaches the reused banner view, so getParent is null and the
        // view is added again; a view that has a parent elsewhere is not added.
        mBannerAdContainer.removeAllViews();
        if (mBannerAdview.getParent() == null) {
            mBannerAdContainer.addView(mBannerAdview);
        }
        mBannerAdview.showAD();
    }

    private void setBannerLayoutParam(ADParam adParam) {
        // The cast relies on the FrameLayout.LayoutParams that loadBanner passed to
        // addContentView.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBannerAdContainer.getLayoutParams();

        String sX = adParam.getValue("x");
        int x = -1;
        // An empty value leaves -1, meaning unset; a value that is not a number makes parseInt
        // throw NumberFormatException.
        if (sX.length() > 0) {
            x = Integer.parseInt(sX);
        }

        String sY = adParam.getValue("y");
        int y = -1;
        if (sY.length() > 0) {
            y = Integer.parseInt(sY);
        }

        // The -1 values are applied as margins too, including the right and bottom margins.
        layoutParams.setMargins(x, y, -1, -1);
        // Examples: x empty and y "100" give CENTER_HORIZONTAL with a top margin of 100; x "50"
        // and y empty give BOTTOM with a left margin of 50; both empty give BOTTOM, because the
        // second assignment replaces the first.
        if (x == -1) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        if (y == -1) {
            layoutParams.gravity = Gravity.BOTTOM;
        }

        VigameLog.d(TAG, " x==" + x + "  y==" + y);

        mBannerAdContainer.setLayoutParams(layoutParams);
    }

    public void closeBanner(final ADParam adParam) {
        // Cleared first so that a load still in flight cannot attach the banner again through
        // openNativeBanner.
        canOpenbanner = false;
        if (mBannerAdContainer != null)
            mBannerAdContainer.removeAllViews();
        if (mBannerAdview != null) {
            mBannerAdview.cancleAD();
            mBannerAdview.destroyDrawingCache();

        }
        // Stops the reload chain; the handler and runnable stay set, and onResume checks
        // canOpenbanner before posting again.
        if (mOpenBannerHandler != null) {
            mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);
        }

        VigameLog.i(TAG, "closeBanner -----------");
    }

    public void loadVideo(ADParam adParam) {
        // Reports success without fetching; the video activity loads the ad itself.
        adParam.setStatusLoadSuccess();
        VigameLog.i(TAG, "Load native video");
    }

    public void openVideo(ADParam adParam) {
        VigameLog.i(TAG, "Open native video" + " " + " adParam.getId:" + adParam.getId() + " -- code:" + adParam.getCode());
        Intent mlIntent = new Intent(mActivity, NativeVideoAdActivity.class);
        mlIntent.putExtra("appid", HuaweiADManager.getInstance().getAppId());
        // A null or empty code is passed as ""; any other code is trimmed.
        mlIntent.putExtra("code", !TextUtils.isEmpty(adParam.getCode()) ?
                adParam.getCode().trim() : "");

        // putExtra with an object needs ADParam to be Serializable or Parcelable.
        mlIntent.putExtra("adparam", adParam);
        mActivity.startActivity(mlIntent);
    }

    public void closeVideo(ADParam param) {
        // Does nothing when no video activity instance is live.
        if (NativeVideoAdActivity.getInstant() != null) {
            NativeVideoAdActivity.getInstant().cancleAD();
        }
    }

    public void loadMsg(final ADParam adParam) {
        // A loader for this param's single slot code.
        INativeAdLoader nativeAdLoader = new NativeAdLoader(mActivity, new String[]{adParam.getCode()});
        nativeAdLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> map) {
                List<INativeAd> lists = map.get(adParam.getCode());
                // Only the first ad returned for the code is used; a missing list, an empty list
                // or a null first entry fails the load.
                if (lists == null || lists.size() <= 0 || lists.get(0) == null) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    VigameLog.i(TAG, "Msg ad data is null");
                    return;
                }
                ADManager.getInstance().onADTJ(adParam, 0, 1);

                final INativeAd adData = lists.get(0);
                // Inflated without a parent; openMsg sets its layout params later.
                final PPSNativeView msgADContainer = (PPSNativeView) LayoutInflater.
                        from(mActivity).inflate(R.layout.hw_native_msg, null, false);
                final AQuery aquery = new AQuery(msgADContainer);
                // Three cases: with an icon URL, the icon and title are filled; with only a title,
                // the icon is hidden; with neither, the whole title row is hidden.
                if (adData.getIcon() != null && adData.getIcon().getUrl() != null) {
                    // View IDs are resolved by name through getIdentifier, which returns 0 when
                    // the name does not exist in the package.
                    aquery.id(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName())).image(adData.getIcon() != null && adData.getIcon().getUrl() != null ? adData.getIcon().getUrl() : "");
                    aquery.id(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName())).
                            text(adData.getTitle() != null ? adData.getTitle() : "");
                } else if (!TextUtils.isEmpty(adData.getTitle())) {
                    aquery.id(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName())).
                            text(adData.getTitle() != null ? adData.getTitle() : "");
                    msgADContainer.findViewById(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName()))
                            .setVisibility(View.GONE);
                } else {
                    msgADContainer.findViewById(mActivity.getResources().getIdentifier("ll_tittle", "id", mActivity.getPackageName()))
                            .setVisibility(View.GONE);
                }
                // An empty description hides its row; openMsg then enlarges the middle container
                // to fill that space.
                if (!TextUtils.isEmpty(adData.getDescription())) {
                    aquery.id(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName())).
                            text(adData.getDescription() != null ? adData.getDescription() : "");
                } else {
                    msgADContainer.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()))
                            .setVisibility(View.GONE);
                }
                // A missing main image fails the load after the text views were filled. The view
                // is then not stored, so openMsg finds nothing and does nothing. An empty image
                // list fails the same way.
                if (adData.getImageInfos() == null || adData.getImageInfos().isEmpty() || adData.getImageInfos().get(0) == null || adData.getImageInfos().get(0).getUrl() == null) {
                    adParam.setStatusLoadFail();
                    return;
                }

                // Load success is set only in onLoaded. The card is stored in msgViewArray below
                // however the download ends, so after onFail the load is marked failed while the
                // view stays in the array.
                new NormalLoadPictrue().getPicture(adData.getImageInfos().get(0).getUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        adParam.setStatusLoadSuccess();
                        aquery.id(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName())).image(bitmap);
                        // Binds adData to the card before the action label and download button are
                        // set up.
                        msgADContainer.register(adData);
                        final TextView action = (TextView) msgADContainer.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName()));
                        action.setText("点击下载");
                        AppDownloadButton appDownloadButton = (AppDownloadButton) msgADContainer.findViewById(mActivity.getResources().getIdentifier("app_DownloadButton", "id", mActivity.getPackageName()));

                        // When getADStatus is false, the download button is registered and its
                        // text is copied into tv_action; otherwise tv_action keeps the fixed label
                        // set above and its default background.
                        if (!ADManager.getInstance().getADStatus()) {
                            action.setBackgroundResource(mActivity.getResources().getIdentifier("native_msg_empty_button", "drawable", mActivity.getPackageName()));
                            msgADContainer.register(appDownloadButton);
                            appDownloadButton.setButtonTextWatcher(new AppDownloadButton.ButtonTextWatcher() {
                                @Override
                                public CharSequence beforeTextChanged(CharSequence text, AppStatus appStatus) {
                                    VigameLog.i(TAG, "button Test:" + text);
                                    // A null or empty button text falls back to the fixed label;
                                    // the text is returned unchanged.
                                    action.setText(text == null || text.length() == 0 ? "点击下载" : text);
                                    return text;
                                }

                            });
                        }

                        adData.setAutoDownloadApp(true);
                    }

                    @Override
                    public void onFail() {
                        adParam.setStatusLoadFail();
                    }
                });


                // The close button goes through closeMsg, which removes the stored card, so
                // showing it again needs another loadMsg.
                msgADContainer.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName()))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeMsg(adParam);
                            }
                        });

                // A second load for the same id replaces the card stored earlier.
                msgViewArray.put(adParam.getId(), msgADContainer);
                VigameLog.i(TAG, "Msg onADLoaded  success");

            }

            @Override
            public void onAdFailed(int errorCode) {
                VigameLog.i(TAG, "Msg load failed,");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }
        });
        // The request starts only after the listener is set, so no result can be missed.
        nativeAdLoader.loadAds(4, false);
    }

    public void openMsg(final ADParam adParam) {
        // With no width the layout stays MATCH_PARENT/WRAP_CONTENT, and the per-element sizes
        // below are computed from the screen width.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        String width = adParam.getValue("width");
        int iwidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        // A given width replaces the screen width for all the scaling below and also sets the
        // card's own width and height (width + 3).
        if (width.length() > 0) {
            iwidth = Integer.parseInt(width);
            layoutParams.width = Integer.parseInt(width);
            layoutParams.height = Integer.parseInt(width) + 3;
        }

        String sX = adParam.getValue("x");
        // Stays -1 when y is empty, the same as x.
        int topMargin = -1;
        int x = -1;

        if (sX.length() > 0) {
            x = Integer.parseInt(sX);
        }

        String y = adParam.getValue("y");
        if (y.length() > 0) {
            // The top margin is moved up by the description row height plus its bottom margin,
            // both scaled from a 720 px design width. For example, width 720 and y 500 give 500 -
            // (84 + 6) = 410. With no width, iwidth is the screen width.
            topMargin = Integer.parseInt(y) - (iwidth * 28 * 3 / 720 + iwidth * 2 * 3 / 720);
        }

        layoutParams.setMargins(x, topMargin, -1, -1);

        VigameLog.i(TAG, "x=" + x + "  y=" + topMargin + " with=" + layoutParams.width + " height=" + layoutParams.height);

        int d30 = dip2px(30);
        int d20 = dip2px(20);
        int d11 = dip2px(11);
        int d10 = dip2px(10);

        // The button height scales from a 598 px design width; for example, iwidth 720 gives 79200
        // / 598 = 132 after integer division.
        int actionHeight = iwidth * 110 / 598;

        VigameLog.i(TAG, "width=" + iwidth + "  height=" + -1 + " 30dp=" + d30 + " 20dp=" + d20 + " 描述11dp=" + d11 + " 标题10dp=" + d10 + "  按钮高度:" + actionHeight);

        // With no stored card, because loadMsg has not finished or closeMsg removed it, the method
        // returns without any status change or report.
        PPSNativeView view = msgViewArray.get(adParam.getId());
        if (view != null) {
            //外面大容器
            RelativeLayout rl_content = (RelativeLayout) view.findViewById(mActivity.getResources().getIdentifier("rl_adContent", "id", mActivity.getPackageName()));
            rl_content.setLayoutParams(new RelativeLayout.LayoutParams(iwidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            int descHeight = 0;
            int titleHeight = 0;

            //描述
            TextView tv_desc = ((TextView) view.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName())));
            // For iwidth 720, a visible description is 84 px high with a 6 px bottom margin and 33
            // px text.
            if (tv_desc.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(iwidth, iwidth * 28 * 3 / 720);
                descLayoutParams.bottomMargin = iwidth * 2 * 3 / 720;
                descLayoutParams.leftMargin = descLayoutParams.rightMargin = dip2px(10);
                tv_desc.setLayoutParams(descLayoutParams);
                tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, iwidth * 33 / 720);
            } else {
                // A hidden description frees its space: for iwidth 720 and density 2, d10 is 20
                // and descHeight is 90 - 20 = 70. This amount is added to the middle container's
                // height and taken from its top margin.
                descHeight = iwidth * 30 * 3 / 720 - d10;
            }

            //标题
            LinearLayout ll_tittle = (LinearLayout) view.findViewById(mActivity.getResources().getIdentifier("ll_tittle", "id", mActivity.getPackageName()));
            if (ll_tittle.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(iwidth, iwidth * 18 * 3 / 720);
                // The title sits below the description row, the main image and a gap; for iwidth
                // 720 this is 84 + 426 + 12 = 522.
                int topBigHeight = iwidth * 28 * 3 / 720 + iwidth * 426 / 720 + iwidth * 4 * 3 / 720;
                titleLayoutParams.topMargin = topBigHeight;
                titleLayoutParams.leftMargin = titleLayoutParams.rightMargin = dip2px(10);
                ll_tittle.setLayoutParams(titleLayoutParams);
                TextView tvTitle = view.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, iwidth * 30 / 720);
            } else {
                // For iwidth 720, a hidden title frees 66 - d10 px, which is added to the middle
                // container's height.
                titleHeight = iwidth * 22 * 3 / 720 - d10;
            }

            //按钮
            TextView tv_action = (TextView) view.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName()));
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(iwidth / 2, actionHeight);
            // Without a unit, setTextSize uses sp: 40% of the button height in dp. For example,
            // iwidth 720 and density 2 give (int)(132.44 / 2 + 0.5) = 66, and 66 * 4 / 10 = 26 sp.
            tv_action.setTextSize((px2dip(iwidth * 110f / 598f) * 4 / 10));
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonLayoutParams.topMargin = iwidth * 5 * 3 / 720;
            tv_action.setLayoutParams(buttonLayoutParams);

            //中间内容container
            RelativeLayout rl_container = (RelativeLayout) view.findViewById(mActivity.getResources().getIdentifier("rl_middle", "id", mActivity.getPackageName()));
            // With both rows visible and iwidth 720, the container is 426 px high with a 90 px top
            // margin.
            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(iwidth, iwidth * 426 / 720 + descHeight + titleHeight);
            containerLayoutParams.leftMargin = d10;
            containerLayoutParams.rightMargin = d10;
            containerLayoutParams.topMargin = iwidth * 30 * 3 / 720 - descHeight;
            rl_container.setLayoutParams(containerLayoutParams);

            // The card is attached first, and only then are the open success and stat reported.
            ADManager.getInstance().addView("msg", view, layoutParams);
            adParam.openSuccess();
            ADManager.getInstance().onADTJ(adParam, 1, 1);

            // Returning false leaves the touch to the card's own handling; each ACTION_DOWN is
            // counted as a click, including touches that turn into scrolls.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        adParam.onClicked();
                        VigameLog.i(TAG, "Msg clicked");
                        ADManager.getInstance().onADTJ(adParam, 2, 1);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The stored card is removed before the "msg" view is closed, so a later openMsg for this id
     * does nothing until another loadMsg.
     */
    public void closeMsg(final ADParam adParam) {
        msgViewArray.remove(adParam.getId());
        ADManager.getInstance().closeAd("msg");
        adParam.setStatusClosed();
    }

    /**
     * Only removes the pending reload; canOpenbanner is kept so onResume can start it again.
     */
    public void onPause(final Activity activity) {
        if (mOpenBannerHandler != null && mOpenBannerRunnable != null) {
            mOpenBannerHandler.removeCallbacks(mOpenBannerRunnable);
        }
    }

    public void onResume(final Activity activity) {
        if (mOpenBannerHandler != null && mOpenBannerRunnable != null && canOpenbanner) {
            // This re-posts the last banner runnable only while the banner is open; after
            // closeBanner, canOpenbanner is false, so resuming does not restart the 30 s reload cycle.
            mOpenBannerHandler.postDelayed(mOpenBannerRunnable, 1000 * 30);
        }

        // Returning to the activity cancels any interstitial dialog that was clicked or opened,
        // and both references are cleared.
        if (clickedDialogView != null) {
            clickedDialogView.cancleAD();
            clickedDialogView = null;
        }
        if (openDialogView != null) {
            openDialogView.cancleAD();
            openDialogView = null;
        }
    }

    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel; for example, 30 dp at density 2.75 gives 82.5 + 0.5 = 83.
        return (int) (dpValue * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int px2dip(float pxValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp; for example, 132.44 px at density 2 gives 66.72, which
        // truncates to 66.
        return (int) (pxValue / scale + 0.5f);
    }


}
