// Stand-in for the unavailable ML Kit internals (value holder and constructor tag used by
// the to-string helper zzd), written from its caller zzd.
package com.google.android.gms.internal.mlkit_vision_label_custom;

/** One name/value entry of zzd's linked list. */
final class zzc {
    String zza;
    Object zzb;
    zzc zzc;

    zzc(zzb tag) {
    }
}

/** Constructor tag; only ever passed as null. */
final class zzb {
    private zzb() {
    }
}
