/*
 * Bundles a zzgx, a zzgv and a zzkf under bitmask zzb. Dispatcher cases 3 to 5 give a new zzjx, a
 * zzjw builder and the shared default zzh, and codes with no case return null.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjx extends zzwo<zzjx, zzjw> implements zzxx {
    static final zzjx zzh = new zzjx();
    private int zzb;
    private zzgx zze;
    private zzgv zzf;
    private zzkf zzg;

    static {
        zzwo.zzw(zzjx.class, zzh);
    }

    private zzjx() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);

            case 3:
                return new zzjx();

            case 4:
                return new zzjw(null);

            case 5:
                return zzh;
        }
        return null;
    }
}
