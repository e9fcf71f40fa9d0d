/*
 * Holds three float fields with a presence mask in zzb, served through the same numbered dispatch
 * as the other records here: default instance, fresh instance, zzhf builder or zzx table.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhg extends zzwo<zzhg, zzhf> implements zzxx {
    static final zzhg zzh = new zzhg();
    private int zzb;
    private float zze;
    private float zzf;
    private float zzg;

    /**
     * Private, so the only instances are the default zzh and those built for ordinal 3.
     */
    private zzhg() {
    }

    static {
        zzwo.zzw(zzhg.class, zzh);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzh, "", new Object[]{"", "", "", ""});
        }
        if (ordinal == 3) {
            return new zzhg();
        }
        if (ordinal == 4) {
            return new zzhf(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzh;
    }
}
