package com.prilador.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.prilador.sdk.AppInfo;
import com.prilador.sdk.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final int MAX_ENCRYPT_BLOCK = 240;
    private static ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);  //核心线程数为2

    public static boolean isDeepLink(String link) {
        return !isHttpUrl(link);
    }

    public static boolean isHttpUrl(String link) {
        if (link != null && (link.startsWith("http:") || link.startsWith("https:"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                    0);            return !activities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static ArrayList<String> string2List(String str) {
        ArrayList<String> values = new ArrayList<String>();
        try {
            SDKLog.e("info", "下载上报:"+str);
            for (String value : str.split("@@")) {
                if (!value.isEmpty())
                    values.add(value);
            }
        } catch (Exception e) {
        }
        return values;
    }

    public static String list2String(List<String> list) {
        StringBuffer sb = new StringBuffer();
        try {
            for (String str : list) {
                sb.append(str).append("@@");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    public static void showToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 通过网络url获取图片
     *
     * @param path
     * @return 图片的字节数组，失败时返回null
     * @throws Exception
     */
    public static byte[] getImage(String path)
            throws Exception {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开一个链接
            conn.setRequestMethod("GET");//设置请求方式
            conn.setReadTimeout(6 * 1000);//读取超时时间
            if (conn.getResponseCode() == 200) {//200 为成功返回码。
                InputStream inputStream = conn.getInputStream();
                byte[] buffer = readStream(inputStream);
                inputStream.close();
                return buffer;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 把流转化成字节数组
     */
    public static byte[] readStream(InputStream inputstream)
            throws Exception {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputstream.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        inputstream.close();
        return outstream.toByteArray();
    }


    private static String encryptByPublic(byte[] data, String key) throws Exception {
        byte[] keyBytes = Base64.decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        //对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);

        int inputLen = data.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuffer result = new StringBuffer();
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                result.append("str" + i).append("=" + URLEncoder.encode(Base64.encode(cache)));
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
                result.append("str" + i).append("=" + URLEncoder.encode(Base64.encode(cache)));
            }
            result.append("&");
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        result.append("num=" + i).append("&").append("encode=1");
        return result.toString();
    }

    /**
     * 判断apk是否已经存在
     *
     * @param url
     * @return
     */
    public static boolean apkExists(String url) {
        File f = new File(url);
        SDKLog.e("info", "exists:" + f.exists());
        if (f.exists() && (url.contains(".apk") || url.contains(".ap") || !url.contains(".tmp")))
            return true;
        return false;
    }

    /**
     * 按指定时间删除存存储路径下的文件,并更新保存的时间
     *
     * @param context
     */
    public static void DeleteDownLoadContentFileByTimeInterval(Context context) {
        try {
            if (PreferencesHelper.getInstance(context).getDelDirTime() == 0) {
                PreferencesHelper.getInstance(context).saveDelDirTime();
            }
            long saveTime = PreferencesHelper.getInstance(context).getDelDirTime();
            long nowTime = System.currentTimeMillis();
            long elapsed = nowTime - saveTime;
            long dayMillis = DateUtils.DAY_IN_MILLIS;
            SDKLog.e("info", "s-->" + elapsed + "   t-->" + dayMillis);
            long days = (elapsed / dayMillis);
            SDKLog.e("info", "s--->" + days);
            if (days >= 1) {
                deleteDirWihtFile(new File(DownloadService.DL_PATH), false);
                PreferencesHelper.getInstance(context).saveDelDirTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteDirWihtFile(File dir, boolean isDelDir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) return;
        SDKLog.e("info:", "deleteDirWihtFile--->");
        for (File file : dir.listFiles()) {
            // 删除所有文件
            if (file.isFile()){
                    file.delete();
            }
            else if (file.isDirectory())
                deleteDirWihtFile(file, false);
        }
        // 删除目录本身
        if (isDelDir)
            dir.delete();
    }

    /**
     * 深度链接中获取下载安装链接
     *
     * @param url
     * @return
     */
    public static String getUrlFromDepLink(String url) {
        Uri uri = Uri.parse(url);
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String key : queryParameterNames) {
            if (key.equals("params")) {
                List<String> paramsValue = uri.getQueryParameters("params");
                SDKLog.e("info", paramsValue.toString());
                for (String value : paramsValue) {
                    if (value.contains("url")) {
                        try {
                            JSONObject params = new JSONObject(value);
                            url = params.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        SDKLog.e("info", "getUrlFromDepLink:" + url);
        return url;
    }


    /**
     * 替换日志里面的__CLICK_ID__
     *
     * @param eventUrls
     * @param clickId
     * @return
     */
    public static ArrayList<String> replaceClickId(ArrayList<String> eventUrls, String clickId) {
        if (eventUrls == null || TextUtils.isEmpty(clickId)) {
            return eventUrls;
        }
        for (int i = 0; i < eventUrls.size(); i++) {
            String tempData = eventUrls.get(i);
            tempData = tempData.replaceAll("__CLICK_ID__", clickId);
            eventUrls.set(i, tempData);
        }
        SDKLog.e("info", "replaceClickId-上报事件替换 ----:" + eventUrls.toString());
        return eventUrls;
    }

    /**
     * 旋转图片及角度
     *
     * @param bitmap
     * @param orientationDegree
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float orientationDegree) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (!bmp.equals(bitmap)) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * 存储图片到sd卡目录下
     *
     * @param bitName 图片的名字
     * @param mBitmap 需要保存的图片的bitmap对象
     * @return
     */
    public static String saveBitmap(String bitName, Bitmap mBitmap) {
        if (!new File(DownloadService.DL_PATH).exists())
            new File(DownloadService.DL_PATH).mkdirs();
        File f = new File(DownloadService.DL_PATH + bitName + ".png");
        try {
            f.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String imgPath = "create_bitmap_error";
        try {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (Exception e) {
            return imgPath;
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgPath = f.getAbsolutePath();//获取绝对路径
        return imgPath;
    }

    /**
     * list合并去重
     *
     * @param preData1
     * @param preData2
     * @return
     */
    public static ArrayList<String> mergeList(ArrayList<String> preData1, ArrayList<String> preData2) {
        ArrayList<String> data = new ArrayList<>();
        if (preData1 != null)
            data.addAll(preData1);
        if (preData2 != null)
            data.addAll(preData2);
        HashSet<String> hashSet = new HashSet<String>(data);
        return new ArrayList<String>(hashSet);
    }

    /**
     * 过滤list 点击上报
     *
     * @param preData1
     * @param preData2
     * @return
     */
    public static ArrayList<String> filterClickData(ArrayList<String> preData1, ArrayList<String> preData2) {
        ArrayList<String> upData = new ArrayList<>();
        if (preData2 != null && !preData2.isEmpty()) {
            upData = new ArrayList<>(preData2);
        }
        if (preData1 != null)
            upData.addAll(preData1);
        for (int i = 0; i < upData.size(); i++) {
            if (preData2 != null && preData2.toString().contains(upData.get(i))) {
                upData.remove(i);
                i--;
            }
        }
        HashSet<String> hashSet = new HashSet<String>(upData);
        return new ArrayList<String>(hashSet);
    }

    /**
     * 过滤list 曝光上报
     *
     * @param preData1
     * @param preData2
     * @return
     */
    public static ArrayList<String> filterImpData(ArrayList<String> preData1, ArrayList<String> preData2) {
        ArrayList<String> upData = new ArrayList<>();
        if (preData2 != null && !preData2.isEmpty()) {
            upData = new ArrayList<>(preData2);
        }
        if (preData1 != null)
            upData.addAll(preData1);

        HashSet<String> hashSet = new HashSet<String>(upData);
        ArrayList<String> datas = new ArrayList<String>(hashSet);
        for (int i = 0; i < datas.size(); i++) {
            if (preData2 != null && preData2.toString().contains(datas.get(i))) {
                datas.remove(i);
                i--;
            }
        }
        return datas;
    }


    /**
     * 去掉apk文件后面拼接的字段
     *
     * @param path
     * @return
     */
    public static String changeFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            int index;
            if (path.contains(".apk")) {
                index = path.indexOf(".apk");
                if (index > 0) {
                    path = path.substring(0, index + 4);
                }
            }

            SDKLog.e("info", "apkfile_path-changeFilePath:" + path);
        }
        return path;
    }

    /**
     * Android 7.0 安装拦截处理
     *
     * @param context
     * @param subPath 下载安装的路径
     * @param intent
     * @return
     */
    public static Intent getIntent(Context context, String subPath, Intent intent) {
        String path = subPath.toString();
        if (context.getApplicationInfo().targetSdkVersion >= 24) {
            if (!TextUtils.isEmpty(path)) {
                int index;

                index = path.toString().indexOf(".apk");
                if (index > 0) {
                    path = path.substring(0, index + 4);
                }

            }

            SDKLog.e("info", "apkfile_path-getIntent:" + path);
            try {
                Uri apkUri = FileProvider.getUriForFile(context,
                        AppInfo.packageName +".uniplay.fileprovider",
                        new File(path));
                //Granting Temporary Permissions to a URI
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }catch (NoClassDefFoundError e){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + subPath.toString()), "application/vnd.android.package-archive");
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + subPath.toString()), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * 设置下载按钮高度
     *
     * @return
     */
    public static int getBtnsz(int oldh, int newh, float adrate) {
        if (newh > 25 && newh <= 36) {
            return (int) (newh * adrate);
        } else {
            return oldh;
        }
    }

    /**
     * 判断apk是否合法
     *
     * @param fPath
     * @param context
     * @return
     */
    public static String isValidApk(String fPath, Context context) {
        String packageName = "";
        try {
            PackageManager pm;
            pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(fPath,
                    0);
            if (info != null) {
                packageName = info.packageName;
                return packageName;
            }
        } catch (Throwable e) {
            return "";
        }
        return "";
    }


    public static boolean isDownloaded(String mApkPathName, Record mRd) {
        boolean downloaded = false;
        SDKLog.e("info", "isDownloaded-filepath:" + mRd.getFilePath());
        if (!TextUtils.isEmpty(mRd.getFilePath())) {
            SDKLog.e("info", "isDownloaded-filepath:" + mRd.getFilePath());
            if (apkExists(mRd.getFilePath())) {
                SDKLog.e("info", "isDownloaded-filepath:" + !Utils.apkExists(mRd.getFilePath()));
                return true;
            }
        }
        return downloaded;
    }

    public static void silentInstall(Context ctx, String title, File filePath) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.ktouch.tycushotapps", "com.yingyonghui.market.service.SilentInstallService");
            if (title != null)
                intent.putExtra("installing_apk_title", title);
            intent.putExtra("com.yingyonghui.market", "com.ktouch.tycushotapps");
            intent.putExtra("installing_apk_path", filePath.getAbsolutePath());
            ctx.startService(intent);
        } catch (Exception e) {
        }
    }

    public static boolean isTYSilentInstallServiceExists(Context ctx) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo("cn.ktouch.silentinstall",
                    PackageManager.GET_SERVICES);
            if (ai != null)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 时间格式化
     *
     * @return
     */
    public static String getDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    /**
     * 时间格式化
     *
     * @param pattern
     * @return
     */
    public static String getDate(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date());
    }

    /**
     * 是否是apk文件
     * @param subPath
     * @return
     */
    public static boolean isAPK(String subPath) {
        try {
            if ((Uri.parse(subPath)).getPath().toLowerCase().endsWith(".apk") || subPath.endsWith(".apk")) {
                return true;
            } else if (subPath.contains("&s={\"down_x\":") && subPath.contains("down_y") &&
                    subPath.contains("up_x") && subPath.contains("up_y")) {
                if ((Uri.parse(subPath)).getPath().toLowerCase().endsWith(".apk")) {
                    return true;
                } else {
                    String sub = subPath.substring(0, subPath.indexOf("&s={\"down_x\":"));
                    SDKLog.e("info", sub);
                    if (sub.endsWith(".apk") || (Uri.parse(sub)).getPath().toLowerCase().endsWith(".apk")) {
                        return true;
                    }
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable tr) {
            return false;
        }
    }

    /**
     * 判断时间相差几个小时
     * @param starttime
     * @param endtime
     * @param hours
     * @return
     * @throws Exception
     */
    public static boolean isOneHours(String starttime, String endtime,int hours) throws Exception {

        SimpleDateFormat date = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        SDKLog.e("info","格式化成小时-o_date:"+starttime);
        SDKLog.e("info","格式化成小时-now_date:"+endtime);

        Date startDate = date.parse(starttime);//开始时间
        Date endDate = date.parse(endtime);//结束时间

        double hour = (((double) endDate.getTime() - (double) startDate.getTime())) / (double) (1000 * 60 * 60);
        SDKLog.e("info", "格式化成小时:" + hour);
        if (hour <= hours) {
            return true;
        } else {
            return false;
        }
    }

    private static final String KEY_ALGORITHM = "RSA";

}
