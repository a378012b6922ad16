package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Weex's WXFileUtils: loadAsset reads an asset file as UTF-8 text; it returns null
 * for a null context or empty path and "" when the asset cannot be read.
 */
public class WXFileUtils {

    private WXFileUtils() {
    }

    public static String loadAsset(String path, Context context) {
        if (context == null || path == null || path.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
