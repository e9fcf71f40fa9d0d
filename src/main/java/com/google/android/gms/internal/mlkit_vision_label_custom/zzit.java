/*
 * Holds a zzgx, zzmb, zzgv and zzgo plus two ints with presence bits in zzb, using the same
 * numbered dispatch for default instance, new instance, zzis builder and zzx table.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzit extends zzwo<zzit, zzis> implements zzxx {
    static final zzit zzk = new zzit();
    private int zzb;
    private zzgx zze;
    private zzmb zzf;
    private zzgv zzg;
    private zzgo zzh;
    private int zzi;
    private int zzj;

    private zzit() {
    }

    static {
        zzwo.zzw(zzit.class, zzk);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzk, "", new Object[]{"", "", "", "", "", "", ""});
        }
        if (ordinal == 3) {
            return new zzit();
        }
        if (ordinal == 4) {
            return new zzis(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzk;
    }
}
