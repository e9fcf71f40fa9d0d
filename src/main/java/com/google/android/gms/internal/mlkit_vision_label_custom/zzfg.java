package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzfg extends zzwo<zzfg, zzff> implements zzxx {
    static final zzfg zzg;
    private int zzb;
    private zzic zze;
    private int zzf;

    private zzfg() {
    }

    static {
        zzfg defaultInstance = new zzfg();
        zzg = defaultInstance;
        zzwo.zzw(zzfg.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzff(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzg;
                }
                return new zzfg();
            }
            Object[] objects = {"", "", "", zzfx.zzb()};
            return zzx(zzg, "", objects);
        }
        return (byte) 1;
    }
}
