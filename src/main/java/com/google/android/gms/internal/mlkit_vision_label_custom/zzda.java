/*
 * A zzwo-based record wrapping one zzcz with an int and a zzfu, built the same way as zzcq and
 * zzcu around their inner records.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzda extends zzwo<zzda, zzcv> implements zzxx {
    static final zzda zzh = new zzda();
    private int zzb;
    private zzcz zze;
    private int zzf;
    private zzfu zzg;

    static {
        zzwo.zzw(zzda.class, zzh);
    }

    private zzda() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Selector 1 maps to case 0 and returns the byte 1; selector 3 maps to case 2 and returns
        // zzx applied to zzh and the objects table.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzda();
            case 4:
                return new zzcv(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
