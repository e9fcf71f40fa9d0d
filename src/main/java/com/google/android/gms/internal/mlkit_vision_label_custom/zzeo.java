package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzeo extends zzwo<zzeo, zzen> implements zzxx {
    static final zzeo zzh;
    private int zzb;
    private zzgx zze;
    private zzem zzf;
    private zzgv zzg;

    private zzeo() {
    }

    static {
        zzeo defaultInstance = new zzeo();
        zzh = defaultInstance;
        zzwo.zzw(zzeo.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzen(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzeo();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
