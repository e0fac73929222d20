/*
 * Decodes an InputStream into a Bitmap on API 28 and later. It reads the whole stream into a
 * ByteBuffer and wraps that as an ImageDecoder Source. It then hands the source, with the target
 * size and options, to ImageDecoderHelper.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.ImageDecoder.Source;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.image.decode.DecodeOptions;
import app.image.decode.ResourceDecoder;
import app.image.resource.Resource;
import app.util.common.ByteBufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes {@link Bitmap Bitmaps} from {@link InputStream InputStreams} using
 * {@link android.graphics.ImageDecoder}.
 */
@RequiresApi(Build.VERSION_CODES.P)
public final class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

  private final ImageDecoderHelper decoder = new ImageDecoderHelper();

  @Override
  public boolean handles(@NonNull InputStream source, @NonNull DecodeOptions options)
          throws IOException {
    // Accepts every stream; a stream ImageDecoder cannot read fails only in decode.
    return true;
  }

  @Nullable
  @Override
  public Resource<Bitmap> decode(
          @NonNull InputStream source, int width, int height, @NonNull DecodeOptions options)
          throws IOException {
    // Consumes the entire stream and holds it in memory before decoding starts.
    ByteBuffer byteBuffer = ByteBufferUtils.fromStream(source);
    Source imageSource = ImageDecoder.createSource(byteBuffer);
    return decoder.decode(imageSource, width, height, options);
  }
}
