/*
 * Downloads a URL into DownloadService.DL_PATH under the given cache name. The data goes to a
 * ".tmp" file first, which is renamed only after an optional MD5 check passes. The returned
 * boolean tells whether the final file exists. The shared static IS_DOWN flag reads false while a
 * download is running.
 */
package com.prilador.sdk.utils;

import com.prilador.sdk.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 广告文件下载工具类
 */
public class DownLoadUtil {

	/**
	 * IS_DOWN is public and static with no synchronization. It is set false on entry and back to
	 * true on the normal exit.
	 */
	public static boolean IS_DOWN = true;
	// 下载广告文件 存储到固定位置 无状态回调
	public static boolean downloadAd(String chcheName, String pkgmd5, String dlurl) {

		InputStream is = null;
		FileOutputStream os = null;
		File file = null;
		IS_DOWN = false;
		boolean flag = false;

		try {

			// 先判断 文件是否存在 存在直接返回
			File temp = new File(DownloadService.DL_PATH + chcheName);

			// An existing cached file counts as success, with no MD5 check or network access.
			if (temp.exists()) {
				flag = true;
				IS_DOWN = true;
				return flag;
			}

			URL url = new URL(dlurl);
			URLConnection con = url.openConnection();
			// Both the connect and the read timeout are 20 seconds.
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			con.connect();
			is = con.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			if (!new File(DownloadService.DL_PATH).exists()) {
				new File(DownloadService.DL_PATH).mkdirs();
			}

			// Writing to ".tmp" keeps a partial download from ever carrying the final name.
			os = new FileOutputStream(
					DownloadService.DL_PATH + chcheName + ".tmp");
			byte[] buf = new byte[1024];
			int ch = -1;

			while ((ch = is.read(buf)) != -1) {
				os.write(buf, 0, ch);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted here, so the finally block finds nothing to rename and
			// returns false.
			file = new File(DownloadService.DL_PATH + chcheName + ".tmp");
			if (file.exists()) {
				file.delete();
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}finally{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			file = new File(DownloadService.DL_PATH + chcheName + ".tmp");

			if (file.exists()) {

				try {
					SDKLog.e("info", "f-md5:"+MD5FileUtil.getFileMD5String(file.getPath()));
					// The check runs only when pkgmd5 is non-empty. equals is case-sensitive, so
					// pkgmd5 must use the same hex letter case as MD5FileUtil.
					if (pkgmd5 != null && !pkgmd5.isEmpty() && !pkgmd5.equals(MD5FileUtil.getFileMD5String(file.getPath()))) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the digest cannot be computed, the file is discarded as unverified.
					file.delete();
				}

				if (file.exists()) {// 判断是否为空，可能被删除了
					// The rename result becomes both the flag and the return value.
					IS_DOWN = file.renameTo(new File(DownloadService.DL_PATH
							+ chcheName));
					flag = IS_DOWN;
					SDKLog.e("info","视频缓存是否成功1:"+flag);
				}

			} else {// 说明 下载失败 就不会进行 移动操作

				IS_DOWN = false;
			}

		}
		IS_DOWN = true;
		SDKLog.e("info","视频缓存是否成功2-flag:"+flag);
		
		return flag;
	}

}
