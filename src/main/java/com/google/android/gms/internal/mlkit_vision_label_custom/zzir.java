/*
 * Holds a zzgx, zzlq and zzgv plus two zzwt lists, with presence bits in zzb; the two static zzwu
 * objects are keyed by Integer and map to zzim and zzip values.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzir extends zzwo<zzir, zziq> implements zzxx {
    private static final zzwu<Integer, zzim> zzh = new zzii();
    private static final zzwu<Integer, zzip> zzj = new zzij();
    /**
     * Declared after zzh and zzj, so both are assigned before the default instance is built.
     */
    static final zzir zzl = new zzir();
    private int zzb;
    private zzgx zze;
    private zzlq zzf;
    private zzgv zzk;
    /**
     * Each new instance gets its own zzg and zzi lists from zzz().
     */
    private zzwt zzg = zzz();
    private zzwt zzi = zzz();

    private zzir() {
    }

    static {
        zzwo.zzw(zzir.class, zzl);
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzl, "", new Object[]{"", "", "", "", zzim.zza(), "", zzip.zza(), ""});
        }
        if (ordinal == 3) {
            return new zzir();
        }
        if (ordinal == 4) {
            return new zziq(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzl;
    }
}
