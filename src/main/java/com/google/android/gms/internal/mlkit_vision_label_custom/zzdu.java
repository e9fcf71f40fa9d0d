/*
 * Defines zzdu, a zzwo subclass with two int fields, a zzdt and a zzfu, plus one default instance
 * built when the class loads. zzb maps a numbered request to that default instance, a new zzdu, a
 * new zzdr or a zzx call.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdu extends zzwo<zzdu, zzdr> implements zzxx {
    static final zzdu zzh;
    private int zzb;
    private zzdt zze;
    private int zzf;
    private zzfu zzg;

    private zzdu() {
    }

    static {
        zzdu defaultInstance = new zzdu();
        zzh = defaultInstance;
        // zzh is assigned before this call, so zzwo.zzw receives the same object that zzb later
        // returns for method 6.
        zzwo.zzw(zzdu.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 becomes 0 and returns byte 1; method 3 reaches zzx, 4 a new zzdu, 5 a new zzdr
        // and 6 zzh, while method 2 and any number outside 1 to 6 end at null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzdr(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzdu();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
