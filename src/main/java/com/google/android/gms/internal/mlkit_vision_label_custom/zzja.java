/*
 * Message holding a zzjc, a list of zzfx codes, two longs and a list of zzla, with bits 1, 2 and 4
 * of zzb marking zze, zzh and zzi as set. zziz changes it only through the static helpers here.
 * The lists start as whatever zzz() and zzA() return, and each helper replaces its list with a new
 * one from zzh or zzB when zza() reports false.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzja extends zzwo<zzja, zziz> implements zzxx {
    private static final zzwu<Integer, zzfx> zzg = new zziy();
    static final zzja zzk = new zzja();
    int zzb;
    zzjc zze;
    long zzh;
    long zzi;
    zzwt zzf = zzz();
    zzwv<zzla> zzj = zzA();

    static {
        zzwo.zzw(zzja.class, zzk);
    }

    private zzja() {
    }

    public static zziz zza() {
        return zzk.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", zzfx.zzb(), "", "", "", zzla.class};
                return zzx(zzk, "", objects);

            case 3:
                return new zzja();

            case 4:
                return new zziz(null);

            case 5:
                return zzk;
        }
        return null;
    }

    static void setZze(zzja message, zzjc value) {
        value.getClass();
        message.zze = value;
        message.zzb |= 1;
    }

    /**
     * A null code throws at getClass() before the list is touched. The new list is sized at double
     * the current size, or 10 when empty, so 0 entries gives 10 and 3 entries gives 6. What is
     * stored is code.zza(), not the zzfx object itself.
     */
    static void addZzf(zzja message, zzfx code) {
        code.getClass();
        zzwt codes = message.zzf;
        if (!codes.zza()) {
            // Copy into a larger mutable list before adding
            int size = codes.size();
            message.zzf = codes.zzh(size == 0 ? 10 : size + size);
        }
        message.zzf.zzg(code.zza());
    }

    static void setZzh(zzja message, long value) {
        message.zzb |= 2;
        message.zzh = value;
    }

    static void setZzi(zzja message, long value) {
        message.zzb |= 4;
        message.zzi = value;
    }

    /**
     * When zza() is false, only the list is swapped, through zzwo.zzB. The iterable and the
     * current list then go to zzvc.zzr.
     */
    static void addAllZzj(zzja message, Iterable iterable) {
        zzwv<zzla> list = message.zzj;
        if (!list.zza()) {
            message.zzj = zzwo.zzB(list);
        }
        zzvc.zzr(iterable, message.zzj);
    }
}
