/*
 * Holds four booleans with presence bits in zzb; zzb(int, Object, Object) returns byte 1 for
 * ordinal 0, the zzx table for 2, a new zzib for 3, a zzia builder for 4, the default for 5, else
 * null.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzib extends zzwo<zzib, zzia> implements zzxx {
    static final zzib zzi = new zzib();
    private int zzb;
    private boolean zze;
    private boolean zzf;
    private boolean zzg;
    private boolean zzh;

    private zzib() {
    }

    static {
        zzwo.zzw(zzib.class, zzi);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzi, "", new Object[]{"", "", "", "", ""});
        }
        if (ordinal == 3) {
            return new zzib();
        }
        if (ordinal == 4) {
            return new zzia(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzi;
    }
}
