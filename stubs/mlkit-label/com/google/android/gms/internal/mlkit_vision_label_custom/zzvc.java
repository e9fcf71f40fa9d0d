// Stand-in for the unavailable ML Kit internals (protobuf-lite abstract message helper),
// written from its callers in src/main/java/.../mlkit_vision_label_custom.
package com.google.android.gms.internal.mlkit_vision_label_custom;

import java.util.List;

public abstract class zzvc {

    protected zzvc() {
    }

    /** Adds every value to the list; null values are rejected. */
    static <T> void zzr(Iterable<T> values, List<? super T> list) {
        for (T value : values) {
            // Values added before a null stay in the list; protobuf-lite removes them first.
            if (value == null) {
                throw new NullPointerException("Element must not be null");
            }
            list.add(value);
        }
    }
}
