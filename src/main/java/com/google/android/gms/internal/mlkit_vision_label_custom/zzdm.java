/*
 * A zzwo-based record wrapping one zzdl with an int and a zzfu, following the same wrapper layout
 * as zzdi and zzdq.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdm extends zzwo<zzdm, zzdj> implements zzxx {
    static final zzdm zzh = new zzdm();
    private int zzb;
    private zzdl zze;
    private int zzf;
    private zzfu zzg;

    static {
        zzwo.zzw(zzdm.class, zzh);
    }

    private zzdm() {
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
                return new zzdm();
            case 4:
                return new zzdj(null);
            case 5:
                // Selector 6 returns the shared zzh itself, so callers receive the same object
                // every time.
                return zzh;
            default:
                return null;
        }
    }

}
