/*
 * Defines zzem, a zzwo subclass with three int fields and a default instance made at class load.
 * Its zzb dispatch builds a zzx table that includes zzel.zza(), the value zzel returns from
 * zzek.zza.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzem extends zzwo<zzem, zzei> implements zzxx {
    static final zzem zzg;
    private int zzb;
    private int zze;
    private int zzf;

    private zzem() {
    }

    static {
        zzem defaultInstance = new zzem();
        zzg = defaultInstance;
        // zzg is assigned before this call, so the object passed here is the one zzb returns for
        // method 6.
        zzwo.zzw(zzem.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 returns byte 1, method 3 the zzx result, 4 a new zzem, 5 a new zzei and 6 zzg.
        // Method 2 and numbers outside 1 to 6 return null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzei(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzg;
                }
                return new zzem();
            }
            Object[] objects = {"", "", "", zzel.zza()};
            return zzx(zzg, "", objects);
        }
        return (byte) 1;
    }
}
