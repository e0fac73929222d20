/*
 * Thread-safe registry that chooses a transcoder for a pair of decoded class and wanted class.
 * Each method is synchronized on the registry, so registering and looking up never interleave.
 */
package app.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TranscoderRegistry {
    private final List<Entry<?, ?>> entries = new ArrayList<>();

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> get(@NonNull Class<Z> decodedClass, @NonNull Class<R> resourceClass) {
        // When the wanted class is a supertype of the decoded class, no conversion is needed and
        // the identity transcoder is returned without looking at the entries.
        if (resourceClass.isAssignableFrom(decodedClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        } else {
            // Entries are searched in registration order and the first match wins. When none
            // matches, IllegalArgumentException is thrown.
            Iterator iterator = this.entries.iterator();

            Entry entry;
            do {
                if (!iterator.hasNext()) {
                    throw new IllegalArgumentException("No transcoder registered to transcode from " + decodedClass + "" + resourceClass);
                }

                entry = (Entry) iterator.next();
            } while (!entry.matches(decodedClass, resourceClass));

            return entry.transcoder;
        }
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeTypes(@NonNull Class<Z> decodedClass, @NonNull Class<R> resourceClass) {
        // The result holds one copy of resourceClass for each matching entry, so two matching
        // entries give a list of two. An empty list means no transcoder applies.
        List<Class<R>> transcodeClasses = new ArrayList();
        if (resourceClass.isAssignableFrom(decodedClass)) {
            transcodeClasses.add(resourceClass);
            return transcodeClasses;
        } else {
            Iterator iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                Entry<?, ?> entry = (Entry) iterator.next();
                if (entry.matches(decodedClass, resourceClass)) {
                    transcodeClasses.add(resourceClass);
                }
            }

            return transcodeClasses;
        }
    }

    public synchronized <Z, R> void register(@NonNull Class<Z> decodedClass, @NonNull Class<R> resourceClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
        this.entries.add(new Entry<>(decodedClass, resourceClass, transcoder));
    }

    private static final class Entry<Z, R> {
        private final Class<Z> sourceType;
        private final Class<R> resourceType;
        final ResourceTranscoder<Z, R> transcoder;

        Entry(@NonNull Class<Z> sourceType, @NonNull Class<R> resourceType, @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.sourceType = sourceType;
            this.resourceType = resourceType;
            this.transcoder = transcoder;
        }

        /**
         * An entry matches when its source type is the requested decoded class or a supertype of
         * it, and the requested class is its resource type or a supertype of it. For example, a
         * (Drawable, byte[]) entry matches a request for (BitmapDrawable, byte[]).
         */
        public boolean matches(@NonNull Class<?> sourceType, @NonNull Class<?> resourceType) {
            return this.sourceType.isAssignableFrom(sourceType) && resourceType.isAssignableFrom(this.resourceType);
        }
    }
}
