/*
 * Shows an ad landing page in a full-screen WebView and turns its downloads and link taps into app
 * downloads, deep links or outside intents. onCreate copies the launching intent's extras into the
 * tracking lists and deeplink, reports the click URLs, builds the layout and loads the page. An
 * intent with "action" skips all of that and hands the download straight to DownloadService.
 * LPGClient and onDownloadStart both store a record through insertDownloadRecord and start
 * DownloadService only while the static databaseId is still 0, then finish. The static isInit_OK
 * flag holds back the back key until the delayed handler message has run, and onStop reports time
 * spent on the page through sendTrack.
 */
package com.prilador.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class AdActivity extends Activity implements DownloadListener {

    private String landingPageUrl;//落地页链接
    /**
     * Copied from the "dtimes" extra and forwarded unchanged to DownloadService with every
     * download request this activity makes.
     */
    private int dtimes;//下载次数

    /**
     * Filled from the "track" extra; each URL is queued once per onCreate through sendClickTrack.
     */
    private ArrayList<String> clickTrack = new ArrayList<>();//点击上报列表
    /**
     * These three lists stay null when their extras are absent; insertDownloadRecord stores only
     * the non-null ones.
     */
    private ArrayList<String> downsucc;
    private ArrayList<String> appactive;
    private ArrayList<String> installsucc;//安装完成上报列表

    /**
     * Reported from onStop with the seconds since openTime appended; while the list is empty
     * nothing is sent.
     */
    private ArrayList<String> kt = new ArrayList<>();// 关闭上报

    /**
     * When non-empty and some app can handle it, the first link the page navigates to opens this
     * instead and the activity closes.
     */
    private String ad_dplink;//app已经安装时触发的deeplink
    /**
     * Static, so shared by every instance. A normal launch resets it to false; it becomes true
     * when handler message 0 runs or an APK link is tapped, and only then does the back key reach
     * the WebView or the activity.
     */
    static volatile boolean isInit_OK = false;

    private WebView adWebView;
    ImageButton closeButton;
    FrameLayout relativeLayout;
    private Activity context;

    /**
     * Set when the page starts to build; onStop measures time on the page from here and never
     * resets it.
     */
    private long openTime;

    /**
     * Assigned and cleared by mConnection once the bound DownloadService connects or disconnects.
     */
    DownloadService.DownloadBinder mDownloadBinder;

    /**
     * Static record id of the download already handed to DownloadService; 0 means none yet, so
     * only the first download of a landing-page session starts the service. A normal launch resets
     * it, an "action" launch does not.
     */
    public static long databaseId = 0;//数据库ID

    /**
     * Appends "&time=" and the value to each URL as given, so each URL must already carry a query
     * string: a URL ending "?a=1" with time 12 becomes "...?a=1&time=12". Each request goes to the
     * head of the HttpUtil queue with its own ClickParser; a null list throws inside the try and
     * is only printed.
     */
    public void sendTrack(ArrayList<String> track, long time) {
        try {
            for (String trackUrl : track) {
                //拼接停留时长参数
                String urlWithTime = trackUrl + "&time=" + time;
                ClickParser clickParser = new ClickParser();
                HttpUtil.AddTaskToQueueHead(urlWithTime, Constants.MSG_TRACK, clickParser,
                        null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inner classes and listeners use this field as their Context.
        context = this;

        try {
            // Read before the "action" branch so the direct-download path can forward it too.
            if (getIntent().hasExtra("dtimes")) {
                dtimes = getIntent().getIntExtra("dtimes", 0);
            }
            /**
             * 如果有下载直接进入下载
             */
            if (getIntent().hasExtra("action")) {

                // Direct-download launch: reports the "track" list, passes the "id" extra (0 if
                // absent) to DownloadService and closes without building any UI or resetting the
                // shared statics.
                ArrayList<String> clicktrack = getIntent().getStringArrayListExtra("track");
                sendClickTrack(clicktrack);

                Intent intentDSC = new Intent(context.getApplication(), DownloadService.class);
                intentDSC.putExtra("action", "b");
                intentDSC.putExtra("id", getIntent().getLongExtra("id", 0));
                intentDSC.putExtra("dtimes", dtimes);
                // The service is both started and bound, so it keeps running after this activity
                // finishes; the binder arrives later through mConnection.
                context.getApplication().startService(intentDSC);
                context.getApplication().bindService(intentDSC, mConnection, Context.BIND_AUTO_CREATE);
                Utils.showToast(context, "正在下载中...请稍候!");
                finish();
                return;
            }
            // Resets the shared statics so this landing page can start its own download and the
            // back key waits for the timer again.
            isInit_OK = false;
            databaseId = 0;

            // Window features must be requested before setContentView adds content, so this comes
            // before the layout is built.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            setProgressBarIndeterminateVisibility(true);
            setProgressBarVisibility(true);


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            landingPageUrl = getIntent().getStringExtra("url");
            SDKLog.e("AdActivity:", "replace-lpg:" + landingPageUrl);

            // Delay in seconds before handler message 0 runs; with the extra absent it is 0 and
            // the message runs right after onCreate.
            int sntime = getIntent().getIntExtra("st", 0);

            if (getIntent().hasExtra("track")) {
                clickTrack.addAll(getIntent().getStringArrayListExtra("track"));
                // The extra list is copied into clickTrack first, and that copy is what gets
                // reported.
                sendClickTrack(clickTrack);
            }
            if (getIntent().hasExtra("kt")) {
                kt.addAll(getIntent().getStringArrayListExtra("kt"));

            }
            if (getIntent().hasExtra("dplink")) {
                ad_dplink = getIntent().getStringExtra("dplink");
            }

            if (getIntent().hasExtra("downsucc ")) {
                downsucc = getIntent().getStringArrayListExtra("downsucc ");
            }
            // 安装成功上报列表
            if (getIntent().hasExtra("installsucc")) {
                installsucc = getIntent().getStringArrayListExtra("installsucc");
            }
            // app已经安装,上报列表
            if (getIntent().hasExtra("appactive")) {
                appactive = getIntent().getStringArrayListExtra("appactive");
            }

            // Taken just before the page is built, so the time reported in onStop includes page
            // loading.
            openTime = System.currentTimeMillis();


            // relativeLayout stacks the WebView under the close buttons, so the buttons added
            // later are drawn on top of the page.
            FrameLayout mainLayout = new FrameLayout(this);
            relativeLayout = new FrameLayout(this);
            relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            adWebView = new WebView(this);
            adWebView.setAnimationCacheEnabled(true);
            adWebView.setDrawingCacheEnabled(true);
            adWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            adWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
            adWebView.setVerticalScrollBarEnabled(true); //垂直可以显示小方块
            adWebView.setVerticalScrollbarOverlay(true);
            CookieManager.getInstance().setAcceptCookie(true);

            WebSettings settings = adWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setGeolocationEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setSaveFormData(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不设置本地缓存
            settings.setLightTouchEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true); //开启本地缓存功能
            // Only older releases use an explicit database path; from KitKat on WebView manages
            // the location itself, so the path is set only below that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            }

            // 1024 * 1024 * 80 = 83,886,080 bytes, an 80 MB app cache limit.
            settings.setAppCacheMaxSize(1024 * 1024 * 80);
            File cacheDirFile = getCacheDir();//设置应用缓存路径
            if (cacheDirFile != null) {
                settings.setAppCachePath(cacheDirFile.getAbsolutePath());
            }
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                adWebView.setScrollBarSize(2);
                // Software rendering for the whole WebView, applied only on Jelly Bean and later
                // together with the scroll bar size.
                adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Both clients and the download listener are attached before loadUrl, so links and
            // downloads from the first page already go through them.
            adWebView.setWebViewClient(new LPGClient());
            adWebView.setWebChromeClient(new LPGWebChromeClient());
            adWebView.setDownloadListener(this);
            adWebView.loadUrl(landingPageUrl);

            FrameLayout.LayoutParams adWebViewParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.addView(adWebView, adWebViewParam);

            // Own try block: if the close image or layout fails, only the button is lost and the
            // page still shows.
            try {
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                ImageButton topCloseButton = new ImageButton(this);
                Drawable drawable = PicUtils.loadImageFromAsserts(context, "uniplayad_close.png");
                topCloseButton.setBackground(drawable);

                int width = 0;
                int height = 0;
                int margin = 0;
                int top = 0;
                // Size is Constants.AD_ACTIVITY_CLOSE_BUTTON density-independent pixels turned
                // into pixels; if the constant were 30 on a density-2.0 screen the button would be
                // 60 x 60 px.
                width = (int) (Constants.AD_ACTIVITY_CLOSE_BUTTON * dm.density);
                height = (int) (Constants.AD_ACTIVITY_CLOSE_BUTTON * dm.density);
                //样式 居右居上
                margin = 0;
                top = 25;

                FrameLayout.LayoutParams btn = new FrameLayout.LayoutParams(width,
                        height, Gravity.RIGHT | Gravity.TOP);
                // setMargins takes left, top, right, bottom in raw pixels, so the 25 px gaps to
                // the top and right edges are not scaled by density.
                btn.setMargins(margin, top, 25, margin);
                relativeLayout.addView(topCloseButton, btn);
                topCloseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            } catch (Exception e) {

            }

            mainLayout.addView(relativeLayout);
            setContentView(mainLayout);

            // Multiplying by 1000L gives a long in milliseconds; "st" = 5 schedules message 0
            // after 5000 ms.
            mHandler.sendEmptyMessageDelayed(0, sntime * 1000L);

            // Called after setContentView because it works on the decor view of the window.
            enableSystemUIAutoDimming();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    /**
     * Created with no looper argument while the activity is built, so it uses the main thread's
     * looper and handleMessage runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only case; it adds the second close button and unlocks the back
            // key.
            switch (msg.what) {
                case 0:
                    try {
                        final float scale = getResources().getDisplayMetrics().density;
                        // The size scales with density (density 3.0 gives a 150 x 150 px button),
                        // but the 15 px left and 25 px top margins do not.
                        int margin = (int) (0 * scale);

                        int width = (int) (50 * scale);
                        int height = (int) (50 * scale);

                        //居左居上
                        FrameLayout.LayoutParams btn = new FrameLayout.LayoutParams(width,
                                height, Gravity.TOP | Gravity.LEFT);
                        btn.setMargins(15, 25, margin, margin);
                        relativeLayout.addView(closeButton, btn);
                        relativeLayout.requestLayout();

                    } catch (Exception e) {

                    } finally {
                        // In finally, so isInit_OK becomes true even if adding the button throws,
                        // and the back key always unlocks once the delay ends.
                        isInit_OK = true;
                    }

                    break;
            }
        }
    };


    /**
     * 离开页面时上报停留时长
     */

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so after leaving and coming back the next report again carries the
        // full time since openTime.
        if (kt.size() > 0) {
            long nowTime = System.currentTimeMillis();
            // Whole seconds by integer division; 12,900 ms on the page reports 12.
            long finalTime = (nowTime - openTime) / 1000;
            sendTrack(kt, finalTime);
        }
    }


    /**
     * 上报,点击URL请求
     */
    public void sendClickTrack(ArrayList<String> clickTrack) {
        // Same queueing as sendTrack but sends each URL unchanged, with no time parameter.
        try {
            for (String lpg : clickTrack) {
                SDKLog.e("info", "展示上报:" + lpg);
                ClickParser clickParser = new ClickParser();
                HttpUtil.AddTaskToQueueHead(lpg,
                        Constants.MSG_TRACK, clickParser, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as false, so a back press before init is neither handled here nor passed to
        // super, and the activity stays open.
        boolean consumeEvent = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInit_OK) {
                /**
                 * 可以返回上一页
                 */
                if (adWebView.canGoBack()) {
                    adWebView.goBack();
                } else {
                    consumeEvent = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            consumeEvent = super.onKeyDown(keyCode, event);
        }
        return consumeEvent;
    }

    private class LPGClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True tells the WebView not to load the URL itself; the branches below set it to
            // false when they have loaded the page or closed the activity.
            boolean result = true;

            try {
                SDKLog.e("AdActivity shouldOverrideUrlLoading -------------------", url + " ");
                // The video landing-page listener is told about every link the page navigates to,
                // before any other handling.
                if (VideoAd.getInstance().getOnVideoLPGListener() != null) {
                    VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                }
                // A resolvable deeplink beats any URL: every navigation from the page opens it and
                // closes the activity.
                if (!TextUtils.isEmpty(ad_dplink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_dplink));
                    if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        finish();
                        return true;
                    }
                }

                Uri currentUri = Uri.parse(url);
                // Anything that throws while parsing, such as a URL without a scheme, drops to the
                // catch and the default WebViewClient handling.
                String scheme = currentUri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = currentUri.getPath().toLowerCase();

                    SDKLog.e("AdActivity shouldOverrideUrlLoading", currentUri.getScheme() + " -->path:" + path + "-->isapk:" + path.endsWith(".apk"));
                    // A path holding ".apk" anywhere (which covers the endsWith case) or a URL
                    // that Utils.isAPK accepts counts as an app download.
                    if (path.endsWith(".apk") || path.contains(".apk") || Utils.isAPK(url)) {
                        // A record is inserted on every APK tap, but only the first one, while
                        // databaseId is still 0, starts DownloadService.
                        long id = insertDownloadRecord(context, url);
                        if (databaseId == 0) {
                            Utils.showToast(context, "正在下载中...请稍候!");
                            databaseId = id;
                            Intent intentDSC = new Intent(context.getApplication(), DownloadService.class);
                            intentDSC.putExtra("action", "b");
                            intentDSC.putExtra("id", id);
                            intentDSC.putExtra("dtimes", dtimes);
                            context.getApplication().startService(intentDSC);
                            context.getApplication().bindService(intentDSC, mConnection, Context.BIND_AUTO_CREATE);
                        }
                        // Marks init done and closes the landing page whether or not a new
                        // download was started.
                        isInit_OK = true;
                        finish();
                        result = false;


                    } else {
                        // Not a download: runs a script on the current page's img elements, then
                        // loads the link in this same WebView.
                        view.loadUrl("javascript:var imgs = document.getElementsByTagName(‘img’);"
                                + "for(var i = 0; i<imgs.length; i++){" +
                                "imgs[i].style.width = ‘100%';" +
                                "imgs[i].style.height = ‘auto';}");
                        view.loadUrl(url);
                        result = false;
                    }
                } else if (scheme.equals("tel")) {
                    // Phone and SMS links go to the system through ACTION_VIEW in a new task;
                    // result stays true so the WebView loads nothing and the landing page stays
                    // open.
                    Intent intentTel = new Intent();
                    intentTel.setAction(Intent.ACTION_VIEW);
                    intentTel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentTel.setData(Uri.parse(url));
                    context.startActivity(intentTel);

                } else if (scheme.equals("sms")) {
                    Intent intentsms = new Intent();
                    intentsms.setAction(Intent.ACTION_VIEW);
                    intentsms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentsms.setData(Uri.parse(url));
                    context.startActivity(intentsms);
                } else {

                    // Other schemes: if an app can open the link, launch it and close; otherwise
                    // turn it into a web URL with Utils.getUrlFromDepLink and open that only if
                    // something can handle it, keeping the page open.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(context, intent)) {
                        context.startActivity(intent);
                        finish();
                    } else {
                        url = Utils.getUrlFromDepLink(url);
                        Intent intentUrl = new Intent();
                        intentUrl.setAction(Intent.ACTION_VIEW);
                        intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentUrl.setData(Uri.parse(url));
                        if (Utils.deviceCanHandleIntent(context, intentUrl)) {
                            context.startActivity(intentUrl);
                        }

                    }
                    result = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the choice goes back to the default WebViewClient behaviour.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            SDKLog.e("onPageStarted", url);
        }
    }

    /**
     * Answers page dialogs and permission requests: alerts get a native dialog, confirms and
     * prompts are confirmed at once, and geolocation asks the user.
     */
    class LPGWebChromeClient extends WebChromeClient {

        /*javascript:alert info*/
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            Log.e("onJsAlert " + isFinishing(), isDestroyed() + " onJsAlert:" + message);
            // The dialog is shown only while the activity is alive; result.confirm runs right
            // after show, so the script goes on without waiting for the button.
            if (!isDestroyed() && !isFinishing()) {
                new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                result.confirm();
            }

            // Returning true tells the WebView the alert has been handled here.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {

            Log.e("onJsConfirm", "onJsConfirm:" + message);
            // Answered as if the user pressed OK, without waiting for any input.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {

            Log.e("onJsPrompt", "onJsPrompt:" + message);

            // Confirmed without a value, so the script gets no typed text.
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // The page title becomes the activity title.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            //设定进度
            setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            //由用户决定是否允许定位
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the user's choice to the WebView; retain is false, so the origin is
                    // asked again on its next request.
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置").setPositiveButton("允许", answer)
                    .setNegativeButton("拒绝", answer).create().show();
        }
    }

    /**
     * Builds a Record from the URL and the non-null report lists, each joined by
     * Utils.list2String, and returns the id from DatabaseUtils.insertRecord. Called on every
     * download attempt, even when databaseId is already set.
     */
    public long insertDownloadRecord(Context context, String url) {
        Record recordHistory = new Record();
        recordHistory.setUrl(url);
        if (downsucc != null) {
            recordHistory.setDownsucc(Utils.list2String(downsucc));
        }
        if (appactive != null) {
            recordHistory.setAppactive(Utils.list2String(appactive));
        }
        if (installsucc != null) {
            recordHistory.setInstallsucc(Utils.list2String(installsucc));
        }
        return DatabaseUtils.insertRecord(context, recordHistory);
    }


    /**
     * Handles downloads the WebView cannot show: stores a record, starts DownloadService only for
     * the first one while databaseId is 0, and always closes the activity.
     */
    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {


        long id = insertDownloadRecord(context, url);

        //通知管理器执行下载任务
        if (databaseId == 0) {
            databaseId = id;
            Intent intentDSC = new Intent(context.getApplication(), DownloadService.class);
            intentDSC.putExtra("action", "b");
            intentDSC.putExtra("id", id);
            intentDSC.putExtra("dtimes", dtimes);
            context.getApplication().startService(intentDSC);

            context.getApplication().bindService(intentDSC, mConnection, Context.BIND_AUTO_CREATE);
            Utils.showToast(context, "正在下载中...请稍候!");
        }
        finish();


    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    //系统UI自动变暗
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableSystemUIAutoDimming() {
        // Dims the system bars right away, then dims them again 2 s after they become fully
        // visible (visibility 0); both steps run on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Listen for changes to the system UI (i.e. if it changes from full-screen to "normal").
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable dimmingRunnable = new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            };

            handler.post(dimmingRunnable);

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        handler.postDelayed(dimmingRunnable, 2000);
                    }
                }
            });
        }
    }


}
