/*
 * A zzwo-based record with an int, a boolean, and zzgv and zzkf references; it matches the layout
 * of zzcp except that the last reference is zzkf instead of zzic.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdp extends zzwo<zzdp, zzdo> implements zzxx {
    static final zzdp zzi = new zzdp();
    private int zzb;
    private int zze;
    private boolean zzf;
    private zzgv zzg;
    private zzkf zzh;

    static {
        zzwo.zzw(zzdp.class, zzi);
    }

    private zzdp() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", zzfx.zzb(), "", "", ""};
                return zzx(zzi, "", objects);
            case 3:
                // Selector 4 yields a fresh zzdp that is distinct from the shared zzi.
                return new zzdp();
            case 4:
                return new zzdo(null);
            case 5:
                return zzi;
            default:
                return null;
        }
    }

}
