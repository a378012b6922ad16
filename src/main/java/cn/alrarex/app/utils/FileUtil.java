/*
 * Saves a bitmap as a full-quality JPEG into a named folder under the external storage root,
 * creating the folder if needed. It then broadcasts a media-scan intent for the new file so
 * gallery apps can find it, and returns the saved File.
 */
package cn.alrarex.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到 SD 卡
 */
public class FileUtil {

	/**
	 * 把位图存到 SD 卡的 dirName 目录下（文件名取当前时间），并通知相册刷新
	 */
	public static File saveFile(Bitmap bitmap, String dirName, Context context) throws IOException {
		if (bitmap == null) {
			throw new IOException("没有可保存的图片");
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录 " + dir);
		}
		// The file name is the current time in milliseconds plus .jpg, for example
		// 1700000000000.jpg.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closing in finally releases the file handle even when compress or flush throws; the
			// exception then propagates and the scan broadcast is skipped.
			out.close();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file;
	}
}
