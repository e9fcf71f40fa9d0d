package com.google.android.gms.internal.mlkit_vision_label_custom;

/**
 * Holds a zzjc and an int from a zzfx constant, marked by bits 1 and 2 of zzb; zziu builders reach
 * it only through the static setters.
 */
public final class zziv extends zzwo<zziv, zziu> implements zzxx {
    static final zziv zzg = new zziv();
    int zzb;
    zzjc zze;
    int zzf;

    private zziv() {
    }

    static {
        zzwo.zzw(zziv.class, zzg);
    }

    public static zziu zza() {
        return zzg.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzg, "", new Object[]{"", "", "", zzfx.zzb()});
        }
        if (ordinal == 3) {
            return new zziv();
        }
        if (ordinal == 4) {
            return new zziu(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzg;
    }

    static void setZze(zziv message, zzjc value) {
        // Null throws before assignment, so bit 1 never marks a null zze.
        value.getClass();
        message.zze = value;
        message.zzb |= 1;
    }

    static void setZzf(zziv message, zzfx value) {
        // For a constant whose zza() is 3, zzf becomes 3 and zzb gains bit 2.
        message.zzf = value.zza();
        message.zzb |= 2;
    }
}
