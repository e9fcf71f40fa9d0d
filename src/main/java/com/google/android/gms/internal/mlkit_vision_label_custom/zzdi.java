/*
 * A zzwo-based record holding one zzdh, an int and a zzfu, with package-visible fields filled in
 * by the zzdf builder, which sets bits 1, 2 and 4 of zzb.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdi extends zzwo<zzdi, zzdf> implements zzxx {
    static final zzdi zzh = new zzdi();
    int zzb;
    zzdh zze;
    int zzf;
    zzfu zzg;

    static {
        zzwo.zzw(zzdi.class, zzh);
    }

    private zzdi() {
    }

    /**
     * Entry point for building: returns a zzdf obtained from zzs() on the default instance zzh.
     */
    public static zzdf zza() {
        return zzh.zzs();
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
                return new zzdi();
            case 4:
                return new zzdf(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
