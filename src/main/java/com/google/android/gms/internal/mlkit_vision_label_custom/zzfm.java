package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzfm extends zzwo<zzfm, zzfi> implements zzxx {
    static final zzfm zzg;
    private int zzb;
    private int zze;
    private zzwt zzf = zzz();

    private zzfm() {
    }

    static {
        zzfm defaultInstance = new zzfm();
        zzg = defaultInstance;
        zzwo.zzw(zzfm.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzfi(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzg;
                }
                return new zzfm();
            }
            Object[] objects = {"", "", zzfl.zza(), ""};
            return zzx(zzg, "", objects);
        }
        return (byte) 1;
    }
}
