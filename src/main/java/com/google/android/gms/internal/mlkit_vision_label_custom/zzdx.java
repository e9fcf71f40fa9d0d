/*
 * Defines zzdx, a zzwo subclass with two int fields, two booleans and a zzgv, and one default
 * instance created at class load. zzb answers numbered requests, and its zzx table is where
 * zzfx.zzb() comes in.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdx extends zzwo<zzdx, zzdw> implements zzxx {
    static final zzdx zzi;
    private int zzb;
    private int zze;
    private boolean zzf;
    private boolean zzg;
    private zzgv zzh;

    private zzdx() {
    }

    static {
        zzdx defaultInstance = new zzdx();
        zzi = defaultInstance;
        // zzi is set before this call, so the instance handed over here is the one method 6
        // returns.
        zzwo.zzw(zzdx.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Tracing it: method 1 gives 0 and returns byte 1, and method 3 gives 2 and builds the
        // table. Methods 4, 5 and 6 yield a new zzdx, a new zzdw and zzi; anything else, method 2
        // included, returns null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzdw(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzi;
                }
                return new zzdx();
            }
            Object[] objects = {"", "", zzfx.zzb(), "", "", ""};
            return zzx(zzi, "", objects);
        }
        return (byte) 1;
    }
}
