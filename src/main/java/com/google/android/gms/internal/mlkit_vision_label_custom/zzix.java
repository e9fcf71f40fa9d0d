/*
 * Carries a zzgx, a zzjc, a zzgv, an int and a float, with zzb as a bitmask of which were set.
 * zzb(int, ...) serves the inherited dispatcher, and the static setters write the fields. Each
 * setter ORs in its own bit, so setting zzf then zzh leaves zzb at 2 | 8 = 10.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzix extends zzwo<zzix, zziw> implements zzxx {
    static final zzix zzj = new zzix();
    int zzb;
    zzgx zze;
    zzjc zzf;
    zzgv zzg;
    int zzh;
    float zzi;

    static {
        // zzj is assigned on the field line above before this block runs, since static
        // initializers run in textual order, so zzw gets a non-null default.
        zzwo.zzw(zzix.class, zzj);
    }

    private zzix() {
    }

    public static zziw zza() {
        return zzj.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Subtracting one maps method 1 to case 0. Codes with no case, such as 2 (which becomes
        // 1), 0 or 7, return null.
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", "", "", ""};
                return zzx(zzj, "", objects);

            case 3:
                return new zzix();

            case 4:
                return new zziw(null);

            case 5:
                return zzj;
        }
        return null;
    }

    static void setZze(zzix message, zzgx value) {
        // getClass() throws NullPointerException on null before any field or bit changes, so a
        // failed call leaves the message as it was.
        value.getClass();
        message.zze = value;
        message.zzb |= 1;
    }

    static void setZzf(zzix message, zzjc value) {
        value.getClass();
        message.zzf = value;
        message.zzb |= 2;
    }

    static void setZzg(zzix message, zzgv value) {
        value.getClass();
        message.zzg = value;
        message.zzb |= 4;
    }

    static void setZzh(zzix message, int value) {
        message.zzb |= 8;
        message.zzh = value;
    }

    static void setZzi(zzix message, float value) {
        message.zzb |= 16;
        message.zzi = value;
    }
}
