/*
 * Defines zzec, a zzwo subclass carrying an int, a zzgx, a zzic, a long, a float and a zzgv, plus
 * a default instance created at class load. zzb maps method numbers 1 and 3 to 6 onto fixed
 * results.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzec extends zzwo<zzec, zzeb> implements zzxx {
    static final zzec zzj;
    private int zzb;
    private zzgx zze;
    private zzic zzf;
    private long zzg;
    private float zzh;
    private zzgv zzi;

    private zzec() {
    }

    static {
        zzec defaultInstance = new zzec();
        zzj = defaultInstance;
        // zzj is assigned before this call, so the object passed on is the one zzb returns for
        // method 6.
        zzwo.zzw(zzec.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 returns byte 1 and method 3 returns the zzx result built from a six-entry
        // array. Methods 4, 5 and 6 give a new zzec, a new zzeb and zzj; method 2 and out-of-range
        // numbers give null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzeb(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzj;
                }
                return new zzec();
            }
            Object[] objects = {"", "", "", "", "", ""};
            return zzx(zzj, "", objects);
        }
        return (byte) 1;
    }
}
