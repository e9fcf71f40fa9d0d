package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdx extends zzwo<zzdx, zzdw> implements zzxx {
    static final zzdx zzi;
    private int zzb;
    private int zze;
    private boolean zzf;
    private boolean zzg;
    private zzgv zzh;

    private zzdx() {
    }

    static {
        zzdx defaultInstance = new zzdx();
        zzi = defaultInstance;
        zzwo.zzw(zzdx.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {
                        return new zzdw(null);
                    }
                    if (i2 != 5) {
                        return null;
                    }
                    return zzi;
                }
                return new zzdx();
            }
            Object[] objects = {"", "", zzfx.zzb(), "", "", ""};
            return zzx(zzi, "", objects);
        }
        return (byte) 1;
    }
}
