package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzfe extends zzwo<zzfe, zzfd> implements zzxx {
    static final zzfe zzh;
    private int zzb;
    private zzgx zze;
    private zzem zzf;
    private zzgv zzg;

    private zzfe() {
    }

    static {
        zzfe defaultInstance = new zzfe();
        zzh = defaultInstance;
        zzwo.zzw(zzfe.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzfd(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzfe();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
