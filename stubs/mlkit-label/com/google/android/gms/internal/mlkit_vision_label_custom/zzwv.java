// Stand-in for the unavailable ML Kit internals (protobuf-lite list and marker interfaces),
// written from their callers in src/main/java/.../mlkit_vision_label_custom.
// Implementations live in zzwo (ProtobufArrayList, IntArrayList).
package com.google.android.gms.internal.mlkit_vision_label_custom;

import java.util.List;

/** Repeated message field. zza(): whether the list may be changed. */
public interface zzwv<E> extends List<E> {
    boolean zza();
}

/** Repeated enum field stored as ints. */
interface zzwt {
    /** Whether the list may be changed. */
    boolean zza();

    int size();

    /** A modifiable copy with at least the given capacity. */
    zzwt zzh(int capacity);

    /** Appends a value. */
    void zzg(int value);
}

/** Marker for messages and builders. */
interface zzxx {
}
