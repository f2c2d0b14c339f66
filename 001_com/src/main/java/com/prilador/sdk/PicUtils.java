package com.prilador.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具类
 */
class PicUtils {

	static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// 从assets读取图片, 不存在时返回null
	static Drawable loadImageFromAsserts(Context context, String asset) {
		try {
			InputStream is = context.getAssets().open(asset);
			Drawable drawable = Drawable.createFromStream(is, asset);
			is.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	// 关闭按钮图片
	static Drawable loadImageFromAsserts(Context context, int btnid) {
		return loadImageFromAsserts(context, "uniplayad_close.png");
	}
}
