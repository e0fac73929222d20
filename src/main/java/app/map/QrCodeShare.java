/*
 * Renders text as a QR code bitmap with ZXing and shares a map source as a titled QR image.
 * shareMap encodes the source's QR string at 1024×1024 pixels and draws the title on it. It then
 * writes the image as a JPEG under the app's files directory and passes its URI to a send chooser,
 * with getFileUri picking the URI form by API level.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Hashtable;

public class QrCodeShare {

    /**
     * Uses UTF-8, error correction level H, a margin of 6, and black on white.
     */
    @Nullable
    public static Bitmap createQrCode(String content, int widthPix, int heightPix) {
        return createQrCodeWithHints(content, widthPix, heightPix, "UTF-8", "H", "6", Color.BLACK, Color.WHITE);

    }

    @Nullable
    public static Bitmap createQrCodeWithHints(String content, int widthPix, int heightPix,
                                               @Nullable String characterSet, @Nullable String errorCorrection,
                                               @Nullable String margin,
                                               @ColorInt int colorBlack, @ColorInt int colorWhite) {
        // Null or empty content and negative sizes return null instead of throwing. A failed
        // encode also returns null.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Only non-empty hints are passed, so a null argument leaves that setting at ZXing's
            // default.
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet); // 字符转码格式设置
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection); // 容错级别设置
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin); // 空白边距设置
            }

            // The loops below read only the requested widthPix × heightPix cells of the matrix.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            /** 2.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = colorBlack;   // 黑色色块像素设置
                    } else {
                        pixels[y * widthPix + x] = colorWhite;   // 白色色块像素设置
                    }
                }
            }

            /** 3.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals widthPix because the rows are packed without padding.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void shareMap(Activity activity, OtherMapSource mapSource) {
        File shareImageFile;
        {
            // When encoding fails, the share ends here with no feedback to the user.
            Bitmap bitmap = createQrCode(mapSource.toStringForQRCode(), 1024, 1024);
            if (bitmap != null) {
                // 在二维码顶部居中绘制标题
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(40);
                // The title is centred at x = 512 with its baseline 40 px from the top edge, drawn
                // over the code image.
                canvas.drawText(mapSource.getTitle(), bitmap.getWidth() / 2, 40, paint);
                shareImageFile = new File(StorageDirs.getFilesDirFile(App.getInstance(), "share"), "qrcode.jpg");
                shareImageFile.getParentFile().mkdirs();
                // Each share writes to the same fixed path, so the previous image is removed
                // first.
                shareImageFile.delete();
                BitmapUtils.saveAsJpeg(bitmap, shareImageFile);
            } else {
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(activity, shareImageFile));
        String shareTextWithLink = "666";
        intent.putExtra(Intent.EXTRA_TEXT, shareTextWithLink);
        intent.setType("image/jpeg");
        // Gives the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
