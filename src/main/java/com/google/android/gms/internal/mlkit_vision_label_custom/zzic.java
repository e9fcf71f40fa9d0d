package com.google.android.gms.internal.mlkit_vision_label_custom;

/**
 * Holds a zzhy, two zzib values and a boolean with a presence mask in zzb; only zze has a setter
 * here, fed by zzhz.
 */
public final class zzic extends zzwo<zzic, zzhz> implements zzxx {
    static final zzic zzi = new zzic();
    int zzb;
    zzhy zze;
    private zzib zzf;
    private zzib zzg;
    private boolean zzh;

    private zzic() {
    }

    static {
        zzwo.zzw(zzic.class, zzi);
    }

    public static zzhz zza() {
        return zzi.zzs();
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
            return new zzic();
        }
        if (ordinal == 4) {
            return new zzhz(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzi;
    }

    static void setZze(zzic message, zzhy value) {
        // Rejects null by throwing, so zze holds a non-null value whenever bit 1 is set.
        value.getClass();
        message.zze = value;
        message.zzb |= 1;
    }
}
