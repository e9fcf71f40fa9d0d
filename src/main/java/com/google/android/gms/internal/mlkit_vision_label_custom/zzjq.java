/*
 * Enum of three modes numbered 0 to 2, with each constant keeping its number in zze; zzjr's
 * dispatcher passes zzjq.zza().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzjq implements zzwq {
    MODE_UNSPECIFIED(0),
    STREAM(1),
    SINGLE_IMAGE(2);

    private static final zzwr<zzjq> zzd = new zzjo();
    private final int zze;

    zzjq(int number) {
        this.zze = number;
    }

    @Override
    public final String toString() {
        // Prints identity as well as the name; for example, STREAM prints as zzjq's full class
        // name, @, its identity hash in hex, then number=1 name=STREAM inside angle brackets.
        return "<" + getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " number=" + zze + " name=" + name() + ">";
    }

    public static zzws zza() {
        return zzjp.zza;
    }
}
