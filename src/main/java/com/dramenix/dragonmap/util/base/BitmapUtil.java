/*
 * Image helpers for Android bitmaps: one makes a grayscale copy, one decodes a resource
 * downsampled toward a requested size, and one stretches a bitmap onto a white canvas of exact
 * size. The resource decoder runs in two passes: first a bounds-only pass, then
 * calculateInSampleSize turns the measured size into a sample factor, then a full decode uses it.
 */
package com.dramenix.dragonmap.util.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {
  public static Bitmap bitmap2Gray(Bitmap src) {
    Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    ColorMatrix colorMatrix = new ColorMatrix();
    // Zero saturation makes every drawn pixel gray. The RGB_565 target keeps no alpha, so
    // transparent areas of src do not stay transparent.
    colorMatrix.setSaturation(0);
    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    canvas.drawBitmap(src, 0, 0, paint);
    return bitmap;
  }

  public static Bitmap decodeBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
    // decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // This pass only fills outWidth and outHeight; no pixels are allocated. inScaled stays false
    // for the second pass too, so the result is not scaled again for screen density.
    options.inJustDecodeBounds = true;
    options.inScaled = false;
    BitmapFactory.decodeResource(context.getResources(), resId, options);

    // Calculate inSampleSize
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    // decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(context.getResources(), resId, options);
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Only the ratio of the shorter side is used. For example, a 2000x1000 image with a 500x500
    // request gives round(1000/500) = 2. A rounded 0 (ratio below 0.5) is treated by BitmapFactory
    // the same as 1.
    if (height > reqHeight || width > reqWidth) {
      // Calculate ratios of height and width to requested height and width
      if (width > height) {
        inSampleSize = Math.round((float) height / (float) reqHeight);
      } else {
        inSampleSize = Math.round((float) width / (float) reqWidth);
      }
    }

    return inSampleSize;
  }

  public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
    // An alpha of 255 draws origin fully opaque.
    return scaleBitmap(origin, newWidth, newHeight, 255);
  }

  public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, int alpha) {
    try {
      Bitmap backgroundBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
      Canvas canvas = new Canvas(backgroundBitmap);
      // The white fill shows through wherever origin is transparent or drawn with alpha below 255.
      canvas.drawColor(Color.WHITE);  // 保证图片无透明背景
      Paint paint = new Paint();
      paint.setAlpha(alpha);
      Matrix matrix = new Matrix();
      float scale = newWidth * 1.0f / origin.getWidth();
      // Width and height are scaled separately, so the aspect ratio is not kept. For example,
      // 200x100 into 100x100 uses scale 0.5 on x and 1.0 on y.
      matrix.setScale(scale, newHeight * 1.0f / origin.getHeight());
      canvas.drawBitmap(origin, matrix, paint);
      return backgroundBitmap;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
