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
        zzwo.zzw(zzdu.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzdr(null);
                    }
                    if (i2 != 5) {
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
