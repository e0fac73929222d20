/*
 * Composites text watermarks and text stickers onto a base bitmap when the object is constructed,
 * then shows the result in an ImageView. The constructor applies, in order, a single watermark, a
 * list of watermarks, a single sticker and a list of stickers. Each item is drawn into a fresh
 * bitmap of the base size on top of the previous layer, so later items cover earlier ones. Every
 * overlay is rendered from text, rotated, and then either tiled across the whole image or placed
 * at a position given as a fraction of the base width and height.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.watermark.model.Sticker;
import app.watermark.model.Watermark;

import java.util.List;

/**
 * 图片编辑者
 */

@SuppressWarnings("WeakerAccess")
public class ImageComposer {

    private Bitmap baseBitmap;
    /**
     * layerBitmap is the running composite that each draw step paints first; resultBitmap is what
     * setInto shows. Both are replaced together after each drawn item.
     */
    private Bitmap layerBitmap;
    private Bitmap resultBitmap;
    private Context context;
    private Watermark watermark;
    private Sticker sticker;
    /**
     * 是否平铺
     */
    private boolean tiled;

    /**
     * Package-private; ImageComposerBuilder.build is what calls it, and all drawing finishes
     * before it returns.
     */
    ImageComposer(
            @NonNull Context context,
            @NonNull Bitmap base,
            @Nullable Watermark watermark,
            @Nullable List<Watermark> watermarkList,
            @Nullable Sticker sticker,
            @Nullable List<Sticker> stickerList,
            boolean tiled) {
        this.context = context;
        this.tiled = tiled;
        this.watermark = watermark;
        this.baseBitmap = base;
        this.sticker = sticker;
        // With nothing to draw, the base bitmap itself is shown unchanged rather than a new
        // bitmap.
        this.layerBitmap = base;
        this.resultBitmap = base;
        //图层1：水印
        drawWatermark(watermark);
        //图层1：多个水印
        drawWatermarks(watermarkList);
        //图层2：贴纸
        drawSticker(sticker);
        //图层2：多个贴纸
        drawStickers(stickerList);
    }

