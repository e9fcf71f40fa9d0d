/*
 * A zzwo-based record wrapping one zzct with an int and a zzfu; it mirrors zzcq and differs only
 * in the wrapped type and its builder zzcr.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzcu extends zzwo<zzcu, zzcr> implements zzxx {
    static final zzcu zzh = new zzcu();
    private int zzb;
    private zzct zze;
    private int zzf;
    private zzfu zzg;

    static {
        zzwo.zzw(zzcu.class, zzh);
    }

    private zzcu() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Case 4 (selector 5) hands out a new zzcr builder, while case 5 (selector 6) returns the
        // shared zzh rather than a new instance.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzcu();
            case 4:
                return new zzcr(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
