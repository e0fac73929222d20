/*
 * Gives image decoding one interface over two kinds of source, a ParcelFileDescriptor and an
 * InputStream. Callers can then read header facts and decode a Bitmap the same way for both. Both
 * implementations ask the given ImageHeaderParser list, through ImageHeaderParserUtils, for
 * orientation and image type, passing the shared ArrayPool, and both decode with BitmapFactory.
 * The descriptor version reads headers through a ParcelFileDescriptorRewinder. The stream version
 * wraps its input in a RecyclableBufferedInputStream and releases it in close.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.image.io.ParcelFileDescriptorRewinder;
import app.image.io.RecyclableBufferedInputStream;
import app.image.pool.ArrayPool;
import app.util.common.Preconditions;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Interface for reading image data from a source.
 *
 * <p>This interface provides methods for decoding bitmaps, extracting orientation,
 * determining image types, and managing resource lifecycle.</p>
 *
 * @see FileDescriptorImageReader
 * @see StreamImageReader
 */
interface ImageReader {
  /**
   * Decodes a bitmap from the image source.
   *
   * @param options Options to configure the decoding process.
   */
  @Nullable
  Bitmap decode(BitmapFactory.Options options) throws IOException;

  /**
   * Returns the orientation the header parsers report; both implementations delegate to
   * ImageHeaderParserUtils.getOrientation.
   */
  int getOrientation() throws IOException;

  /**
   * Returns the {@link ImageHeaderParser.ImageType} of the image data at this source.
   */
  ImageHeaderParser.ImageType getImageType() throws IOException;

  void close();

  /**
   * Requires Lollipop or later. Header reads go through the rewinder, while decode reads the raw
   * file descriptor.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  final class FileDescriptorImageReader implements ImageReader {

    private final ArrayPool arrayPool;

    private final List<ImageHeaderParser> parsers;

    private final ParcelFileDescriptorRewinder parcelReader;

    FileDescriptorImageReader(
            ParcelFileDescriptor parcelFileDescriptor,
            List<ImageHeaderParser> parsers,
            ArrayPool arrayPool) {
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      // Header parsing is given the rewinder rather than the bare descriptor.
      this.parcelReader = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    @Nullable
    @Override
    public Bitmap decode(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeFileDescriptor(
              parcelReader.getParcelFileDescriptor().getFileDescriptor(), null, options);
    }

    @Override
    public int getOrientation() throws IOException {
      return ImageHeaderParserUtils.getOrientation(parsers, parcelReader, arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(parsers, parcelReader, arrayPool);
    }

    @Override
    public void close() {
      // Do nothing.
    }
  }

  final class StreamImageReader implements ImageReader {

    private final ArrayPool arrayPool;

    private final List<ImageHeaderParser> parsers;

    private final RecyclableBufferedInputStream bufferedStream;

    StreamImageReader(
            InputStream is, List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      // All header queries and decode read through this one buffered wrapper, whose buffers come
      // from arrayPool.
      bufferedStream = new RecyclableBufferedInputStream(is, arrayPool);
    }

    @Override
    @Nullable
    public Bitmap decode(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeStream(bufferedStream.getStream(), null, options);
    }

    @Override
    public int getOrientation() throws IOException {
      return ImageHeaderParserUtils.getOrientation(parsers, bufferedStream.getStream(), arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(parsers, bufferedStream.getStream(), arrayPool);
    }

    @Override
    public void close() {
      // Releases the buffered wrapper. Unlike the descriptor reader, this close has work to do.
      bufferedStream.release();
    }
  }
}
