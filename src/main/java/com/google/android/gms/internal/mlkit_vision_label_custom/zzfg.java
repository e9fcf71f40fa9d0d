/*
 * Defines zzfg, a zzwo subclass with two int fields and a zzic, and a default instance built at
 * class load. Its zzb dispatch builds a zzx table that includes zzfx.zzb().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzfg extends zzwo<zzfg, zzff> implements zzxx {
    static final zzfg zzg;
    private int zzb;
    private zzic zze;
    private int zzf;

    private zzfg() {
    }

    static {
        zzfg defaultInstance = new zzfg();
        zzg = defaultInstance;
        // zzg is set first, so zzwo.zzw receives the same object that method 6 of zzb returns.
        zzwo.zzw(zzfg.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 returns byte 1, 3 the zzx result, 4 a new zzfg, 5 a new zzff and 6 zzg. Method
        // 2 and numbers outside 1 to 6 return null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzff(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzg;
                }
                return new zzfg();
            }
            Object[] objects = {"", "", "", zzfx.zzb()};
            return zzx(zzg, "", objects);
        }
        return (byte) 1;
    }
}
