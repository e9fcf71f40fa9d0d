/*
 * Follows zzja's layout, with a zzjr where zzja has a zzjc and a single int zzf where zzja has a
 * code list, then two longs and a zzla list. Its zzx array has the same shape as zzja's, with
 * zzfx.zzb() fourth and zzla.class last.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjv extends zzwo<zzjv, zzju> implements zzxx {
    static final zzjv zzj = new zzjv();
    private int zzb;
    private zzjr zze;
    private int zzf;
    private long zzg;
    private long zzh;
    private zzwv<zzla> zzi = zzA();

    static {
        zzwo.zzw(zzjv.class, zzj);
    }

    private zzjv() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", zzfx.zzb(), "", "", "", zzla.class};
                return zzx(zzj, "", objects);

            case 3:
                return new zzjv();

            case 4:
                return new zzju(null);

            case 5:
                return zzj;
        }
        return null;
    }
}
