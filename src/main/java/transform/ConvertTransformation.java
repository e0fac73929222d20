/*
 * A Glide BitmapTransformation that turns an image into a pencil-style sketch. It takes luma grey
 * values and their negative, box-blurs the negative, then colour-dodges the grey values with it.
 * Where grey matches its surroundings the result clips to white, and dark detail stays dark. The
 * result keeps the source's size and per-pixel alpha; every instance counts as equal for Glide's
 * caches.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Turns a picture into a pencil sketch: grey scale, then a colour dodge of the grey image with its
 * blurred negative, which leaves the edges dark and flat areas white.
 */
public class ConvertTransformation extends BitmapTransformation {
    private static final String ID = "transform.ConvertTransformation";
    /**
     * Fed to updateDiskCacheKey so cached results of this transformation get their own disk-cache
     * key.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    /**
     * The blur window is 2×8+1 = 17 pixels wide; a larger radius widens the strokes and costs time
     * in proportion.
     */
    private static final int BLUR_RADIUS = 8;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return toSketch(toTransform);
    }

    public static Bitmap toSketch(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        int[] inverted = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // BT.601 luma weights, giving an int grey value from 0 to 255.
            gray[i] = (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
            inverted[i] = 255 - gray[i];
        }
        int[] blurred = boxBlur(inverted, width, height, BLUR_RADIUS);
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int b = blurred[i];
            // Colour dodge v = gray×256/(255−b), clamped to 255, and b of 255 goes straight to 255
            // to avoid dividing by zero. On a flat area b ≈ 255−g, so v ≈ 256 and clips to white.
            // A pixel of grey 50 beside brighter pixels, with b = 100, gives 12800/155 = 82.
            int v = b >= 255 ? 255 : Math.min(255, (gray[i] << 8) / (255 - b));
            out[i] = Color.argb(Color.alpha(pixels[i]), v, v, v);
        }
        // A new ARGB_8888 bitmap is allocated here rather than taken from the BitmapPool passed to
        // transform.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Mean over a (2r+1)-wide square, as two passes (rows, then columns).
     */
    private static int[] boxBlur(int[] in, int width, int height, int r) {
        int[] tmp = new int[in.length];
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sum = 0;
                int n = 0;
                // Near the borders the window is clipped and n counts only the pixels inside, so
                // at x = 0 with r = 8 the mean is over 9 pixels.
                for (int k = Math.max(0, x - r); k <= Math.min(width - 1, x + r); k++) {
                    sum += in[y * width + k];
                    n++;
                }
                tmp[y * width + x] = sum / n;
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int sum = 0;
                int n = 0;
                for (int k = Math.max(0, y - r); k <= Math.min(height - 1, y + r); k++) {
                    sum += tmp[k * width + x];
                    n++;
                }
                out[y * width + x] = sum / n;
            }
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Having no parameters, any two instances are equal, which matches the fixed hashCode and
        // disk-cache key that Glide uses to reuse results.
        return o instanceof ConvertTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
