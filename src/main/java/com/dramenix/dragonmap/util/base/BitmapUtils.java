/*
 * Decodes, recolours, rescales and saves Android bitmaps through static helpers that share no
 * state. Decoding reads the image bounds first and then decodes at a reduced sample size. The
 * scale helpers draw through a Matrix onto a new ARGB_8888 canvas, and the two save helpers differ
 * only in the compression format.
 */
package com.dramenix.dragonmap.util.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.util.file.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * 灰度处理图片
     */
    public static Bitmap toGrayscale(Bitmap bmSrc) {
        // RGB_565 has no alpha channel, so any transparency in the source is lost in the grey
        // copy.
        Bitmap result = Bitmap.createBitmap(bmSrc.getWidth(), bmSrc.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        Paint pnt = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);//这里进行灰度处理设置 setSaturation为控制图片饱和度的范围  1 表示不改变，0表示变黑白 ，2表示饱和度重复度加深几倍
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);//设置所有颜色的颜色过滤矩阵
        pnt.setColorFilter(f);
        c.drawBitmap(bmSrc, 0, 0, pnt);
        return result;
    }

    /**
     * With no reduction needed the result stays 1. Otherwise it rounds the ratio of one side to
     * its requested size; e.g. a 4000x3000 image with a 1000x1000 request has width greater than
     * height, so it returns round(3000/1000) = 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

        Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass only fills outWidth/outHeight and returns no pixels. If the file can't be
        // read these stay negative, so the sample size stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;

        // Stops density scaling so the measured bounds match the file's real pixel size.
        options.inScaled = false;
        BitmapFactory.decodeFile(filePath, options);

        int scale = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = scale;

        // Must be cleared before the second decode, or it would again return only bounds.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * 保存图片到文件
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean saveAsPng(Bitmap bitmap, File file) {
        // A null bitmap, a stream that can't be opened or a failed compress all give false. The
        // stream is closed in every case.
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect here.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fop);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(fop);
        }
    }

    /**
     * 保存图片到文件
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean saveAsJpeg(Bitmap bitmap, File file) {
        // Behaves the same as saveAsPng, but writes at maximum JPEG quality; JPEG keeps no
        // transparency.
        if (bitmap == null) {
            return false;
        }
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fop);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(fop);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        return scaleBitmapWithAlpha(bitmap, dstWidth, dstHeight, 255);
    }

    /**
     * Stretches to exactly dstWidth x dstHeight without keeping the aspect ratio; e.g. 200x100 to
     * 100x100 scales x by 0.5 and y by 1.0. The alpha runs from 0 to 255, and any exception, such
     * as a null source, returns null.
     */
    public static Bitmap scaleBitmapWithAlpha(Bitmap bitmap, int dstWidth, int dstHeight, int alpha) {
        try {
            Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(alpha);
            Matrix matrix = new Matrix();
            matrix.setScale((float) dstWidth * 1.0f / bitmap.getWidth(), (float) dstHeight * 1.0f / bitmap.getHeight());
            canvas.drawBitmap(bitmap, matrix, paint);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
