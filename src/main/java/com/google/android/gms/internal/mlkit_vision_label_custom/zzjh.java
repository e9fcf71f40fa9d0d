/*
 * Wraps a single zzjf with a private bitmask zzb, in the same dispatcher shape as its siblings.
 * Case 0 returns 1 as a byte, and case 2 passes the default zzf and a two-element array to zzx.
 * Cases 3 to 5 return a new zzjh, a new zzjg builder and the default.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjh extends zzwo<zzjh, zzjg> implements zzxx {
    static final zzjh zzf = new zzjh();
    private int zzb;
    private zzjf zze;

    static {
        zzwo.zzw(zzjh.class, zzf);
    }

    private zzjh() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", ""};
                return zzx(zzf, "", objects);

            case 3:
                return new zzjh();

            case 4:
                return new zzjg(null);

            case 5:
                return zzf;
        }
        return null;
    }
}
