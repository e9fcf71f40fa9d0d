/*
 * A zzwo-based record with an int, a boolean and a zzgv reference, the smallest of these layouts,
 * with its default instance zzh registered when the class loads.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdt extends zzwo<zzdt, zzds> implements zzxx {
    static final zzdt zzh = new zzdt();
    private int zzb;
    private int zze;
    private boolean zzf;
    private zzgv zzg;

    static {
        zzwo.zzw(zzdt.class, zzh);
    }

    private zzdt() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // This table has five entries, one fewer than in zzcp, zzdh and zzdp, whose
                // layouts each add one more reference field.
                Object[] objects = {"", "", zzfx.zzb(), "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzdt();
            case 4:
                return new zzds(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
