/*
 * Holds the photo directory path, built once under the external storage root when FileConfig is
 * first loaded.
 */
package cn.alrarex.app;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constants {

	public static class FileConfig {
		// 拍照图片的目录，在外部存储下（FileProvider 的 external-path "." 覆盖它）
		public static String PATH_IMG = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "alrarex" + File.separator + "img";
	}
}
