/*
 * Holds one int field with its presence bit in zzb; the zzx table lists zzhj.zza() beside it, and
 * the numbered dispatch also yields the default instance, fresh instances and zzhk builders.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhl extends zzwo<zzhl, zzhk> implements zzxx {
    static final zzhl zzf = new zzhl();
    private int zzb;
    private int zze;

    private zzhl() {
    }

    static {
        zzwo.zzw(zzhl.class, zzf);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            // The table is built from zzf, so it is tied to the shared default rather than to the
            // receiver.
            return zzx(zzf, "", new Object[]{"", "", zzhj.zza()});
        }
        if (ordinal == 3) {
            return new zzhl();
        }
        if (ordinal == 4) {
            return new zzhk(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzf;
    }
}
