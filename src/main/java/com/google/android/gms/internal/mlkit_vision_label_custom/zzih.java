/*
 * Holds ints and a float with presence bits in zzb, served by the usual numbered dispatch; its zzx
 * table names zzig.zza().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzih extends zzwo<zzih, zzid> implements zzxx {
    static final zzih zzi = new zzih();
    private int zzb;
    private int zze;
    private float zzf;
    private int zzg;
    private int zzh;

    private zzih() {
    }

    static {
        zzwo.zzw(zzih.class, zzi);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzi, "", new Object[]{"", "", zzig.zza(), "", "", ""});
        }
        if (ordinal == 3) {
            return new zzih();
        }
        if (ordinal == 4) {
            return new zzid(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzi;
    }
}
