/*
 * A zzwo-based record holding an int, a boolean, and zzgv and zzic references, with one shared
 * default instance that is registered with zzwo when the class loads.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzcp extends zzwo<zzcp, zzco> implements zzxx {
    static final zzcp zzi = new zzcp();
    private int zzb;
    private int zze;
    private boolean zzf;
    private zzgv zzg;
    private zzic zzh;

    static {
        zzwo.zzw(zzcp.class, zzi);
    }

    private zzcp() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // The selector is shifted down by one, so selector 4 reaches case 3 and yields a fresh
        // empty instance, while selector 2 and any unlisted value yield null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", zzfx.zzb(), "", "", ""};
                return zzx(zzi, "", objects);
            case 3:
                return new zzcp();
            case 4:
                return new zzco(null);
            case 5:
                return zzi;
            default:
                return null;
        }
    }

}
