/*
 * Groups a zzgx, a zzhg, a zzjh and a zzjj under one bitmask zzb, so it reaches zzjf both through
 * zzjh and through zzjj. Its builder type is zzjd, created by case 4 of the dispatcher, and case 5
 * returns the shared default zzi.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjk extends zzwo<zzjk, zzjd> implements zzxx {
    static final zzjk zzi = new zzjk();
    private int zzb;
    private zzgx zze;
    private zzhg zzf;
    private zzjh zzg;
    private zzjj zzh;

    static {
        zzwo.zzw(zzjk.class, zzi);
    }

    private zzjk() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", "", ""};
                return zzx(zzi, "", objects);

            case 3:
                return new zzjk();

            case 4:
                return new zzjd(null);

            case 5:
                return zzi;
        }
        return null;
    }
}
