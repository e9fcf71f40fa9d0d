/*
 * Pairs a zzjr with an int zzf under bitmask zzb. The array given to zzx includes zzfx.zzb(), the
 * same object that zzja and zzjv pass. Otherwise the dispatcher returns a new zzjm, a zzjl builder
 * or the default zzg.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjm extends zzwo<zzjm, zzjl> implements zzxx {
    static final zzjm zzg = new zzjm();
    private int zzb;
    private zzjr zze;
    private int zzf;

    static {
        zzwo.zzw(zzjm.class, zzg);
    }

    private zzjm() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", zzfx.zzb()};
                return zzx(zzg, "", objects);

            case 3:
                return new zzjm();

            case 4:
                return new zzjl(null);

            case 5:
                return zzg;
        }
        return null;
    }
}
