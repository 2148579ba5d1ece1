/*
 * Helpers to locate the app's image folder on external storage and to read a whole file into
 * memory.
 */
package com.zs.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 项目名称：com.zs.util<br/>
 * 类描述：File相关工具类<br/>
 */
public class FileUtils {

    /**
     * 方法描述：获取保存图片的目录
     *
     * @return String
     */
    public static String getImageDir() {
        String fileDir = Environment.getExternalStorageDirectory() + "/AIColor/image/";
        File destDir = new File(fileDir);
        // mkdirs also creates missing parent folders. Its false return, which it also gives when
        // the folder already exists, is not acted on, so the path is returned either way.
        if (destDir.mkdirs()) {
        }
        return fileDir;
    }

    /**
     * 功能：根据图片文件路径读取图片文件的二进制数据
     */
    public static byte[] readFileBytes(String picPath) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            File file = new File(picPath);
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // data.
            bos.close();
            bytes = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null if the file is missing or a read fails, after the stack trace is printed.
        return bytes;
    }

}
