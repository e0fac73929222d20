/*
 * Identity transcoder that returns the input resource unchanged. It keeps no state, so one shared
 * instance serves all type arguments.
 */
package app.transcode;

import app.options.Options;

import app.engine.Resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    private static final UnitTranscoder<?> UNIT_TRANSCODER = new UnitTranscoder<>();

    /**
     * The unchecked cast holds because transcode never reads or builds a value of type Z.
     */
    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> get() {
        return (ResourceTranscoder<Z, Z>) UNIT_TRANSCODER;
    }

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options) {
        return toTranscode;
    }
}
