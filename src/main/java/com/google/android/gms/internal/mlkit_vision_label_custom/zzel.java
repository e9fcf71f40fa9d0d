/*
 * Lists three model types numbered 0, 1 and 2, and each keeps its number in zze. zza returns
 * zzek.zza, and toString reports the number and name.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzel implements zzwq {
    UNKNOWN_MODEL_TYPE(0),
    STABLE_MODEL(1),
    LATEST_MODEL(2);

    private static final zzwr<zzel> zzd;

    private final int zze;
    static {
        zzd = new zzej();
    }


    private zzel(int number) {
        this.zze = number;
    }

    public static zzws zza() {
        return zzek.zza;
    }

    @Override
    public final String toString() {
        // For STABLE_MODEL this prints the class name, "@", a hex identity hash, then " number=1
        // name=STABLE_MODEL>"; the hash part can differ between runs.
        return "<" + getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " number=" + this.zze + " name=" + name() + ">";
    }
}
