/*
 * A zzwo-based record with an int, a boolean, zzgv and zzgo references and two further ints; its
 * default instance zzk is registered with zzwo when the class loads.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdd extends zzwo<zzdd, zzdc> implements zzxx {
    static final zzdd zzk = new zzdd();
    private int zzb;
    private int zze;
    private boolean zzf;
    private zzgv zzg;
    private zzgo zzh;
    private int zzi;
    private int zzj;

    static {
        zzwo.zzw(zzdd.class, zzk);
    }

    private zzdd() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Only selectors 1, 3, 4, 5 and 6 produce a value; every other selector returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", zzfx.zzb(), "", "", "", "", ""};
                return zzx(zzk, "", objects);
            case 3:
                return new zzdd();
            case 4:
                return new zzdc(null);
            case 5:
                return zzk;
            default:
                return null;
        }
    }

}
