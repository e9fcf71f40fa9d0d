package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzeh extends zzwo<zzeh, zzeg> implements zzxx {
    static final zzeh zzh;
    private int zzb;
    private zzgx zze;
    private zzem zzf;
    private zzgv zzg;

    private zzeh() {
    }

    static {
        zzeh defaultInstance = new zzeh();
        zzh = defaultInstance;
        zzwo.zzw(zzeh.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzeg(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzh;
                }
                return new zzeh();
            }
            Object[] objects = {"", "", "", ""};
            return zzx(zzh, "", objects);
        }
        return (byte) 1;
    }
}
