/*
 * Builds storage paths, creating directories on demand, and writes bitmaps to files as JPEG.
 */
package com.zaldevel.commutils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件目录与图片保存
 */
public class BitmapUtil {
    // base 下的子目录（不存在则创建），返回以"/"结尾的路径
    public static String getFileDir(String base, String sub) {
        File dir = new File(base, sub);
        // The result is ignored: the path is returned whether the directory already existed, was
        // created, or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getFilePath(String base, String sub, String name) {
        return getFileDir(base, sub) + name;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality is 90 out of 100. The bytes are always JPEG, whatever extension the path
            // has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
