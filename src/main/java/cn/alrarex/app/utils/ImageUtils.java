/*
 * Turns an image file or a bitmap into JPEG bytes. A file is first decoded with a power-of-two
 * sample size, then scaled exactly so its longer side fits maxSize, and only then compressed.
 */
package cn.alrarex.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩成 JPEG 字节，用于上传
 */
public class ImageUtils {

	/**
	 * 读取图片文件，长边缩到 maxSize 以内，按 quality 压缩；读不出图片时返回 null
	 */
	public static byte[] getBytes(String path, int maxSize, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// The sample size doubles while one more halving would still leave the long side at or
		// above maxSize. For 4000 px and maxSize 1000 it goes to 2 and then 4, and stops because
		// 4000/8 = 500 < 1000.
		while (longSide / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Sampling only gets within a factor of two. For example, 3000 px with maxSize 1000
		// samples by 2 down to 1500, and this step then scales it by 0.667 to 1000.
		if (longSide > maxSize) {
			float scale = (float) maxSize / longSide;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return getBytes(bitmap, quality);
	}

	/**
	 * 位图按 quality 压缩成 JPEG
	 */
	public static byte[] getBytes(Bitmap bitmap, int quality) {
		// quality is passed straight to JPEG compression, on the 0 to 100 scale.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
