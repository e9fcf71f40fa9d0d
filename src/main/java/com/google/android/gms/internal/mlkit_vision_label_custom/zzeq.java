/*
 * Defines zzeq, a zzwo subclass with an int, a zzgx, a zzem and a zzgv, and a default instance
 * built once at class load. Its zzb dispatch returns that default, fresh objects or a zzx table.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzeq extends zzwo<zzeq, zzep> implements zzxx {
    static final zzeq zzh;
    private int zzb;
    private zzgx zze;
    private zzem zzf;
    private zzgv zzg;

    private zzeq() {
    }

    static {
        zzeq defaultInstance = new zzeq();
        zzh = defaultInstance;
        // zzh is written before this call, so method 6 of zzb returns the same instance passed
        // here.
        zzwo.zzw(zzeq.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 maps to 0 and returns byte 1, and method 3 maps to 2 and calls zzx. Methods 4
        // to 6 give a new zzeq, a new zzep and zzh; method 2 and other values give null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzep(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzeq();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
