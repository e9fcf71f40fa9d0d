/*
 * Enum of three performance levels numbered 0 to 2 and stored in zze; zzkf passes zzke.zza() twice
 * in its zzx array.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzke implements zzwq {
    UNKNOWN_PERFORMANCE(0),
    FAST(1),
    ACCURATE(2);

    private static final zzwr<zzke> zzd = new zzkc();
    private final int zze;

    zzke(int number) {
        this.zze = number;
    }

    @Override
    public final String toString() {
        // For example, FAST prints number=1 name=FAST after its class name and identity hash.
        return "<" + getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " number=" + zze + " name=" + name() + ">";
    }

    public static zzws zza() {
        return zzkd.zza;
    }
}
