/*
 * A zzwo-based record wrapping one zzdp with an int and a zzfu, in the same wrapper layout as
 * zzcq, zzcu and zzda.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdq extends zzwo<zzdq, zzdn> implements zzxx {
    static final zzdq zzh = new zzdq();
    private int zzb;
    private zzdp zze;
    private int zzf;
    private zzfu zzg;

    static {
        zzwo.zzw(zzdq.class, zzh);
    }

    private zzdq() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // This four-entry table has the same shape as in the other wrapper records and is
                // handed to zzx together with the default instance zzh.
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzdq();
            case 4:
                return new zzdn(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
