/*
 * Copies the bytes held by a GifDrawable's buffer into a new byte array resource. The input
 * resource is not recycled.
 */
package app.transcode;

import app.options.Options;

import app.engine.Resource;

import app.resource.SimpleResource;

import app.common.ByteBuffers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    public GifBytesTranscoder() {
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
        ByteBuffer byteBuffer = toTranscode.get().getBuffer();
        // The buffer's contents are turned into an array with ByteBuffers.toBytes before wrapping.
        return new SimpleResource(ByteBuffers.toBytes(byteBuffer));
    }
}
