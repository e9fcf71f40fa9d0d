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
        zzwo.zzw(zzem.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzei(null);
                    }
                    if (i2 != 5) {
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
