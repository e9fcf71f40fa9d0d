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
        zzwo.zzw(zzdy.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzdv(null);
                    }
                    if (i2 != 5) {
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
