/*
 * Defines zzfm, a zzwo subclass with two int fields and a zzwt started from zzz(), plus a default
 * instance built at class load. zzb dispatches numbered requests, and its zzx table includes
 * zzfl.zza().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzfm extends zzwo<zzfm, zzfi> implements zzxx {
    static final zzfm zzg;
    private int zzb;
    private int zze;
    /**
     * Every zzfm, the default one included, gets this field from zzz() during construction.
     */
    private zzwt zzf = zzz();

    private zzfm() {
    }

    static {
        zzfm defaultInstance = new zzfm();
        zzg = defaultInstance;
        zzwo.zzw(zzfm.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 becomes 0 and returns byte 1, and method 3 becomes 2 and reaches zzx. Methods 4
        // to 6 give a new zzfi, a new zzfm and zzg; method 2 and other values give null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzfi(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzg;
                }
                return new zzfm();
            }
            Object[] objects = {"", "", zzfl.zza(), ""};
            return zzx(zzg, "", objects);
        }
        return (byte) 1;
    }
}
