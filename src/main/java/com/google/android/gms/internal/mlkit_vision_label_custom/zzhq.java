/*
 * Groups a nested zzic, longs, ints and a zzwt list with presence bits in zzb, and serves the
 * default instance, fresh instances, zzhm builders and a zzx table naming zzfx.zzb() and
 * zzhp.zza().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhq extends zzwo<zzhq, zzhm> implements zzxx {
    static final zzhq zzl = new zzhq();
    private int zzb;
    private zzic zze;
    private long zzf;
    private int zzg;
    private long zzh;
    private int zzi;
    private long zzj;
    /**
     * Each instance starts with its own list from zzz(), set when the object is created.
     */
    private zzwt zzk = zzz();

    private zzhq() {
    }

    static {
        zzwo.zzw(zzhq.class, zzl);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzl, "", new Object[]{"", "", "", "", zzfx.zzb(), "", "", zzhp.zza(), "", ""});
        }
        if (ordinal == 3) {
            return new zzhq();
        }
        if (ordinal == 4) {
            return new zzhm(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzl;
    }
}
