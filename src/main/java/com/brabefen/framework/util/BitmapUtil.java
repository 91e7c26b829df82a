/*
 * Decodes an image from a byte array or a file so that it fits inside a target box while keeping
 * its aspect ratio. Both methods take the box from the options' outWidth and outHeight and read
 * the real size with a bounds-only decode. They then pick a subsample factor to reduce memory,
 * decode, and scale the bitmap to the exact fitted size.
 */
package com.brabefen.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 功能：图片处理工具
 */
public class BitmapUtil {

    /**
     * 按选项中的目标尺寸(outWidth/outHeight)等比解码并缩放图片
     *
     * @param bytes 图片字节
     * @param options 选项参数, outWidth/outHeight 为目标尺寸
     */
    public static Bitmap decodeScaledBytes(byte[] bytes, BitmapFactory.Options options) {
        // Get the target size.
        int targetWidth = options.outWidth;
        int targetHeight = options.outHeight;

        // Get the size of the image.
        options.inJustDecodeBounds = true;
        // The bounds-only decode overwrites outWidth and outHeight with the source size, so the
        // options no longer hold the target afterwards; reusing them for another call needs the
        // target set again.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        float widthScale = (float) originWidth / targetWidth;
        float heightScale = (float) originHeight / targetHeight;

        // The larger ratio decides the fit. Example: a 4000x3000 source into 1000x1000 gives
        // ratios 4 and 3, so the width stays 1000, the height becomes 3000/4 = 750 and the sample
        // size is 4.
        if ( widthScale > heightScale ) {
            targetHeight = (int) (originHeight / widthScale);
        } else {
            targetWidth = (int) (originWidth / heightScale);
            widthScale = heightScale;
        }

        // A ratio below 1 means the source is smaller than the box, so sampling stays at 1 and
        // createScaledBitmap enlarges the image. The decoder may lower the sample size to a power
        // of two, and the final scaling makes up the difference.
        options.inSampleSize = ImageUtils.roundWithMode(widthScale < 1.0f ? 1.0f : widthScale, ImageUtils.ROUND_HALF_UP);

        // Decode the image.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if ( bitmap == null ) {
            return null;
        }

        Bitmap target = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

        // createScaledBitmap may return the same bitmap when no resize is needed, and recycling it
        // then would destroy the result.
        if ( !target.equals(bitmap) ) {
            bitmap.recycle();
        }

        return target;
    }

    /**
     * 按选项中的目标尺寸(outWidth/outHeight)等比解码并缩放图片文件
     * @param file 源文件
     * @param options 选项参数
     */
    public static Bitmap decodeScaledFile(File file, BitmapFactory.Options options) {
        // Get the target size.
        int targetWidth = options.outWidth;
        int targetHeight = options.outHeight;

        // Get the size of the image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;

        float widthScale = (float) originWidth / targetWidth;
        float heightScale = (float) originHeight / targetHeight;

        // Same fit rule as for bytes: the axis with the larger source-to-target ratio sets the
        // scale.
        if ( widthScale > heightScale ) {
            targetHeight = (int) (originHeight / widthScale);
        } else {
            targetWidth = (int) (originWidth / heightScale);
            widthScale = heightScale;
        }

        options.inSampleSize = ImageUtils.roundWithMode(widthScale < 1.0f ? 1.0f : widthScale, ImageUtils.ROUND_HALF_UP);

        // Decode the image file.
        options.inJustDecodeBounds = false;
        Bitmap pic = BitmapFactory.decodeFile(file.getPath(), options);
        // Null when the file is missing or is not a decodable image.
        if ( pic == null ) {
            return null;
        }

        Bitmap target = Bitmap.createScaledBitmap(pic, targetWidth, targetHeight, true);

        if ( !target.equals(pic) ) {
            pic.recycle();
        }

        return target;
    }
}
