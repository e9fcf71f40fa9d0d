/*
 * Defines zzdy, a zzwo subclass holding a zzdx, a zzfu and two ints, with one default instance
 * made at class load. zzb turns a numbered request into that instance, a new zzdy, a new zzdv or a
 * zzx result.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdy extends zzwo<zzdy, zzdv> implements zzxx {
    static final zzdy zzh;
    private int zzb;
    private zzdx zze;
    private int zzf;
    private zzfu zzg;

    private zzdy() {
    }

    static {
        zzdy defaultInstance = new zzdy();
        zzh = defaultInstance;
        // The static zzh is written first, so zzwo.zzw and later zzb calls see one default object.
        zzwo.zzw(zzdy.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Zero-based switch: 0 returns byte 1, 2 calls zzx, 3 builds a zzdy, 4 a zzdv and 5
        // returns zzh. Method 2 maps to 1 and, like values outside 1 to 6, returns null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzdv(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzdy();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
