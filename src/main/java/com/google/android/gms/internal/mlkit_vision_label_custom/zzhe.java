/*
 * Keeps an int, a boolean and a string with presence bits in zzb, and answers operation numbers
 * through zzb(int, Object, Object): default instance, fresh instances, zzhd builders and a zzx
 * table that includes zzhu.zzb().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhe extends zzwo<zzhe, zzhd> implements zzxx {
    static final zzhe zzh = new zzhe();
    private int zzb;
    private int zze;
    private boolean zzf;
    private String zzg = "";

    private zzhe() {
    }

    static {
        zzwo.zzw(zzhe.class, zzh);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        // Ordinal 0 always answers byte 1; ordinal 1 and unlisted ordinals fall through to null.
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzh, "", new Object[]{"", "", zzhu.zzb(), "", ""});
        }
        if (ordinal == 3) {
            return new zzhe();
        }
        if (ordinal == 4) {
            return new zzhd(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzh;
    }
}
