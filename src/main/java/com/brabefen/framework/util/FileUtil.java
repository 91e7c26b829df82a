/*
 * Picks an app cache directory, extracts the extension or final name from a path string, and
 * redraws a bitmap with rounded corners. The path helpers work on plain string positions and
 * return null when nothing follows the separator they look for.
 */
package com.brabefen.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;

/**
 * 功能：文件与图片工具类
 */
public class FileUtil {

    /**
     * 获取缓存目录
     */
    public static File getCacheDirectory(Context context) {
        boolean externalStorageMounted = android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The internal cache is used only when external storage is both unmounted and removable.
        // In every other case the external cache is returned, and getExternalCacheDir can be null
        // when shared storage is unavailable.
        boolean useInternalCache = !externalStorageMounted && android.os.Environment.isExternalStorageRemovable();
        File cacheDir = useInternalCache ? context.getCacheDir() : context.getExternalCacheDir();

        return cacheDir;
    }

    /**
     * 获取文件扩展名
     * @param fileUrl 文件地址
     */
    public static String getFileExtension(String fileUrl) {
        String fileExtension = null;

        // Example: "photo.jpg" gives "jpg", while "archive." and a path with no dot give null.
        int index = fileUrl.lastIndexOf(".");
        if ( index != -1 ) {
            String temp = fileUrl.substring(index + 1);
            if ( temp != null && temp.length() != 0 ) {
                fileExtension = temp;
            }
        }

        return fileExtension;
    }

    /**
     * 获取文件名
     * @param fileUrl 文件地址
     */
    public static String getFileName(String fileUrl) {
        String fileName = null;

        // Example: "a/b/c.png" gives "c.png", while a trailing slash or a name with no slash gives
        // null.
        int index = fileUrl.lastIndexOf("/");
        if ( index != -1 ) {
            String temp = fileUrl.substring(index + 1);
            if ( temp != null && temp.length() != 0 ) {
                fileName = temp;
            }
        }

        return fileName;
    }

    /**
     * 形成圆角图片
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float rx, float ry) {
        // 先建立一个与图片大小相同的透明位图，以便于向该位图中作画
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp); // 使用构造方法时建立画布
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 要绘制的范围
        final Paint paint = new Paint(); // 使用画笔

        paint.setAntiAlias(true);
        paint.setDither(true); // 获取更精确的色彩

        canvas.drawRoundRect(rectF, rx, ry, paint); // 在指定范围内使用画笔绘制了一个圆角矩形
        // SRC_IN keeps the image's pixels only where the rounded rectangle was painted, so the
        // corners outside the arcs stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 此行代码的意思是此绘画会改变上面canvas的样式
        canvas.drawBitmap(bitmap, null, rectF, paint); // 按设置的paint样式在指定范围内画一张图片
        // The source bitmap is left as it is, and the caller owns both bitmaps.
        return bmp; // 返回用于显示的位图对象
    }
}
