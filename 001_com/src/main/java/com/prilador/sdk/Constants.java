/*
 * Holds the SDK-wide values: version numbers, handler message codes, server endpoints, short
 * request keys, ad type codes, download status texts and timing values. It also holds a few
 * mutable statics that any class in the SDK can read or change.
 */
package com.prilador.sdk;

import java.util.ArrayList;

public class Constants {

    // sdk version
    public static final int V_SDK = 50704;

    /**
     * SDK_VERSION, VERSION and V_SDK carry the same version as dotted text, digit text and int.
     * Keep all three in step when the version changes.
     */
    public static final String SDK_VERSION = "5.7.4";
    public static final String VERSION = "50704";
    public static final int APK_AP = 1;
    public static final int CLOSE_BUTTON_PADDING = 0;

    public static final int CLOSE_VIDEO_BUTTON_PADDING_TOP = 12;
    public static final int CLOSE_VIDEO_BUTTON_PADDING_RIGHT = 12;

    /**
     * The message codes below are ACTION_BASE plus 1 to 8; for example, MSG_LOAD_FINISH is 256 + 5
     * = 261. MSG_SUCCESS is 0 and sits outside that range.
     */
    public static final int ACTION_BASE = 256;
    public static final String ACTION_START_UP = "uniplay_action_start_up";

    public static final String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
    public static final String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
    public static final String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
    public static final String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";

    /**
     * 15 * 60 * 1000 = 900000, fifteen minutes counted in milliseconds.
     */
    public static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
    public static final int SIGNIN_RULE = 0x109;
    public static final int SIGNIN_RULE_REQUEST = 0x10a;

    /**
     * User-facing download status texts. MSG_DOWNLOAD_TIPS ends in a space so that text can be
     * appended after it.
     */
    public static final String MSG_DOWNLOADING = "正在下载中...请稍候!";
    public static final String MSG_DOWNLOADED = "已下载完成,点击请安装!";
    public static final String MSG_INSTLLED = "已安装成功,点击进入!";
    public static final String MSG_DOWNLOAD_TIPS = "已下载 ";
    /**
     * 5L * 1000L = 5000 milliseconds; the long literals keep the product a long.
     */
    public static final long DISMISS_DELAY = 5L * 1000L;
    public static final int MSG_SHOW_AD = ACTION_BASE + 1;
    public static final int MSG_DISMISS = ACTION_BASE + 2;
    public static final int MSG_REQUES_AD = ACTION_BASE + 3;
    public static final int MSG_TRACK = ACTION_BASE + 4;
    public static final int MSG_LOAD_FINISH = ACTION_BASE + 5;
    public static final int MSG_LOAD_ERROR = ACTION_BASE + 6;
    public static final int MSG_SUCCESS = 0;
    public static final int MSG_REQUES_LPG = ACTION_BASE + 7;
    public static final int MSG_RULE = ACTION_BASE + 8;
    /**
     * 6 * 1000 = 6000, in the same millisecond style as the other delays.
     */
    public static final long GAP = 6 * 1000;
    public static final String URL_ABOUT_BLANK = "about:blank";
    public static final String CLICKID = "__CLICK_ID__";
    /**
     * Unlike its neighbours, CLOSE_BUTTON is not final, so other code can change it at run time.
     */
    public static int CLOSE_BUTTON = 23;

    /**
     * A compile-time false constant, so blocks guarded by it can be left out of the compiled code.
     */
    public static final boolean DebugMode = false;

    // 全局变量定义
    public static ArrayList<String> click_send = new ArrayList<String>();
    /**
     * Process-wide mutable lists. ArrayList is not synchronized, so access from several threads
     * needs outside locking.
     */
    public static ArrayList<String> imp_send = new ArrayList<String>();
    public static String ISGDT = "isgdt";


    /**
     * Not final, so any class can change it during a run.
     */
    public static int video_interstitia_full = 0;
    /**
     * SIGNIN, CONFIG_URL and CHN_MI_URL end in "?", ready for a query string; SERVER_URL and
     * VIDEO_SERVER_URL do not.
     */
    public static final String SERVER_URL = "http://api.adhost.example/phone/get.php";
    public static final String VIDEO_SERVER_URL = "http://api.adhost.example/phone/video.php";
    public static final String SIGNIN = "http://api.adhost.example/sdk/signin.php?";
    public static final String CONFIG_URL = "http://api.adhost.example/phone/config.php?";
    public static final String CHN = "chn";
    public static final String AD_TYPE = "adt";
    public static final String AD_WIDTH = "adw";
    public static final String AD_HEIGHT = "adh";
    public static final String DEVICE = "device";
    public static final String APP = "app";
    public static final String GEO = "geo";
    public static final String VSDK = "vsdk";
    public static final String DSO = "dso";
    public static final String CHN_MI = "mi";
    public static final String CHN_MI_URL = "http://api.adhost.example/phone/mi.php?";

    /**
     * Kept as a string; DeviceInfo puts it in the device JSON under "plt".
     */
    public static final String PLATFORM_ANDROID = "1";
    /**
     * Folder under the app data directory where ConfigureModule keeps config.cfg.
     */
    public static final String Uniplay_Dir = "Uniplay";
    public static final String Uniplay_Appid = "appid";
    public static final String Uniplay_Slotid = "slotid";

    public static final String MI_ID = "MI_ID_PLACEHOLDER";

    public static final String ORIENTATION = "orientation";

    /**
     * Ad type codes; 2 is taken by none of these constants.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_POSTER = 1;
    public static final int AD_TYPE_VIDEO = 3;
    public static final int AD_TYPE_SPLASH = 4;
    
    public static final int AD_ACTIVITY_CLOSE_BUTTON = 26;
 
    // animation duration
    public static final int Anime_Duration = 1 * 1000;
}
