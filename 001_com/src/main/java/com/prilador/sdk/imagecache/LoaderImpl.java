/*
 * Fetches images over HTTP into an on-disk cache and decodes them into scaled bitmaps, backed by a
 * memory cache of soft references. Both maps come from the caller: imageCache holds decoded
 * bitmaps by URL, and filesizeCache holds the byte count written for each downloaded URL.
 * getBitmapFromUrl downloads to a temporary file, records its size, renames it and decodes it
 * through getBitmapFromFile. getBitmapFromMemory tries the soft reference first and, when file
 * caching is on, falls back to getBitmapFromFile. A cached file is decoded only when its length
 * equals the recorded size, and setCachedDir must be called before anything touches the disk.
 */
package com.prilador.sdk.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.prilador.sdk.utils.SDKLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class LoaderImpl {

    /**
     * Directory of cache files, each named by getMD5Str of its URL and carrying a .tmp suffix
     * while it downloads.
     */
    private String cachedDir;

    /**
     * When false, getBitmapFromMemory returns null on a memory miss instead of reading the disk
     * cache.
     */
    private boolean cache2FileFlag = false;

    private Map<String, SoftReference<Bitmap>> imageCache;
    /**
     * Byte count written per URL; getBitmapFromFile refuses a file whose length differs, and never
     * reads the file for a URL with no entry.
     */
    private Map<String, Long> filesizeCache;

    /**
     * Keeps the caller's map objects themselves, so entries added here are visible to every other
     * holder of the same maps.
     */
    public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache, Map<String, Long> filesizeCache) {
        this.imageCache = imageCache;
        this.filesizeCache = filesizeCache;
    }

    public void setCache2File(boolean cache2FileFlag) {
        this.cache2FileFlag = cache2FileFlag;
    }

    public void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    /**
     * Downloads imageUrl into the cache directory and returns the decoded bitmap, or null on an
     * I/O failure, an empty download or a failed decode. Width and height bound the decode size,
     * and isCompressSize decides whether the result enters the memory cache.
     */
    public Bitmap getBitmapFromUrl(String imageUrl, boolean isCompressSize, int width, int height) {
        Bitmap bitmap = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection conn = null;
        File cacheFile = null;
        try {
            URL url = new URL(imageUrl);

            SDKLog.e(this.getClass().getName(), "lpic_网络请求时保存到本地fileName:" + getMD5Str(imageUrl));

            // 网络请求，该数据存储本地
            conn = (HttpURLConnection) url.openConnection();
            // Timeout limit 25 seconds, if fail, throw exception node is label try - catch
            conn.setReadTimeout(25 * 1000);
            conn.setConnectTimeout(25 * 1000);
            // 获取网络请求返回值
            int size = conn.getContentLength();

            SDKLog.e(this.getClass().getName(), "lpic_ conn.getContentLength()网络请求时获取到文件的大小:" + size);

            is = conn.getInputStream();
            if (is == null) {
                throw new RuntimeException("stream is null");
            } else {
                String fileName = getMD5Str(imageUrl);
                File baseFile = new File(cachedDir);
                if (!baseFile.exists()) {
                    baseFile.mkdirs();
                }

                // Writing under a .tmp name keeps a partial download away from the final name that
                // getBitmapFromFile looks up.
                fileOutputStream = new FileOutputStream(cachedDir + "/" + fileName + ".tmp");
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }

                // 判断缓存文件大小
                long cachedSize = fileOutputStream.getChannel().size();
                cacheFile = new File(cachedDir + "/" + fileName + ".tmp");
                // The size is recorded even when it is zero, and the decode below compares the
                // renamed file against exactly this count.
                filesizeCache.put(imageUrl, cachedSize);

                SDKLog.e(this.getClass().getName(), "lpic_网络缓存到本地getChannel:" + cachedSize);

                if (cachedSize > 0) {
                    if (cacheFile.exists()) {
                        cacheFile.renameTo(new File(cachedDir + "/"
                                + fileName));

                        SDKLog.e(this.getClass().getName(), "lpic_网络缓存到本地成功:" + cachedSize);

                        // Read from the new file, whether or not cache2FileFlag is set.
                        bitmap = getBitmapFromFile(imageUrl, width, height);

                        // A downloaded bitmap enters the memory cache only when isCompressSize is
                        // true; otherwise it is returned without being cached.
                        if (isCompressSize && bitmap != null) {
                            imageCache.put(imageUrl, new SoftReference<>(bitmap));
                        }
                    }
                } else {
                    // An empty download is discarded by deleting the temporary file, so no bitmap
                    // is decoded and null is returned.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }

                is.close();
                conn.disconnect();
                fileOutputStream.close();
            }


        } catch (IOException e) {
            e.printStackTrace();
            // cacheFile is set only after the copy loop ends, so this removes the temporary file
            // when the failure came after that point.
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
            return null;
        } finally {
            if (bitmap != null) {
                System.gc();
            }
            // The streams are closed again whatever the outcome; closing an already closed stream
            // has no effect.
            try {
                if (is != null) {
                    is.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Copies the stream one byte at a time until end of stream and leaves the input open for the
     * caller to close.
     */
    public byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestr = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestr.write(ch);
        }
        byte[] data = bytestr.toByteArray();
        bytestr.close();
        return data;
    }

    /**
     * 返回缩放后的Bitmap
     *
     * @param data      字节数组
     * @param maxWidth  最大允许的宽
     * @param maxHeight 最大允许的高
     * @return 返回缩放后的Bitmap
     */
    public Bitmap loadBitmap(byte[] data, int maxWidth, int maxHeight) {
        // The first decode only fills outWidth and outHeight, so the array is decoded twice.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        int ow = opt.outWidth;
        int oh = opt.outHeight;

        // 计算缩放比
        if (maxWidth > maxHeight) {
            // Width is capped at the smaller limit and the height follows from the aspect ratio,
            // so maxHeight is never applied directly. Example: a 1000x500 image with limits
            // 400x300 gives a 300x150 target, for which calculateInSampleSize returns 3.
            maxWidth = maxHeight;
        }
        float ratio = (float) ow / oh;
        int view_w = maxWidth;
        int view_h = Math.round(view_w / ratio);
        Log.e(this.getClass().getName(), "lpic view_w:" + view_w + "  view_h:" + view_h);
        opt.inSampleSize = calculateInSampleSize(opt, view_w, view_h);

        Log.e(this.getClass().getName(), "lpic 缩放比:" + opt.inSampleSize);

        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }

    /**
     * Applies the same two-pass sizing as loadBitmap to a stream, against reqWidth and reqHeight
     * directly, and returns null if the buffered stream cannot be reset.
     */
    public Bitmap decodeSampledBitmapFromResource(InputStream inputStream, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass reads from a marked buffer, which is reset for the second decode.
        inputStream = new BufferedInputStream(inputStream);
        inputStream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        try {
            inputStream.reset();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(inputStream, new Rect(0, 0, 0, 0), options);
    }

    /**
     * Returns 1 when the source already fits both requested sides. Otherwise it starts from the
     * smaller of the rounded height and width ratios, then raises the value until the sampled
     * pixel count is at most twice the requested area. Example: a 4000x100 source for 200x100
     * starts at 1 and climbs to 4, since 400000/9 still exceeds 40000 but 400000/16 = 25000 does
     * not.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // 一般都会用宽高比计算出压缩比例，不会存在宽或高其中一个远小于所需求的大小
            final float maxOutSize = width * height;
            final float maxInSize = reqWidth * reqHeight * 2;
            while (maxOutSize / (inSampleSize * inSampleSize) > maxInSize) { //如果缩小后的尺寸依然大于目标View的2倍，缩放比加1
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the bitmap for url from memory, else from the disk cache when cache2FileFlag is set,
     * else null; a disk hit is put back into imageCache.
     */
    public Bitmap getBitmapFromMemory(String url, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;

        SDKLog.e(this.getClass().getName(), "lpic imageCache.size:" + imageCache.size());
        // An entry whose reference has been cleared falls back to the file.
        if (imageCache.containsKey(url)) {
            synchronized (imageCache) {
                SoftReference<Bitmap> reference = imageCache.get(url);
                if (reference != null) {
                    bitmap = reference.get();
                    if (bitmap != null)
                        return bitmap;
                }
            }
        }

        if (cache2FileFlag) {
            SDKLog.e(this.getClass().getName(), "lpic 外部缓存文件读取:" + getMD5Str(url));
            bitmap = getBitmapFromFile(url, maxWidth, maxHeight);
            if (bitmap != null) {
                imageCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }

        return bitmap;
    }

    /**
     * Reads the cached file for url and decodes it within the limits. Returns null when the name
     * cannot be hashed, the file is missing, its length differs from the recorded size, or reading
     * fails.
     */
    Bitmap getBitmapFromFile(String url, int maxWidth, int maxHeight) {
        String fileName = getMD5Str(url);
        if (fileName == null) {
            return null;
        }

        Bitmap bitmap = null;
        String path = cachedDir + "/" + fileName;
        try {
            File file = new File(path);
            if (!file.exists()) {
                SDKLog.e(this.getClass().getName(), "lpic getBitmapFromFile-外部缓存文件不存在:" + file.getPath());
                return bitmap;
            }

            FileInputStream inSream = new FileInputStream(path);
            SDKLog.e(this.getClass().getName(), "lpic getBitmapFromFile-getChannel().size()缓存文件的大小:" + inSream.getChannel().size());
            // 校验文件大小
            if (filesizeCache.containsKey(url) && filesizeCache.get(url) == inSream.getChannel().size()) {
                SDKLog.e(this.getClass().getName(), "lpic getBitmapFromFile-从外部文件缓存中获取bitmap");
                byte[] data = InputStreamToByte(inSream);
                // 根据指定宽高缩放图片
                bitmap = loadBitmap(data, maxWidth, maxHeight);
            } else {
                SDKLog.e(this.getClass().getName(), "lpic getBitmapFromFile-文件长度不一致");
            }

            inSream.close();

        } catch (Exception e) {
            // Any exception, including one from decoding, is logged, and the method returns
            // whatever bitmap was made, normally null.
            e.printStackTrace();
        }

        return bitmap;
    }

    /*
     * return 以i_开头的32位MD5字符串
     */
    private String getMD5Str(String input) {
        // Hashes the UTF-8 bytes of input with MD5, and returns null if the algorithm or the
        // charset is unavailable.
        MessageDigest md5 = null;
        try {
            // 指定使用MD5算法
            md5 = MessageDigest.getInstance("MD5");
            // 重置
            md5.reset();
            // 计算MD5
            md5.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] byteArray = md5.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte becomes two hex digits, with values below 0x10 padded by a leading zero;
            // for example 0x0a becomes 0a rather than a, so the 16 bytes always give 32
            // characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        SDKLog.e(this.getClass().getName(), "lpic url:" + input + "  MD5:i_" + md5StrBuff.toString());
        return "i_" + md5StrBuff.toString();
    }
}
