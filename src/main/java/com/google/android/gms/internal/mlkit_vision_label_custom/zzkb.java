/*
 * Enum numbered 0 to 2 like zzjq, but with INVALID_MODE at 0; zzkf's dispatcher passes zzkb.zza().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzkb implements zzwq {
    INVALID_MODE(0),
    STREAM(1),
    SINGLE_IMAGE(2);

    private static final zzwr<zzkb> zzd = new zzjz();
    private final int zze;

    zzkb(int number) {
        this.zze = number;
    }

    @Override
    public final String toString() {
        // Uses the same format as zzjq: SINGLE_IMAGE prints its class name and identity hash, then
        // number=2 name=SINGLE_IMAGE.
        return "<" + getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " number=" + zze + " name=" + name() + ">";
    }

    public static zzws zza() {
        return zzka.zza;
    }
}
