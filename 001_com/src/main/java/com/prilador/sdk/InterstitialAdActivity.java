/*
 * Shows an interstitial ad in one of two modes chosen in onCreate. When the launching intent
 * carries "vurl", a video plays over or above a WebView landing page, with flying text, a logo, a
 * mute toggle and a close button. Otherwise a prebuilt ad view from an AdActivityContentWrapper is
 * centred, with a countdown before its close button. Page taps, the JavaScript bridge, WebView
 * navigations and WebView downloads share one click path: an optional click-id request when
 * clktype is 1, then lpgclick reporting, then a deep link, AdActivity, an external intent or an
 * APK download through DownloadService. Video callbacks report playback through tracking URL lists
 * and the VideoAd listener, and a broadcast with a fixed action closes the activity.
 */
package com.prilador.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.entity.WordsEntity;
import com.prilador.sdk.interf.ChangeHtml;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.MD5;
import com.prilador.sdk.utils.NetworkUtil;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.ScreenUtil;
import com.prilador.sdk.utils.Sharable;
import com.prilador.sdk.utils.Utils;
import com.prilador.sdk.video.Player;
import com.prilador.sdk.video.VideoPlayerListener;
import com.prilador.sdk.video.VideoPlayerView;
import com.prilador.sdk.video.flyview.NewsFlyView;
import com.prilador.sdk.video.flyview.TextSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * <p><b>文件名称：</b>InterstitialAdActivity.java<br>
 * <b>内容摘要：</b><br>
 * 插屏广告
 */
@SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
public class InterstitialAdActivity extends Activity implements View.OnTouchListener, DownloadListener, ChangeHtml, TaskEntity.OnResultListener, VideoPlayerListener {


    private WebView adWebView;
    // Records which entry point queued the last click-id request, ON_TOUCH or ON_DOWNLOADLISTENER,
    // so that onResult and onError resume the matching path. It stays -1 until the first click.
    private int clickType = -1;
    private static final int ON_OVERRID = 1;
    private static final int ON_DOWNLOADLISTENER = 2;
    // Doubles as handler message 0, which onVideoComplete posts to add the close button.
    private final int ON_TOUCH = 0;
    // vlpg is the landing page target. onTouchClick rewrites it in place with touch coordinates,
    // and onResult may replace it with the destination link from the click-id response.
    private String vurl, vlpg;// 广告地址
    private boolean isPlayGame = false;
    // Filled and cleared only by mConnection when startDownLoad binds DownloadService.
    DownloadService.DownloadBinder mDownloadBinder;
    private NewsFlyView mNewsFlyView;
    private FrameLayout webViewLayout;
    AdActivityContentWrapper adActivityContentWrapper = null;// 大图广告
    // Seconds before the close button appears in wrapper mode. Handler message 1 decrements it
    // once per second.
    int waitsec; // 等待答应关闭等待
    FrameLayout relativeLayout;
    FrameLayout contentView;
    int dtimes;
    boolean isStart;

    // A positive value replaces the {_CLOSE-TIME_} placeholder in vhtml. -1 means the extra was
    // not supplied.
    private int closeTiem = -1; // 关闭广告，控制按钮回传倒计时
    ImageButton closeButton;// 按钮
    // Set by onTouchClick. Once it is true, LPGClient.openMethod returns true for every later
    // navigation without opening or reporting anything.
    private boolean isTouch = false;

