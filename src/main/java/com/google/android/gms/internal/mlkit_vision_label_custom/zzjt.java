/*
 * Combines a zzgx, a zzgv and a zzjr under bitmask zzb, together with a list of zzih that starts
 * from zzA(). The zzx array names zzih.class for that list. The dispatcher also returns a new
 * zzjt, a zzjs builder or the default zzi.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjt extends zzwo<zzjt, zzjs> implements zzxx {
    static final zzjt zzi = new zzjt();
    private int zzb;
    private zzgx zze;
    private zzgv zzf;
    private zzjr zzg;
    private zzwv<zzih> zzh = zzA();

    static {
        zzwo.zzw(zzjt.class, zzi);
    }

    private zzjt() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", "", "", zzih.class};
                return zzx(zzi, "", objects);

            case 3:
                return new zzjt();

            case 4:
                return new zzjs(null);

            case 5:
                return zzi;
        }
        return null;
    }
}
