/*
 * Two constants, each carrying its number in zzd, which toString reports next to the constant
 * name.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzhj implements zzwq {
    UNKNOWN(0),
    TRANSLATE(1);

    private static final zzwr<zzhj> zzc = new zzhh();
    private final int zzd;

    @Override
    public final String toString() {
        // For TRANSLATE this gives text like
        // <com.google.android.gms.internal.mlkit_vision_label_custom.zzhj@1b6d3586 number=1
        // name=TRANSLATE>, where the hex part is the identity hash.
        return "<" + getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + " number=" + this.zzd + " name=" + name() + '>';
    }

    public static zzws zza() {
        return zzhi.zza;
    }

    private zzhj(int number) {
        this.zzd = number;
    }
}