    TextView tv_waitsec;// 按钮等待时间
    private int btnid = 0; // 关闭按钮ID
    int btnsz = 26; // 按钮大小
    // When it is 1 and vhtml contains the isbtn placeholder, the page is driven through the "wzad"
    // JavaScript bridge instead of LPGClient. The value is also written into the page and stops
    // the touch listener from being attached.
    private int isbtn = 0; // 是否显示按钮
    // When it is 1, every click first requests vlpg through HttpUtil and parses the reply with
    // GdtParser to get a click id and destination before acting.
    private int clktype;// 点击检测
    // Remembers the last value getAddTime accepted, so the next result can be pushed 300 ms
    // further when the two are too close.
    private long tempTime;
    private String ad_deeplink;
    private String vhtml;
    // Stores the binder once DownloadService is bound from startDownLoad, and drops it when the
    // service disconnects.
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }
    };
    // Lets openMethod report lpgclick only on the first ordinary http(s) navigation, so a chain of
    // WebView redirects does not repeat the report.
    private boolean isSendClick = true;
    private int keep;
    private boolean isComplete = false;
    private String lurl = null; // 插屏动态地址
    // Latest progress from onVideoProgress. sendProgressTrack substitutes it for the {_PLAYMSEC_}
    // placeholder.
    private int currentPosition = 0;
    private String adLogo; // 广告左上角角标
    // Passed to GdtEntity.getDstlink whenever the destination link is taken from a click-id
    // response.
    private int noxy; // 不替换xy坐标

    // Tracking URL lists filled from intent extras. lpgclick is sent on click, lpgclose on destroy
    // after completion, vs on first play, vc and imp on completion, and vi on destroy before
    // completion.
    public ArrayList<String> lpgclick = new ArrayList<String>();
    // Keys are URLs already sent by sendProgressTrack after placeholder substitution, so the same
    // final URL is queued at most once per activity.
    public HashMap<String, Boolean> isSendLpgClick = new HashMap<String, Boolean>();
    public ArrayList<String> lpgclose = new ArrayList<String>();
    public ArrayList<String> vs = new ArrayList<String>();
    public ArrayList<String> vc = new ArrayList<String>();
    public ArrayList<String> vi = new ArrayList<String>();
    public ArrayList<String> imp = new ArrayList<String>();
    public ArrayList<String> cname = new ArrayList<String>();
    // These three lists are forwarded to AdActivity and stored in the download record. A
    // successful click-id response rewrites them.
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    // Maps a progress value to the URLs sent when onVideoProgress reports exactly that value.
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
    // Text and colour pairs turned into TextSprite items for NewsFlyView in non-game video mode.
    public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
    // These fields are copied into the Record that insertDownloadRecord stores for an APK
    // download.
    public String md5;
    public String pkg;
    public String appname;
    public String appicon;
    public int sin;
    public int rpt;
    Context context;
    VideoPlayerView videoPlayerView;
    // Touch down and up coordinates in WebView pixels. replace() writes them into the click
    // placeholders, and they stay 0.0 when the click comes from downloadlpg.
    float dx, dy, ux, uy;

    private ClocseInterstitialAdActivityReceiver mClocseInterstitialAdActivityReceiver;

    public static final String CONTENT_WRAPPER_EXTRA = "AdActivityContentWrapper";
    // Static, so it is shared across instances. A nonzero value blocks any further download from
    // starting until onCreate in video mode, or the cancel button of the mobile-network dialog,
    // resets it to 0.
    public static long databaseId = 0L;
    // Keeps the WebView download URL while a click-id request is pending, so onResult and onError
    // can resume with it.
    private String onDownloadStart_url;

    // 0：显示关闭按钮；1：刷新关闭按钮的等待秒数
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // Message 0 adds the close button to the top-right of contentView. If the
                        // button already has a parent, addView throws and the catch absorbs it, so
                        // repeated messages add nothing.
                        float density_count = getResources().getDisplayMetrics().density;
                        // Always 0 here, so only the fixed 12 px top and right margins below
                        // offset the button.
                        int bt_margin = (int) (0.0 * density_count);
                        int btnsize = Utils.getBtnsz((int) (23.0 * density_count), btnsz, density_count); //按钮大小
                        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(btnsize, btnsize, Gravity.TOP | Gravity.RIGHT);
                        closeLayoutParams.setMargins(bt_margin, 12, 12, bt_margin);
                        contentView.addView(closeButton, closeLayoutParams);
                        contentView.requestLayout();
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        // Message 1 ticks the countdown label and re-posts itself every second.
                        // For example, waitsec 12 first shows "11秒" and later pads single digits
                        // as "09秒".
                        if (waitsec >= 0 && tv_waitsec != null) {
                            waitsec--;
                            if (waitsec < 10) {
                                tv_waitsec.setText("0" + waitsec + "秒");
                            } else {
                                tv_waitsec.setText(waitsec + "秒");
                            }
                            mHandler.sendEmptyMessageDelayed(1, 1000L);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 启动插屏广告
     *
     * @param context 上下文
     * @param wrapper 内容包装类
     */
    public static void startActivity(Context context, AdActivityContentWrapper wrapper) {
        // Delegates with no extra bundle, so only the wrapper extra reaches onCreate.
        startActivity(context, wrapper, null);
    }

    /**
     * 启动插屏广告
     *
     * @param context 上下文
     * @param wrapper 内容包装类
     */
    public static void startPushActivity(Context context, AdActivityContentWrapper wrapper, Bundle bundle) {
        // Builds the same intent as the three-argument startActivity. Without a "vurl" extra this
        // opens wrapper mode.
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (null != bundle) {
            intent.putExtras(bundle);//传入desBundle参数
        }
        // The wrapper travels as a Sharable parcel under CONTENT_WRAPPER_EXTRA, and onCreate reads
        // it back from the extras bundle under the same key.
        intent.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(wrapper, CONTENT_WRAPPER_EXTRA));
        // FLAG_ACTIVITY_NEW_TASK lets callers launch from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 启动插屏广告
     *
     * @param context 上下文
     * @param wrapper 内容包装类
     */
    public static void startActivity(Context context, AdActivityContentWrapper wrapper, Bundle bundle) {
        // Extras from the optional bundle are added first, so the wrapper extra overwrites a
        // bundle entry that uses the same key.
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (null != bundle) {
            intent.putExtras(bundle);//传入desBundle参数
        }
        intent.putExtra(CONTENT_WRAPPER_EXTRA, new Sharable(wrapper, CONTENT_WRAPPER_EXTRA));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = InterstitialAdActivity.this;

        // The presence of "vurl" selects video mode. Otherwise the activity shows the wrapped ad
        // view.
        if (getIntent().hasExtra("vurl")) {
            // 用户设置按钮id是否存在
            try {
                // Window flags and requestFeature must run before setContentView, because
                // requestFeature throws once content has been set.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
                if (getIntent().hasExtra("vurl"))
                    vurl = getIntent().getStringExtra("vurl");
                if (TextUtils.isEmpty(vurl))
                    finish();
                // Clears the shared download guard so this ad can start its own APK download.
                databaseId = 0;

                if (getIntent().hasExtra("vhtml"))
                    vhtml = getIntent().getStringExtra("vhtml");

                if (getIntent().hasExtra("lpg"))
                    vlpg = getIntent().getStringExtra("lpg");
                // Each list extra is appended to the field initialised above, and a missing extra
                // leaves that list empty.
                if (getIntent().hasExtra("lpgclick"))
                    lpgclick.addAll(getIntent().getStringArrayListExtra("lpgclick"));
                if (getIntent().hasExtra("lpgclose"))
                    lpgclose.addAll(getIntent().getStringArrayListExtra("lpgclose"));
                if (getIntent().hasExtra("vs"))
                    vs.addAll(getIntent().getStringArrayListExtra("vs"));
                if (getIntent().hasExtra("vc"))
                    vc.addAll(getIntent().getStringArrayListExtra("vc"));
                if (getIntent().hasExtra("vi"))
                    vi.addAll(getIntent().getStringArrayListExtra("vi"));
                if (getIntent().hasExtra("imp"))
                    imp.addAll(getIntent().getStringArrayListExtra("imp"));

                if (getIntent().hasExtra("keep"))
                    keep = getIntent().getIntExtra("keep", 0);
                if (getIntent().hasExtra("lurl"))
                    lurl = getIntent().getStringExtra("lurl");
                if (getIntent().hasExtra("adLogo")) {
                    adLogo = getIntent().getStringExtra("adLogo");
                }


                if (getIntent().hasExtra("closeTiem")) {
                    closeTiem = getIntent().getIntExtra("closeTiem", -1);
                }
                if (getIntent().hasExtra(ParserTags.clktype)) {
                    clktype = getIntent().getIntExtra(ParserTags.clktype, 0);
                }

                if (getIntent().hasExtra("playgame"))
                    isPlayGame = getIntent().getBooleanExtra("playgame", false);

                if (getIntent().hasExtra(ParserTags.ad_deeplink))
                    ad_deeplink = getIntent().getStringExtra(ParserTags.ad_deeplink);
                // Replaces the empty default list entirely with the deserialized one.
                if (getIntent().hasExtra(ParserTags.words))
                    words = (ArrayList<WordsEntity>) getIntent().getSerializableExtra(ParserTags.words);

                if (getIntent().hasExtra("btnid")) {
                    btnid = getIntent().getIntExtra("btnid", 0);
                }

                if (getIntent().hasExtra("btnsz")) {
                    btnsz = getIntent().getIntExtra("btnsz", 0);
                }

                if (getIntent().hasExtra("isbtn")) {
                    isbtn = getIntent().getIntExtra("isbtn", 0);
                }

                if (getIntent().hasExtra("dtimes")) {
                    dtimes = getIntent().getIntExtra("dtimes", 0);
                }

                if (getIntent().hasExtra("noxy")) {
                    noxy = getIntent().getIntExtra("noxy", 0);
                }

                // contentView is the black root. webViewLayout wraps the WebView so that, outside
                // game mode, it can stay hidden until the video completes.
                contentView = new FrameLayout(this);
                contentView.setBackgroundColor(Color.BLACK);
                isComplete = false;
                webViewLayout = new FrameLayout(this);

                adWebView = new WebView(this);

                adWebView.setAnimationCacheEnabled(true);
                adWebView.setDrawingCacheEnabled(true);
                // 禁止过度滚动
                adWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                adWebView.setHorizontalScrollBarEnabled(false);
                // 开启垂直滚动条
                adWebView.setVerticalScrollBarEnabled(true);
                // 滚动条覆盖在内容上
                adWebView.setVerticalScrollbarOverlay(true);
                CookieManager.getInstance().setAcceptCookie(true);

                // 兼容支持html5
                WebSettings webSettings = adWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                // 允许Javascript自动打开窗口
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                // 开启定位
                webSettings.setGeolocationEnabled(true);
                webSettings.setAllowFileAccess(true);

                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                webSettings.setAppCacheEnabled(true);
                // With LOAD_NO_CACHE, each load goes to the network even though an app cache is
                // configured below.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                webSettings.setLightTouchEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // Before KitKat the WebView needs an explicit database path under the app's data
                // directory.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    String databasePath = "/data/data/" + getPackageName() + "/databases/";
                    webSettings.setDatabasePath(databasePath);
                }
                // 设置应用缓存
                webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
                File cacheDir = getCacheDir();
                if (cacheDir != null) {
                    webSettings.setAppCachePath(cacheDir.getAbsolutePath());
                }

                // SINGLE_COLUMN layout combined with the wide viewport and overview mode above
                // fits pages to the screen width.
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    adWebView.setScrollBarSize(2);
                    // 使用软件渲染
                    adWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }


                // In bridge mode the page calls downloadlpg() itself, and no WebViewClient or
                // WebChromeClient is installed. Otherwise LPGClient handles navigations and
                // LPGWebChromeClient handles dialogs.
                if (isbtn == 1 && vhtml != null && !vhtml.isEmpty() && vhtml.contains("isbtn = \"_ISBTN_\"")) {
                    adWebView.addJavascriptInterface(InterstitialAdActivity.this, "wzad");
                } else {
                    adWebView.setWebViewClient(new LPGClient());
                    adWebView.setWebChromeClient(new LPGWebChromeClient());
                }

                // Every download the page starts goes to onDownloadStart, whichever client mode
                // was chosen.
                adWebView.setDownloadListener(this);
                // Inline html takes precedence. Without it, lurl is loaded if present, otherwise
                // vlpg.
                if (TextUtils.isEmpty(vhtml)) {
                    if (TextUtils.isEmpty(lurl)) {
                        adWebView.loadUrl(vlpg);
                    } else {
                        adWebView.loadUrl(lurl);
                    }
                } else {
                    // The three substitutions run in order on the same string: close time, logo,
                    // then the fixed flag replacements in changeYes.
                    vhtml = changeCloseTiem(closeTiem, vhtml);
                    vhtml = changeAdLogo(adLogo, vhtml);
                    vhtml = changeYes(vhtml);
                    SDKLog.e("info", getClass().getName() + "html:" + vhtml);
                    // An empty base URL is used, so relative links in the inline html have no base
                    // to resolve against.
                    adWebView.loadDataWithBaseURL("", vhtml, "text/html", "UTF-8", "");

                }
                videoPlayerView = new VideoPlayerView(InterstitialAdActivity.this);
                videoPlayerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                // Game mode stacks the video above the WebView in a vertical LinearLayout, so both
                // are visible at once. The screen is locked to portrait unless landscape was
                // already requested.
                if (isPlayGame) {
                    //竖屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    LinearLayout linearLayout = new LinearLayout(InterstitialAdActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    linearLayout.addView(videoPlayerView, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(adWebView, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    contentView.addView(linearLayout, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                } else {
                    // Outside game mode the WebView starts hidden and the video fills the screen,
                    // with NewsFlyView drawn on top of it until onVideoComplete swaps them.
                    FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    webViewLayout.addView(adWebView, webViewLayoutParams);
                    webViewLayout.setVisibility(View.GONE);
                    contentView.addView(webViewLayout, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    mNewsFlyView = new NewsFlyView(context);
                    mNewsFlyView.setDrawingCacheEnabled(false);
                    ArrayList<TextSprite> mSprites = new ArrayList<TextSprite>();
                    for (int i = 0; i < words.size(); i++) {
                        int color;
                        try {
                            // A colour string that Color.parseColor rejects falls back to opaque
                            // white.
                            color = Color.parseColor(words.get(i).getC());
                        } catch (IllegalArgumentException e) {
                            color = Color.parseColor("#ffffffff");
                        }
                        mSprites.add(new TextSprite("", words.get(i).getW(), color));
                    }
                    mNewsFlyView.init(context, mSprites, 60, 4);
                    FrameLayout.LayoutParams mNewsFlyViewParams = new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    mNewsFlyView.setLayoutParams(mNewsFlyViewParams);

                    contentView.addView(videoPlayerView, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    contentView.addView(mNewsFlyView, new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                //判断 Key = MD5后的vurl 无 播放网络地址；有 播放本地目录DownloadService.DL_PATH + MD5.getMD5(vurl)
                File downloadVideo = new File(DownloadService.DL_PATH + MD5.getMD5(vurl));
                // A copy already saved by DownloadService under the MD5 of vurl is played from
                // disk. Otherwise the network URL is streamed.
                if (downloadVideo.exists()) {
                    videoPlayerView.playAd(downloadVideo.getPath());
                } else {
                    videoPlayerView.playAd(vurl);
                }

                // Routes player events to this activity's VideoPlayerListener methods:
                // onVideoPlay, onVideoProgress, onVideoComplete and the rest.
                videoPlayerView.addCallback(this);
                try {
                    // Created now but added to the layout only by handler message 0 after the
                    // video completes. Its click simply finishes the activity.
                    closeButton = new ImageButton(this);

                    closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } catch (Exception ex) {

                }
                setContentView(contentView);
                if (keep != 0) {
                }
                // These extras are read only after the layout is built. Only the click, download
                // and record paths use them.
                if (getIntent().hasExtra("downsucc "))
                    downsucc.addAll(getIntent().getStringArrayListExtra("downsucc "));
                if (getIntent().hasExtra("installsucc"))
                    installsucc.addAll(getIntent().getStringArrayListExtra("installsucc"));
                if (getIntent().hasExtra("appactive"))
                    appactive.addAll(getIntent().getStringArrayListExtra("appactive"));

                if (getIntent().hasExtra("cname"))
                    cname.addAll(getIntent().getStringArrayListExtra("cname"));
                if (getIntent().hasExtra("sin"))
                    sin = getIntent().getIntExtra("sin", 0);
                if (getIntent().hasExtra("md5"))
                    md5 = getIntent().getStringExtra("md5");
                if (getIntent().hasExtra("pkg"))
                    pkg = getIntent().getStringExtra("pkg");
                if (getIntent().hasExtra("rpt"))
                    rpt = getIntent().getIntExtra("rpt", 0);
                if (getIntent().hasExtra("appname"))
                    appname = getIntent().getStringExtra("appname");
                if (getIntent().hasExtra("appicon"))
                    appicon = getIntent().getStringExtra("appicon");

                if (getIntent().hasExtra("pt")) {
                    pt = (HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra("pt");
                }

                // Touch tracking is attached only for "istouch" equal to 1 and when the page is
                // not in bridge mode.
                if (getIntent().hasExtra("istouch") && getIntent().getIntExtra("istouch", 0) == 1) {
                    if (isbtn != 1)
                        adWebView.setOnTouchListener(InterstitialAdActivity.this);
                }


                // The logo is shown only when "hidelogo" is present and equal to 0. A missing
                // extra hides it.
                if (getIntent().hasExtra("hidelogo") && getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {

                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        Bitmap logoBitmap;
                        ImageView adLogo = new ImageView(context);
                        // 判断是否是外面传入logo图片格式，
                        if (getIntent().hasExtra("video_topleft_logo")) {
                            byte[] byteArray = getIntent().getByteArrayExtra("video_topleft_logo");
                            logoBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            adLogo.setImageBitmap(logoBitmap);

                        } else {
                            //判断是否使用外面传入的样式
                            Intent mIntent = getIntent();
                            if (mIntent.hasExtra("logoid")) {
                                int clogoid = mIntent.getIntExtra("logoid", 0);
                                try {
                                    adLogo.setBackgroundColor(Color.parseColor("#79000000"));
                                    adLogo.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                if (clogoid == 1) {
                                    adLogo.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_jl.png"));
                                } else if (clogoid == 2) {
                                    adLogo.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo_ejl.png"));
                                } else {
                                    adLogo.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png"));
                                }
                            } else {
                                try {
                                    adLogo.setBackgroundColor(Color.parseColor("#79000000"));
                                    adLogo.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }
                                adLogo.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png"));
                            }
                        }

                        int logo_margin = (int) (0 * dm.density);
                        // Fixed 200 by 80 px at the top-left. The "logoImage" tag lets
                        // onVideoComplete find and remove it.
                        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(200, 80, Gravity.TOP | Gravity.LEFT);
                        adLayoutParams.setMargins(15, 15, logo_margin, logo_margin);
                        adLogo.setTag("logoImage");
                        contentView.addView(adLogo, adLayoutParams);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Throwable e) {
                finish();
            }
        } else {
            // Wrapper mode: a translucent backdrop with the ad view centred inside relativeLayout.
            try {
                Bundle bundle = getIntent().getExtras();    //[获取至关重要]
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);//纯代码添加Activity样式，去除TitleBar
                // This local view shadows the contentView field, which stays null in this mode.
                // initSound never reaches it here because videoPlayerView is also null.
                FrameLayout contentView = new FrameLayout(InterstitialAdActivity.this);
                contentView.setBackgroundColor(Color.argb(120, 0, 0, 0));
                relativeLayout = new FrameLayout(InterstitialAdActivity.this);
                // relativeLayout设置全局居中
                FrameLayout.LayoutParams rlayoutlp = new FrameLayout.LayoutParams
                        (android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                relativeLayout.setLayoutParams(rlayoutlp);
                // If the bundle or the Sharable is missing, the resulting exception is caught
                // below and the activity finishes.
                Sharable share = bundle.getParcelable(CONTENT_WRAPPER_EXTRA);
                if (getIntent().hasExtra("waitsec"))
                    waitsec = getIntent().getIntExtra("waitsec", 0);
                if (getIntent().hasExtra("noxy"))
                    noxy = getIntent().getIntExtra("noxy", 0);

                adActivityContentWrapper = (AdActivityContentWrapper) share.obj();
                View adContentView = adActivityContentWrapper.getContentView( //获取广告view
                        InterstitialAdActivity.this);
                LayoutParams contentLayoutParams = adActivityContentWrapper.getContentLayoutParams();
                relativeLayout.addView(adContentView, contentLayoutParams);
                // 把这个指向当前显示图片
                ((WebView) adContentView).loadUrl("javascript:getShowUrl()");
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // A separate local button. The closeButton field is not used in this mode.
                final ImageButton closeButton = new ImageButton(this);
                closeButton.setBackground(PicUtils.loadImageFromAsserts(context, btnid));

                //按钮
                float density_count = dm.density;
                int bt_margin = (int) (0 * density_count);
                int btnsize = Utils.getBtnsz((int) (23.0 * density_count), btnsz, density_count); //按钮大小
                FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(btnsize, btnsize, Gravity.TOP | Gravity.RIGHT);
                relativeLayoutParams.setMargins(bt_margin, bt_margin, bt_margin, bt_margin);
                // With a positive wait, the label counts down and the button replaces it after
                // waitsec seconds. For example, waitsec 3 swaps them at 3000 ms. With 0 or less
                // the button is shown immediately.
                if (waitsec > 0) {
                    try {
                        tv_waitsec = new TextView(context);
                        tv_waitsec.setText(waitsec + "秒");
                        tv_waitsec.setTextColor(Color.WHITE);
                        tv_waitsec.setTag("tv_waitsec");
                        tv_waitsec.setPadding(0, 0, 5, 5);
                        FrameLayout.LayoutParams timelp = new FrameLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
                        relativeLayout.addView(tv_waitsec, timelp);
                        mHandler.sendEmptyMessageDelayed(1, 1 * 1000);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout.addView(closeButton, relativeLayoutParams);
                                relativeLayout.removeView(tv_waitsec);
                            }
                        }, waitsec * 1000);

                    } catch (Exception e) {
                    }
                } else {
                    relativeLayout.addView(closeButton, relativeLayoutParams);
                }

                // Finishes first, then asks the wrapper to stop its content.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();
                        if (adActivityContentWrapper != null)
                            adActivityContentWrapper.stopContent();
                    }
                });
                contentView.addView(relativeLayout);
                setContentView(contentView);
            } catch (Throwable e) {
                finish();
            }

        }
        //注册是否静音
        initSound();
        //监听关闭插屏页面
        if (mClocseInterstitialAdActivityReceiver == null) {
            mClocseInterstitialAdActivityReceiver = new ClocseInterstitialAdActivityReceiver();
        }
        // Registered in both modes and unregistered in onDestroy. Any broadcast with this action
        // finishes the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilador.sdk.clocseInterstitialAdActivity");
        registerReceiver(mClocseInterstitialAdActivityReceiver, intentFilter);
    }

    @JavascriptInterface
    public void downloadlpg() {
        SDKLog.e("info", getClass().getName() + "downloadlpg");
        clickType = ON_TOUCH;
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, Constants.MSG_REQUES_LPG, new GdtParser(), this);
        } else {
            onTouchClick();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Runs only in wrapper mode, and only when the global full-screen switch is 0.
            if (Constants.video_interstitia_full == 0 && adActivityContentWrapper != null && relativeLayout != null) {
                Intent mIntent = getIntent();
                if (mIntent != null) {
                    int adw = mIntent.getIntExtra("adw", -1);
                    int adh = mIntent.getIntExtra("adh", -1);
                    int orientation = newConfig.orientation;
                    // Any non-landscape orientation resizes to the adw by adh extras, centred,
                    // when both are positive. Landscape goes full screen only when the intent's
                    // boolean "video_interstitia_full" is true.
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (adw > 0 && adh > 0) {
                            View adContentView = adActivityContentWrapper.getContentView(InterstitialAdActivity.this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                            float density_count = getResources().getDisplayMetrics().density;
                            int btnsize = Utils.getBtnsz((int) (23.0 * density_count), btnsz, density_count); //按钮大小
                            TextView tv_waitsec = relativeLayout.findViewWithTag("tv_waitsec");
                            if (tv_waitsec != null) {
                                // The countdown label is re-added at the top-left, so it no longer
                                // sits under the close button position.
                                relativeLayout.removeView(tv_waitsec);
                                FrameLayout.LayoutParams timelp = new FrameLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                                tv_waitsec.setLayoutParams(timelp);
                                relativeLayout.addView(tv_waitsec, timelp);
                            }
                            // The same centred params object is applied to both the container and
                            // the ad view, so both take the identical size.
                            relativeLayout.setLayoutParams(params);
                            adContentView.setLayoutParams(params);
                        }
                    } else if (mIntent.getBooleanExtra("video_interstitia_full", false)) {
                        View adContentView = adActivityContentWrapper.getContentView(InterstitialAdActivity.this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context), Gravity.CENTER);
                        // 让父布局和子布局都全屏
                        float density_count = getResources().getDisplayMetrics().density;
                        int btnsize = Utils.getBtnsz((int) (23.0 * density_count), btnsz, density_count); //按钮大小
                        TextView tv_waitsec = relativeLayout.findViewWithTag("tv_waitsec");
                        if (tv_waitsec != null) {
                            relativeLayout.removeView(tv_waitsec);
                            FrameLayout.LayoutParams timelp = new FrameLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
                            tv_waitsec.setLayoutParams(timelp);
                            relativeLayout.addView(tv_waitsec, timelp);
                        }
                        adContentView.setLayoutParams(params);
                        relativeLayout.setLayoutParams(params);

                    }
                }
            }
        } catch (Throwable e) {
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 是否静音
     */
    private void initSound() {
        // Reads two flags: "ismute" starts the video muted, and "issuona" shows a persistent mute
        // toggle. Both default to 0 when absent.
        int ismute = 0; //0-不消音；1-消音
        int issuona = 0;//0-不显示静音按钮；1-表示显示静音按钮
        if (getIntent().hasExtra(ParserTags.ismute) && getIntent().getIntExtra(ParserTags.ismute, 0) == 1) {
            ismute = 1;
        }
        if (getIntent().hasExtra(ParserTags.issuona) && getIntent().getIntExtra(ParserTags.issuona, 0) == 1) {
            issuona = 1;
        }

        mCheckBox = new CheckBox(this);
        mCheckBox.setBottom(0);
        mCheckBox.setButtonDrawable(null);
        mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
        mCheckBox.setChecked(false);
        // Only video mode has a player. In wrapper mode the checkbox is created but never added.
        if (videoPlayerView != null) {
            videoPlayerView.setSysMute();
            // With the toggle enabled, a checked box means muted. It starts checked when ismute is
            // 1, and each change switches between setMute and setSysMute together with the
            // matching icon.
            if (issuona == 1) {
                if (ismute == 1) {
                    videoPlayerView.setMute();
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                    mCheckBox.setChecked(true);
                }
                // 设置媒体静音镜像静音按钮
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {

                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                            videoPlayerView.setMute();
                        } else {
                            mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_sound.png"));
                            videoPlayerView.setSysMute();
                        }
                    }
                });

                float density_count = getResources().getDisplayMetrics().density;
                int bt_margin = (int) (0 * density_count);


                int btnsize = Utils.getBtnsz((int) (Constants.CLOSE_BUTTON * density_count), btnsz, density_count); //按钮大小
                FrameLayout.LayoutParams relativeLayoutParams1 = new FrameLayout.LayoutParams(btnsize, btnsize, Gravity.TOP
                        | Gravity.RIGHT);
                relativeLayoutParams1.setMargins(0, bt_margin, bt_margin, 0);
                // The toggle sits in the top-right corner. onVideoComplete hides it before the
                // close button is added at the same corner.
                contentView.addView(mCheckBox, relativeLayoutParams1);
            } else {
                // Without the toggle, a muted start shows a one-shot button that calls setSysMute
                // and hides itself. With both flags 0 nothing is added.
                if (ismute == 1) {
                    videoPlayerView.setMute();
                    // 设置媒体静音镜像静音按钮
                    mCheckBox.setBackground(PicUtils.loadImageFromAsserts(context, "uniplayad_mute.png"));
                    mCheckBox.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            videoPlayerView.setSysMute();
                            mCheckBox.setVisibility(View.GONE);
                        }
                    });
                    float density_count = getResources().getDisplayMetrics().density;
                    int bt_margin = (int) (0 * density_count);

                    int btnsize = Utils.getBtnsz((int) (Constants.CLOSE_BUTTON * density_count), btnsz, density_count); //按钮大小
                    FrameLayout.LayoutParams relativeLayoutParams1 = new FrameLayout.LayoutParams(btnsize, btnsize, Gravity.TOP
                            | Gravity.RIGHT);
                    relativeLayoutParams1.setMargins(0, bt_margin, bt_margin, 0);
                    contentView.addView(mCheckBox, relativeLayoutParams1);
                }
            }
        }
    }

    /**
     * 替换倒计时halt
     *
     * @param closeTiem
     * @param html
     * @return
     */
    @Override
    public String changeCloseTiem(int closeTiem, String html) {
        // Only a positive time replaces the placeholder. For example, 5 turns {_CLOSE-TIME_} into
        // 5, while 0 or -1 leaves the html unchanged.
        if (closeTiem != -1 && closeTiem > 0 && html.contains("{_CLOSE-TIME_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
            html = html.replace("{_CLOSE-TIME_}", "" + closeTiem);

        }
        return html;
    }

    /**
     * 替换logohalt
     *
     * @param logo
     * @param html
     * @return
     */
    @Override
    public String changeAdLogo(String logo, String html) {
        // An empty or null logo leaves the {_AD-LOGO_} placeholder untouched.
        if (!TextUtils.isEmpty(logo) && html.contains("{_AD-LOGO_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + logo);
            html = html.replace("{_AD-LOGO_}", logo);
        }
        return html;
    }

    /**
     * 判断是isbtn是否显示
     *
     * @param html
     * @return
     */
    public String changeYes(String html) {
        // Uses literal replacement, so the marker must match exactly, spaces and quotes included.
        // For example, isbtn 1 yields isbtn = "1".
        if (html.contains("nsdk = \"_NEWSDK_\"")) {
            html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }
        if (html.contains("isbtn = \"_ISBTN_\"")) {
            html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + isbtn + "\"");
        }
        SDKLog.e("info", getClass().getName() + "changeYeshtml:" + html);

        return html;
    }

    private long getAddTime(int closeTiem) {
        // The jitter ends up between 1000 and 1809 ms: nextInt(1000) % 810 gives 0 to 809, plus
        // 1000. For example, closeTiem 5 with a raw value of 900 gives 90 + 1000, so 6090.
        long jitter = new Random().nextInt(1000);
        jitter = (jitter % 810) + 1000;
        long result = closeTiem * 1000 + jitter;
        // A result less than 300 ms below the stored tempTime gets 300 added and is not stored.
        // For example, tempTime 6090 and result 6200 gives 6500, and tempTime stays 6090.
        if (tempTime != 0 && (tempTime - result) < 300) {
            result = result + 300;
        } else {
            tempTime = result;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history and reports the key as handled. When there is no
        // history it returns false without calling super.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (adWebView != null && adWebView.canGoBack()) {
                    adWebView.goBack();
                    result = true;
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    //动态点击相应替换xyXY
    String replace(String url) {
        // replaceAll treats the placeholder names as regular expressions. They contain no
        // metacharacters, so they match literally, and floats format as, for example, "120.5".
        SDKLog.e(getClass().getName(), "替换前-坐标" + dx + ":" + dy + ":"
                + ux + ";" + uy);
        String url_temp = url.replaceAll("IT_CLK_PNT_DOWN_X", dx + "");
        url_temp = url_temp.replaceAll("IT_CLK_PNT_DOWN_Y", dy + "");
        url_temp = url_temp.replaceAll("IT_CLK_PNT_UP_X", ux + "");
        url_temp = url_temp.replaceAll("IT_CLK_PNT_UP_Y", uy + "");
        return url_temp;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 按下时记录按下坐标，抬起时记录抬起坐标并触发点击
        try {
            // Only WebView touches with a landing page count. It returns false so the WebView
            // still receives the events for scrolling and its own links.
            if (v == adWebView
                    && !TextUtils.isEmpty(vlpg)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getX();
                        dy = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        ux = event.getX();
                        uy = event.getY();
                        // The release triggers the click. In click-id mode, onTouchClick runs
                        // later from onResult or onError instead.
                        clickType = ON_TOUCH;
                        if (clktype == 1) {
                            HttpUtil.AddTaskToQueueHead(vlpg, Constants.MSG_REQUES_LPG, new GdtParser(), this);
                        } else {
                            onTouchClick();
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {

        }
        return false;
    }

    // Marks the page as touched so LPGClient stops handling navigations. It then rewrites vlpg
    // with coordinates, reports lpgclick, and routes to the deep link or the target's scheme. A
    // URL without a scheme makes getScheme return null, and the exception is only printed.
    private void onTouchClick() {
        try {
            isTouch = true;
            SDKLog.e(getClass().getName(), "替换lpg-前" + vlpg);
            vlpg = replace(vlpg);
            SDKLog.e(getClass().getName(), getClass().getName() + "--替换lpg-后--:" + vlpg);
            Uri uri = Uri.parse(vlpg);
            String scheme = uri.getScheme().toLowerCase();
            sendProgressTrack(lpgclick);
            Constants.click_send = lpgclick;
            // A deep link that some app can handle takes precedence over vlpg and closes the
            // interstitial.
            if (!TextUtils.isEmpty(ad_deeplink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ad_deeplink));
                if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                String path = uri.getPath().toLowerCase();
                // An APK target is recorded and downloaded only while no other download holds
                // databaseId. Other http(s) pages open in AdActivity along with the post-download
                // tracking lists.
                if (path.endsWith(".apk") || Utils.isAPK(vlpg)) {
                    long id = insertDownloadRecord(context, vlpg);
                    if (databaseId == 0) {
                        databaseId = id;
                        SDKLog.e("info", getClass().getName() + "--上报onTouch lpgclick--");
                        if (VideoAd.getInstance().getOnVideoLPGListener() != null)
                            VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();
                        startDownLoad(id);
                    }
                } else {
                    Intent i = new Intent(context, AdActivity.class);
                    i.putExtra("url", vlpg);
                    if (!TextUtils.isEmpty(ad_deeplink))
                        i.putExtra("dplink", ad_deeplink);
                    if (!downsucc.isEmpty()) {
                        i.putExtra("downsucc ", downsucc);
                    }
                    if (!installsucc.isEmpty()) {
                        i.putExtra("installsucc", installsucc);
                    }
                    if (!appactive.isEmpty()) {
                        i.putExtra("appactive", appactive);
                    }
                    i.putExtra("dtimes", dtimes);
                    context.startActivity(i);
                    finish();
                }
            } else {
                // Non-http schemes are converted by Utils.getUrlFromDepLink. The activity finishes
                // only if some app can handle the result.
                vlpg = Utils.getUrlFromDepLink(vlpg);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(vlpg));
                if (Utils.deviceCanHandleIntent(context, i)) {
                    context.startActivity(i);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Object result) {
        TaskEntity taskEntity = (TaskEntity) result;
        switch (taskEntity.taskId) {
            case Constants.MSG_REQUES_LPG:
                GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
                SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
                if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0")
                        && !TextUtils.isEmpty(gdtEntity.getClickid())) {
                    SDKLog.e("clktype", "-----  替换 ----:");
                    lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                    downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                    installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                    appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());
                }
                SDKLog.e("clktype", "替换后 ----:" + lpgclick.toString());
                // clickType selects which interrupted path resumes. A non-empty destination link
                // replaces the URL that path will use.
                if (clickType == ON_TOUCH) {
                    if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                        vlpg = gdtEntity.getDstlink(noxy);
                    }
                    onTouchClick();
                }

                if (clickType == ON_DOWNLOADLISTENER) {
                    if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                        onDownloadStart_url = gdtEntity.getDstlink(noxy);
                    }
                    onDownloadStartClick(onDownloadStart_url);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(Object object) {
        TaskEntity taskEntity = (TaskEntity) object;
        switch (taskEntity.taskId) {
            case Constants.MSG_REQUES_LPG:
                if (clickType == ON_TOUCH) {
                    onTouchClick();
                }
                if (clickType == ON_DOWNLOADLISTENER) {
                    onDownloadStartClick(onDownloadStart_url);
                }
            default:
                break;
        }
    }

    // The url and view fields cache the latest navigation, so that a later onResult or onError can
    // run openMethod on it.
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
        private String url;
        private WebView view;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SDKLog.e("clktype", "ad.clktype ----:" + clktype);
            this.view = view;
            this.url = url;
            // In click-id mode the navigation proceeds normally for now, and openMethod runs when
            // the response for vlpg arrives. Note that the request is made for vlpg, not for the
            // navigated URL.
            if (clktype == 1) {
                HttpUtil.AddTaskToQueueHead(vlpg,
                        Constants.MSG_REQUES_LPG, new GdtParser(), this);
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return openMethod(lpgclick);
            }
        }

        private boolean openMethod(ArrayList<String> lpg) {
            // The return value follows shouldOverrideUrlLoading: true means the WebView must not
            // load the URL itself.
            boolean result = true;
            try {
                SDKLog.e("shouldOverrideUrlLoading", url);
                SDKLog.e("info", getClass().getName() + "--上报openMethod lpgclick--");
                if (isTouch) {
                    result = true;
                } else {
                    if (!TextUtils.isEmpty(ad_deeplink)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ad_deeplink));
                        if (intent != null && Utils.deviceCanHandleIntent(context, intent)) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent);
                            sendProgressTrack(lpg);
                            finish();
                            return result;
                        }
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme().toLowerCase();
                    if (scheme.equals("http") || scheme.equals("https")) {
                        String path = uri.getPath().toLowerCase();
                        // The APK test here also accepts ".apk" anywhere in the path, which is
                        // broader than the check in onTouchClick.
                        if (path.endsWith(".apk") || path.contains(".apk") || Utils.isAPK(url)) {
                            long id = insertDownloadRecord(context, url);
                            if (databaseId == 0) {
                                databaseId = id;
                                if (VideoAd.getInstance().getOnVideoLPGListener() != null)
                                    VideoAd.getInstance().getOnVideoLPGListener().onVideoLPGClickListener();

                                sendProgressTrack(lpg);
                                Constants.click_send = lpg;
                                startDownLoad(id);
                            }
                            // Returns false even when the download is skipped because databaseId
                            // is already set.
                            result = false;

                        } else {
                            if (isSendClick) {// webview重定向需要判断
                                isSendClick = false;
                                Constants.click_send = lpg;
                                sendProgressTrack(lpg);
                            }
                            // Injects a script that stretches every image on the current page to
                            // full width, then loads the new URL explicitly.
                            view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');" +
                                    "for(var i = 0; i<imgs.length; i++){" + "imgs[i].style.width = '100%';" +
                                    "imgs[i].style.height = 'auto';}");
                            view.loadUrl(url);
                            result = false;
                        }

                    } else {
                        // tel and sms links open the dialer or messaging app and leave the
                        // interstitial running.
                        if (scheme.equals("tel")) {
                            Constants.click_send = lpg;
                            sendProgressTrack(lpg);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);

                        } else if (scheme.equals("sms")) {
                            Constants.click_send = lpg;
                            sendProgressTrack(lpg);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);

                        } else {
                            // Other schemes are tried as-is first, then converted by
                            // Utils.getUrlFromDepLink. The activity finishes only when an app
                            // accepts the intent.
                            Constants.click_send = lpg;
                            sendProgressTrack(lpg);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if (Utils.deviceCanHandleIntent(context, i)) {
                                context.startActivity(i);
                                finish();
                            } else {
                                url = Utils.getUrlFromDepLink(url);
                                i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setData(Uri.parse(url));

                                if (Utils.deviceCanHandleIntent(context, i)) {
                                    context.startActivity(i);
                                    finish();
                                }
                            }
                        }
                        result = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the default WebViewClient decision is returned instead.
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

        @Override
        public void onResult(Object result) {
            TaskEntity taskEntity = (TaskEntity) result;
            switch (taskEntity.taskId) {
                case Constants.MSG_REQUES_LPG:
                    GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
                    SDKLog.e("clktype", "替换前 ----:" + lpgclick.toString());
                    ArrayList<String> lpg = new ArrayList<String>();

                    if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0")
                            && !TextUtils.isEmpty(gdtEntity.getClickid())) {
                        SDKLog.e("clktype", "-----  替换 ----:");
                        for (String string : lpgclick) {
                            string = string.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                            lpg.add(string);
                        }
                        lpgclick = Utils.replaceClickId(lpgclick, gdtEntity.getClickid());
                        downsucc = Utils.replaceClickId(downsucc, gdtEntity.getClickid());
                        installsucc = Utils.replaceClickId(installsucc, gdtEntity.getClickid());
                        appactive = Utils.replaceClickId(appactive, gdtEntity.getClickid());
                        if (!TextUtils.isEmpty(gdtEntity.getDstlink(noxy))) {
                            url = gdtEntity.getDstlink(noxy);
                        }
                    }else{
                        lpg = lpgclick;
                    }
                    SDKLog.e("clktype", "替换后 ----:" + lpg.toString());
                    openMethod(lpg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Object object) {
            TaskEntity taskEntity = (TaskEntity) object;
            switch (taskEntity.taskId) {
                case Constants.MSG_REQUES_LPG:
                    // On a failed request the cached navigation continues with the original
                    // lpgclick.
                    openMethod(lpgclick);
                default:
                    break;
            }
        }
    }

    // The confirmation dialog appears only on a mobile connection and when "hidedtip" equals 1.
    // Every other case starts the download straight away.
    private void startDownLoad(final long id) {
        if (NetworkUtil.getInstance(context).isMobileConnected() && getIntent().hasExtra("hidedtip")
                && getIntent().getIntExtra("hidedtip", 0) == 1) {
            AlertDialog net_dialog = new AlertDialog.Builder(context)
                    .setMessage("您当前在移动网络环境下，是否继续下载?")
                    .setCancelable(false)
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel still starts and binds DownloadService, but with "isdown"
                            // false. It also clears databaseId so a later click can download
                            // again.
                            Intent intent = new Intent(
                                    context.getApplicationContext(),
                                    DownloadService.class);
                            intent.putExtra("action", "b");
                            intent.putExtra("id", id);
                            intent.putExtra("dtimes", dtimes);
                            intent.putExtra("isdown", false);
                            context.getApplicationContext().startService(intent);
                            context.getApplicationContext().bindService(intent,
                                    mConnection, BIND_AUTO_CREATE); // 绑定服务
                            databaseId = 0;
                            finish();
                        }
                    })
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.showToast(context, "正在下载中...请稍候!");
                            Intent intent = new Intent(
                                    context.getApplicationContext(), DownloadService.class); // 启动服务
                            intent.putExtra("action", "b");
                            intent.putExtra("id", id);
                            intent.putExtra("isdown", true);
                            intent.putExtra("dtimes", dtimes);
                            // The service is started and bound through the application context, so
                            // it is not tied to this activity, which finishes right after.
                            context.getApplicationContext()
                                    .startService(intent);
                            context.getApplicationContext().bindService(intent,
                                    mConnection, BIND_AUTO_CREATE); // 绑定服务
                            finish();

                        }
                    }).create();
            net_dialog.show();
        } else {
            Utils.showToast(context, "正在下载中...请稍候!");
            Intent intent = new Intent(context.getApplicationContext(), DownloadService.class); // 启动服务
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("isdown", true);
            intent.putExtra("dtimes", dtimes);
            context.getApplicationContext().startService(intent);
            context.getApplicationContext().bindService(intent, mConnection, BIND_AUTO_CREATE); // 绑定服务
            finish();
        }
    }

    // Stores one download record built from this ad's extras, with each list joined by
    // Utils.list2String, and returns the id from DatabaseUtils. Callers insert it before checking
    // databaseId.
    public long insertDownloadRecord(Context context, final String url) {

        Record record = new Record();
        record.setUrl(url);
        if (!TextUtils.isEmpty(pkg)) {
            record.setPkgName(pkg);
        }
        record.setCname(Utils.list2String(cname));
        record.setDownsucc(Utils.list2String(downsucc));
        record.setInstallsucc(Utils.list2String(installsucc));
        record.setAppactive(Utils.list2String(appactive));

        record.setApkmd5(md5);
        record.setSin(sin);
        record.setRpt(rpt);
        record.setAppname(appname);
        record.setAppicon(appicon);
        long id = DatabaseUtils.insertRecord(context, record);
        SDKLog.e("------------------------", id + " iddd ");
        return id;
    }

    /**
     * 下载的
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Saves the URL so the click-id response can resume with it. In click-id mode the request
        // is again made for vlpg.
        SDKLog.e("onDownloadStart", url);
        clickType = ON_DOWNLOADLISTENER;
        onDownloadStart_url = url;
        if (clktype == 1) {
            HttpUtil.AddTaskToQueueHead(vlpg, Constants.MSG_REQUES_LPG, new GdtParser(), this);
        } else {
            onDownloadStartClick(url);
        }
    }

    // Acts only on http(s) URLs that look like an APK. Any other download the WebView offers is
    // ignored.
    private void onDownloadStartClick(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || Utils.isAPK(url)) {

                    long id = insertDownloadRecord(context, url);
                    if (databaseId == 0) {
                        databaseId = id;
                        SDKLog.e("info", getClass().getName() + "--onDownloadStart lpgclick--");
                        sendProgressTrack(lpgclick);
                        Constants.click_send = lpgclick;
                        startDownLoad(id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVideoClick(Player player) {
    }

    @Override
    public void onVideoComplete(Player player) {
        // Order matters: hide the mute control, report vc, reveal the landing page or loop the
        // video, report imp, and drop the logo. The finally block posts the close button even if a
        // step above threw.
        try {
            if (mCheckBox != null) mCheckBox.setVisibility(View.GONE);
            isComplete = true;
            SDKLog.e("info", getClass().getName() + "--sendTrack vc上报--");
            sendProgressTrack(vc);
            // Outside game mode the WebView is shown and reloaded unless it holds about:blank. In
            // game mode the video restarts, so every later completion repeats these reports and
            // close-button posts.
            if (!isPlayGame) {
                mNewsFlyView.stop();
                mNewsFlyView.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);
                adWebView.requestFocus();
                adWebView.requestLayout();
                SDKLog.e("info", "onVideoComplete:" + adWebView.getUrl() + "---cangoback:" + adWebView.canGoBack());
                if (!adWebView.getUrl().endsWith("about:blank"))
                    adWebView.reload();
                webViewLayout.setVisibility(View.VISIBLE);
            } else {
                videoPlayerView.start();
            }

            SDKLog.e("info", getClass().getName() + "--sendTrack imp上报--");
            // imp goes through sendTrack, which neither deduplicates nor substitutes placeholders.
            sendTrack(imp);

            ImageView adLogo = contentView.findViewWithTag("logoImage");
            if (adLogo != null) {
                contentView.removeView(adLogo);
            }
        } catch (Exception e) {
        } finally {
            mHandler.sendEmptyMessageDelayed(ON_TOUCH, 0);
        }
    }

    @Override
    public void onVideoError(Player player) {
        // A playback error notifies the VideoAd listener and closes the interstitial immediately.
        if (VideoAd.getInstance().getVideoAdListener() != null)
            VideoAd.getInstance().getVideoAdListener().onVideoAdFailed("播放失败");
        finish();
    }

    @Override
    public void onVideoPause(Player player) {

    }

    @Override
    protected void onResume() {
        // Once the video has completed, pause and resume leave the player alone. The flying text
        // is paused and resumed either way.
        if (videoPlayerView != null && !isComplete)
            videoPlayerView.resume();
        if (mNewsFlyView != null) {
            mNewsFlyView.setPause(false);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (videoPlayerView != null && !isComplete)
            videoPlayerView.pause();
        if (mNewsFlyView != null) {
            mNewsFlyView.setPause(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Only video mode has a player. A completed video reports lpgclose and
            // onVideoAdComplete, an unfinished one reports vi, and both then stop the player and
            // report onVideoAdClose.
            if (videoPlayerView != null) {
                if (isComplete) {
                    sendProgressTrack(lpgclose);

                    if (VideoAd.getInstance().getVideoAdListener() != null)
                        VideoAd.getInstance().getVideoAdListener().onVideoAdComplete();
                } else {
                    sendProgressTrack(vi);
                }
                videoPlayerView.stopAd();
                videoPlayerView = null;

                if (VideoAd.getInstance().getVideoAdListener() != null)
                    VideoAd.getInstance().getVideoAdListener().onVideoAdClose();
            }
            if (mNewsFlyView != null) {
                mNewsFlyView.stop();
            }
            System.gc();

        } catch (Throwable e) {
        }
        if (mClocseInterstitialAdActivityReceiver != null) {
            try {
                unregisterReceiver(mClocseInterstitialAdActivityReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dropping pending messages and runnables stops the countdown and the delayed close-button
        // insertion from touching views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 开始播放上报
     */

    @Override
    public void onVideoPlay(Player player) {
        // isStart keeps onVideoAdStart and the vs report to the first play, even when the player
        // later resumes or restarts in game mode.
        if (!isStart) {
            if (VideoAd.getInstance().getVideoAdListener() != null)
                VideoAd.getInstance().getVideoAdListener().onVideoAdStart();
            SDKLog.e("info", getClass().getName() + "--开始播放上报 vs--");

            sendProgressTrack(vs);
            isStart = true;
        }
    }

    /**
     * 播放进度上报
     */
    public void sendProgressTrack(ArrayList<String> urls) {
        // Each URL has {_PLAYMSEC_} replaced before the dedup check. For example,
        // "a?t={_PLAYMSEC_}" at position 15 becomes "a?t=15", which is sent once, while a call at
        // position 20 sends again.
        SDKLog.e("info", getClass().getName() + "--sendProgressTrack上报--");
        try {
            for (String url : urls) {
                url = url.replace("{_PLAYMSEC_}", currentPosition + "");
                SDKLog.e("sendProgressTrack ", url);
                if (isSendLpgClick.containsKey(url) && isSendLpgClick.get(url)) {//防止连续的不停上报
                } else {
                    isSendLpgClick.put(url, true);
                    // Reports are queued with a ClickParser and no result listener, so their
                    // outcome never reaches this activity.
                    HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK,
                            new ClickParser(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一般上报
     */
    public void sendTrack(ArrayList<String> urls) {
        // Sends every URL each time it is called, unchanged and without the sent-URL map.
        try {
            for (String url : urls) {
                SDKLog.e("info", getClass().getName() + "上报的url:" + url);
                HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK,
                        new ClickParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoProgress(Player player, int progress, int duration) {
        // Stores progress first so any report built in this call carries the latest position.
        currentPosition = progress;
        if (VideoAd.getInstance().getVideoAdListener() != null)
            VideoAd.getInstance().getVideoAdListener().onVideoAdProgress(progress, duration);
        try {
            // Matches the exact progress value as an Integer key. For example, pt {5: [...]} fires
            // whenever progress equals 5, including repeats of 5.
            if (pt.containsKey(progress)) {
                ArrayList<String> urls = pt.get(progress);
                // 进度上报
                SDKLog.e("info", getClass().getName() + "--进度上报--");
                sendTrack(urls);
            }
            if (keep == 0) {
                if (progress > duration / 3) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoResume(Player player) {

    }

    @Override
    public void onVideoVolumeChanged(Player player, int volume) {

    }

    CheckBox mCheckBox;

    // Handles page dialogs and geolocation requests when LPGClient mode is active.
    class LPGWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert itself and confirms it at once, so the page never waits on the
            // button. Returning true stops WebView from showing its own alert.
            if (!isDestroyed() && !isFinishing()) {
                new AlertDialog.Builder(InterstitialAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
                result.confirm();
            }
            return true;
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            // Confirms immediately, so page confirm() calls always receive true.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Mirrors the page title and load progress onto the activity window.
            setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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
            // A finishing activity denies location without asking.
            if (isDestroyed() || isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            // 由用户决定是否同意定位权限，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            new AlertDialog.Builder(InterstitialAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }

    }

    // Registered in onCreate for the close action. Any matching broadcast finishes the activity,
    // and onDestroy then does its usual reporting.
    class ClocseInterstitialAdActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
