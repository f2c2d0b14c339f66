/*
 * Static Bitmap helpers. Three loaders decode a bitmap from a raw resource, a file path or an HTTP
 * URL; they return null when opening, fetching or decoding fails, close their streams in finally
 * and ignore close errors. compressBitmap shrinks a bitmap step by step until its PNG encoding is
 * at most 32768 bytes.
 */
package com.ralbeFen.WeChat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
	
	/**
	 * Any exception from opening or decoding the resource is swallowed, so callers only see null.
	 */
	public static Bitmap loadRawBitmap(Resources res, int rawid)
	{
		InputStream inputStream = null;
		Bitmap bmp = null;
		try
		{
			TypedValue typedVale=new TypedValue();  
			inputStream = res.openRawResource(rawid, typedVale);
		    bmp = BitmapFactory.decodeStream(inputStream);  
		    return bmp;
		}
		catch (Exception e) {}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e){}
			}
		}
		
		return bmp;
	}

	public static Bitmap compressBitmap(Bitmap srcBmp)
	{
		// Each pass scales srcBmp, not the previous result, so the size is ratio times the
		// original: 1000×800 at 0.7 gives 700×560. The ratio starts at 1.0, so the first pass
		// re-encodes at full size.
		float compressRatio = 1.0f;
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// If the first PNG is already within 32768 bytes, the loop never runs and srcBmp itself is
		// returned.
		Bitmap desBmp = srcBmp;
		
		srcBmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        Log.d("WXIAP", "Bitmap: width = " + srcBmp.getWidth() + " height = " + srcBmp.getHeight() + " length = " + os.toByteArray().length);   
		
        // scale down in steps of 0.1 until the PNG data is at most 32 KB
        while (os.toByteArray().length > (128 * 256) && compressRatio > 0)
        {
        	Matrix m = new Matrix();
        	m.postScale(compressRatio, compressRatio); 
        	desBmp = Bitmap.createBitmap(srcBmp, 0, 0, width, height, m, true);   
        	// Reset so the length test measures only the new encoding.
        	os.reset(); 
        	
        	desBmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            Log.d("WXIAP", "Bitmap compress: width = " + desBmp.getWidth() + " height = " + desBmp.getHeight() + " length = " + os.toByteArray().length);
        	compressRatio = (float)(compressRatio - 0.1); 
        }
        
        // When the ratio runs out, the last scaled bitmap is returned whatever its size.
        return desBmp;
	}

	public static Bitmap loadFileBitmap(String filePath)
	{
		Bitmap bmp = null;
		// A null path returns null without touching the file system; a missing file prints a stack
		// trace and returns null.
		if (filePath != null)
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(filePath);
				bmp = BitmapFactory.decodeStream(fis);  
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e) {}
				}
			}
		}
		
		return bmp;
	}
	
	public static Bitmap loadUrlBitmap(String noticeUrl)
	{
		Bitmap msgBmp = null;
	    URL url;
	    HttpURLConnection connection = null;
	    InputStream inputStream = null;
	    
	    try
	    {
	        url  = new URL(noticeUrl);
	        connection = (HttpURLConnection) url.openConnection();
	        // The connect and read waits are each capped at 10 seconds; a non-200 status returns
	        // null without reading the body.
	        connection.setReadTimeout(10000);
	        connection.setConnectTimeout(10000);
	        connection.setRequestMethod("GET");
	        
	        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	            // 1. 获取服务器返回回来的流
	            inputStream = connection.getInputStream();
	            // 2. 把流放到 BitmapFactory的decodeStream方法中，会返回一个bitmap对象
	            msgBmp  = BitmapFactory.decodeStream(inputStream);
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	    	if (connection != null)
	    	{
	    		connection.disconnect();
	    	}
	        if(inputStream != null)
	        {
	            try
	            {
	                inputStream.close();
	            }
	            catch (IOException e) {}
	        }
	    }
	    
	    return msgBmp;
	}
}
