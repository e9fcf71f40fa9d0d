/*
 * Holds an int, two booleans, another int, a float and a zzic under bitmask zzb, and is embedded
 * by zzjm, zzjt and zzjv. Its dispatcher passes zzjq.zza() in the zzx array. Other cases give a
 * new zzjr, a zzjn builder or the default zzk.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjr extends zzwo<zzjr, zzjn> implements zzxx {
    static final zzjr zzk = new zzjr();
    private int zzb;
    private int zze;
    private boolean zzf;
    private boolean zzg;
    private int zzh;
    private float zzi;
    private zzic zzj;

    static {
        zzwo.zzw(zzjr.class, zzk);
    }

    private zzjr() {
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", zzjq.zza(), "", "", "", "", ""};
                return zzx(zzk, "", objects);

            case 3:
                return new zzjr();

            case 4:
                return new zzjn(null);

            case 5:
                return zzk;
        }
        return null;
    }
}