    /**
     * 旋转Bitmap
     *
     * @param origin 源Bitmap
     * @param degree 角度
     */
    private Bitmap rotateBitmap(Bitmap origin, int degree) {
        Matrix matrix = new Matrix();
        // Rotates about the bitmap centre; createBitmap with a matrix sizes the output to the
        // rotated bounds, so a 100 x 20 text bitmap rotated 90 degrees comes out 20 x 100.
        matrix.setRotate(degree, (float) origin.getWidth() / 2, (float) origin.getHeight() / 2);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    /**
     * 生成水印图层
     *
     * @param watermark 水印
     */
    private void drawWatermark(Watermark watermark) {
        // A null item is skipped and the current layer stays as it is.
        if (watermark == null || baseBitmap == null) return;
        //透明
        Paint paint = new Paint();
        paint.setAlpha(watermark.getAlpha());
        //图层1
        Bitmap layer1 = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(layer1);
        //原图
        canvas.drawBitmap(layerBitmap, 0f, 0f, null);
        //水印
        Bitmap watermarkBitmap = createWatermarkBitmap(watermark.getText(),
                (float) watermark.getTextSize(), baseBitmap);
        //旋转的角度
        int degree = (int) watermark.getPosition().getRotation();
        //旋转
        watermarkBitmap = rotateBitmap(watermarkBitmap, degree);
        // Tiling repeats the rotated bitmap from the canvas origin over the full layer and ignores
        // the item's position; the paint alpha still applies to the tiles.
        if (tiled) {
            //平铺
            Shader shader = new BitmapShader(watermarkBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(canvas.getClipBounds(), paint);
        } else {
            //按相对位置绘制
            float marginX = ((float) watermark.getPosition().getX()) * baseBitmap.getWidth();
            float marginY = ((float) watermark.getPosition().getY()) * baseBitmap.getHeight();
            canvas.drawBitmap(watermarkBitmap, marginX, marginY, paint);
        }
        layerBitmap = layer1;
        resultBitmap = layer1;
    }

    /**
     * 生成多个水印图层
     *
     * @param watermarkList 水印列表
     */
    private void drawWatermarks(List<Watermark> watermarkList) {
        if (watermarkList == null) {
            return;
        }
        for (int i = 0; i < watermarkList.size(); i++) {
            drawWatermark(watermarkList.get(i));
        }
    }

    /**
     * 生成贴纸图层
     *
     * @param sticker 贴纸
     */
    private void drawSticker(Sticker sticker) {
        // Follows the same steps as drawWatermark, except that the overlay takes its text, colour,
        // size and margin from the sticker.
        if (sticker == null || baseBitmap == null) return;
        //透明度
        Paint paint = new Paint();
        paint.setAlpha(sticker.getAlpha());
        //图层1
        Bitmap layer1 = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(layer1);
        //原图
        canvas.drawBitmap(layerBitmap, 0f, 0f, null);
        //贴纸
        Bitmap stickerBitmap = createStickerBitmap(context, sticker);
        //旋转的角度
        int degree = (int) sticker.getPosition().getRotation();
        //旋转
        stickerBitmap = rotateBitmap(stickerBitmap, degree);
        if (tiled) {
            //平铺
            Shader shader = new BitmapShader(stickerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(canvas.getClipBounds(), paint);
        } else {
            //按相对位置绘制
            float marginLeft = ((float) sticker.getPosition().getX()) * baseBitmap.getWidth();
            float marginTop = ((float) sticker.getPosition().getY()) * baseBitmap.getHeight();
            canvas.drawBitmap(stickerBitmap, marginLeft, marginTop, paint);
        }
        layerBitmap = layer1;
        resultBitmap = layer1;
    }

    /**
     * 生成多个贴纸图层
     *
     * @param stickerList 贴纸列表
     */
    private void drawStickers(List<Sticker> stickerList) {
        if (stickerList == null) {
            return;
        }
        for (int i = 0; i < stickerList.size(); i++) {
            drawSticker(stickerList.get(i));
        }
    }

    /**
     * 文字水印位图：白色文字，字号 textSize（像素）
     */
    private static Bitmap createWatermarkBitmap(String text, float textSize, Bitmap base) {
        // Watermark text is white with no margin, so tiled copies sit edge to edge.
        return createTextBitmap(text, textSize, android.graphics.Color.WHITE, 0);
    }

    /**
     * 文字贴纸位图：贴纸的文字、颜色和字号，四周留 margin 像素
     */
    private static Bitmap createStickerBitmap(Context context, Sticker sticker) {
        return createTextBitmap(sticker.getText(), sticker.getTextSize(), sticker.getTextColor(), sticker.getMargin());
    }

    /**
     * Draws each line of text (split at "\n", empty lines kept) left-aligned, with margin px on
     * every side; the bitmap is at least 1 x 1.
     */
    private static Bitmap createTextBitmap(String text, float textSize, int color, int margin) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text sizes below 1 px are raised to 1.
        paint.setTextSize(Math.max(1f, textSize));
        paint.setColor(color);
        // A limit of -1 keeps trailing empty strings, so "a\n" yields two lines and the bitmap is
        // two lines tall.
        String[] lines = text.split("\n", -1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent gives the full line height.
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // Widest line plus a margin on each side, rounded up: 80.3 px with a margin of 10 gives
        // 101. Empty text with no margin still gives a width of 1.
        int w = Math.max(1, (int) Math.ceil(width) + 2 * margin);
        int h = Math.max(1, (int) Math.ceil(lineHeight * lines.length) + 2 * margin);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // Line i has its baseline at margin + i * lineHeight - ascent; with ascent -30 and
            // margin 5, the first baseline is at y = 35.
            canvas.drawText(lines[i], margin, margin + i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }

    /**
     * 添加到ImageView中
     */
    public void setInto(ImageView iv) {
        // Shows the last composite, or the base bitmap if nothing was drawn.
        iv.setImageBitmap(resultBitmap);
    }

}
