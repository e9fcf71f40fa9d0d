package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzea extends zzwo<zzea, zzdz> implements zzxx {
    static final zzea zzf;
    private int zzb;
    private int zze;

    private zzea() {
    }

    static {
        zzea defaultInstance = new zzea();
        zzf = defaultInstance;
        zzwo.zzw(zzea.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzdz(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzf;
                }
                return new zzea();
            }
            Object[] objects = {"", "", zzfx.zzb()};
            return zzx(zzf, "", objects);
        }
        return (byte) 1;
    }
}
