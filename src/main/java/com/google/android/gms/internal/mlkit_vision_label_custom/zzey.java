/*
 * Defines zzey, a zzwo subclass with an int, a zzgx, a zzem and a zzgv, plus a default instance
 * built once at class load. Its zzb maps method numbers to fixed results.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzey extends zzwo<zzey, zzex> implements zzxx {
    static final zzey zzh;
    private int zzb;
    private zzgx zze;
    private zzem zzf;
    private zzgv zzg;

    private zzey() {
    }

    static {
        zzey defaultInstance = new zzey();
        zzh = defaultInstance;
        // zzh is assigned first, so zzwo.zzw and later zzb calls share one default instance.
        zzwo.zzw(zzey.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 returns byte 1 and method 3 returns the zzx result. Methods 4, 5 and 6 give a
        // new zzey, a new zzex and zzh; method 2 and numbers outside 1 to 6 give null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzex(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzey();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
