/*
 * Holds three ints zze, zzf and zzg under bitmask zzb, and is embedded by zzjx. Its zzx array
 * carries zzkb.zza() once and zzke.zza() twice alongside the field entries. Other cases give a new
 * zzkf, a zzjy builder or the default zzh.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzkf extends zzwo<zzkf, zzjy> implements zzxx {
    static final zzkf zzh = new zzkf();
    private int zzb;
    private int zze;
    private int zzf;
    private int zzg;

    static {
        zzwo.zzw(zzkf.class, zzh);
    }

    private zzkf() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", zzkb.zza(), "", zzke.zza(), "", zzke.zza()};
                return zzx(zzh, "", objects);

            case 3:
                return new zzkf();

            case 4:
                return new zzjy(null);

            case 5:
                return zzh;
        }
        return null;
    }
}
