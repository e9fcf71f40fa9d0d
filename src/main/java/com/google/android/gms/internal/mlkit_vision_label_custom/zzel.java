package com.google.android.gms.internal.mlkit_vision_label_custom;

public enum zzel implements com.google.android.gms.internal.mlkit_vision_label_custom.zzwq {
    UNKNOWN_MODEL_TYPE(0),
    STABLE_MODEL(1),
    LATEST_MODEL(2);

    private static final com.google.android.gms.internal.mlkit_vision_label_custom.zzwr<com.google.android.gms.internal.mlkit_vision_label_custom.zzel> zzd;

    private final int zze;
    static {
        zzd = new com.google.android.gms.internal.mlkit_vision_label_custom.zzej();
    }


    private zzel(int i) {
        this.zze = i;
    }

    public static com.google.android.gms.internal.mlkit_vision_label_custom.zzws zza() {
        return com.google.android.gms.internal.mlkit_vision_label_custom.zzek.zza;
    }

    @Override
    public final String toString() {
        return "<" + getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " number=" + this.zze + " name=" + name() + ">";
    }
}
