/*
 * Keeps a list of zzjf messages that starts from zzA() and has no bitmask field. The array passed
 * to zzx names zzjf.class, the list's element type. Other cases give a new zzjj, a zzji builder or
 * the default zze.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjj extends zzwo<zzjj, zzji> implements zzxx {
    static final zzjj zze = new zzjj();
    private zzwv<zzjf> zzb = zzA();

    static {
        zzwo.zzw(zzjj.class, zze);
    }

    private zzjj() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", zzjf.class};
                return zzx(zze, "", objects);

            case 3:
                return new zzjj();

            case 4:
                return new zzji(null);

            case 5:
                return zze;
        }
        return null;
    }
}
