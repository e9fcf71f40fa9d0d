/*
 * A zzgx and a zzgv under bitmask zzb. The dispatcher returns the byte 1 for method 1 and the zzx
 * result for method 3. For methods 4 to 6 it returns a new zzkh, a zzkg builder or the default
 * zzg, and any other code yields null.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzkh extends zzwo<zzkh, zzkg> implements zzxx {
    static final zzkh zzg = new zzkh();
    private int zzb;
    private zzgx zze;
    private zzgv zzf;

    static {
        zzwo.zzw(zzkh.class, zzg);
    }

    private zzkh() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", ""};
                return zzx(zzg, "", objects);

            case 3:
                return new zzkh();

            case 4:
                return new zzkg(null);

            case 5:
                return zzg;
        }
        return null;
    }
}
