/*
 * A zzwo-based record that wraps one zzcp together with an int and a zzfu, following the same
 * default-instance pattern as the type it wraps.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzcq extends zzwo<zzcq, zzcn> implements zzxx {
    static final zzcq zzh = new zzcq();
    private int zzb;
    private zzcp zze;
    private int zzf;
    private zzfu zzg;

    static {
        // Registers the default instance with zzwo when the class loads, before any code can
        // request it through case 5 of zzb.
        zzwo.zzw(zzcq.class, zzh);
    }

    private zzcq() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzcq();
            case 4:
                return new zzcn(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
