/*
 * Static helpers for an email syntax check, a shared random index source, JPEG saving into the
 * public camera folder followed by a media scan, and a path-to-Uri conversion that gives a content
 * Uri on Android 7.0 and above.
 */
package com.zs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 项目名称：com.zs.util<br/>
 * 类描述：邮箱校验、随机数与图片保存工具类<br/>
 */
public class EmailUtils {

    private static final Pattern emailPattern = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Random random = new Random();

    /** 判断是否为邮箱地址 */
    public static boolean isEmail(String email) {
        return email != null && emailPattern.matcher(email).matches();
    }

    /** 返回 0 到 n-1 之间的随机数 */
    public static int randomIndex(int n) {
        // nextInt throws IllegalArgumentException when n is zero or negative.
        return random.nextInt(n);
    }

    /** 把图片存成 DCIM/Camera 下的 jpg，并通知媒体库扫描 */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The name comes from the current milliseconds, so two saves within the same millisecond
        // write to the same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The scan runs only after try-with-resources has closed the stream, so the media library
        // sees the complete file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    /** 文件路径转 Uri，7.0 及以上用 FileProvider */
    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.zs.aicolorc.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
