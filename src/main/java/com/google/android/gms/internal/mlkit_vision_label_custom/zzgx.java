/*
 * Holds a long, an int taken from a zzfx constant, three booleans and a list of zzla values, with
 * bits of zzb marking which fields were set. The static setters each change one field and raise
 * its bit, and zzb(int, Object, Object) answers numbered requests for the shared default instance,
 * fresh instances, zzgw builders and the zzx field table.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzgx extends zzwo<zzgx, zzgw> implements zzxx {
    static final zzgx zzo = new zzgx();
    int zzb;
    long zze;
    int zzf;
    boolean zzg;
    boolean zzh;
    boolean zzi;
    private boolean zzj;
    private int zzk;
    private boolean zzm;
    private boolean zzn;
    zzwv<zzla> zzl = zzA();

    private zzgx() {
    }

    static {
        // Runs after zzo's initializer above, so the instance registered here is never null.
        zzwo.zzw(zzgx.class, zzo);
    }

    public static zzgw zza() {
        return zzo.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Requests count from one: method 4 gives ordinal 3 and a fresh zzgx, while method 2
        // (ordinal 1) and any method outside 1 to 6 return null.
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzo, "", new Object[]{"", "", "", zzfx.zzb(), "", "", "", "", "", "", zzla.class, "", ""});
        }
        if (ordinal == 3) {
            return new zzgx();
        }
        if (ordinal == 4) {
            return new zzgw(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzo;
    }

    static void setZze(zzgx message, long value) {
        message.zzb |= 1;
        message.zze = value;
    }

    static void setZzf(zzgx message, zzfx value) {
        // Only the constant's zza() number is stored; a null value throws here, before bit 2 is
        // raised.
        message.zzf = value.zza();
        message.zzb |= 2;
    }

    static void setZzg(zzgx message, boolean value) {
        message.zzb |= 4;
        message.zzg = value;
    }

    static void setZzh(zzgx message, boolean value) {
        message.zzb |= 8;
        message.zzh = value;
    }

    static void setZzi(zzgx message, boolean value) {
        message.zzb |= 0x10;
        message.zzi = value;
    }

    static void addAllZzl(zzgx message, Iterable values) {
        zzwv<zzla> list = message.zzl;
        // If zza() on the held list reports false, the field is replaced by the list zzwo.zzB
        // returns before zzvc.zzr writes values into it.
        if (!list.zza()) {
            message.zzl = zzwo.zzB(list);
        }
        zzvc.zzr(values, message.zzl);
    }
}
