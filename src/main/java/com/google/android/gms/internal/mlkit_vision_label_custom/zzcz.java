/*
 * A zzwo-based record with an int, two booleans, zzgv and zzlq references and two zzwt lists,
 * paired with static zzwu converters from Integer to zzim and to zzip.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzcz extends zzwo<zzcz, zzcy> implements zzxx {
    /**
     * Both converters are static and shared by every instance: zzk is built from zzcw and zzm from
     * zzcx.
     */
    private static final zzwu<Integer, zzim> zzk = new zzcw();
    private static final zzwu<Integer, zzip> zzm = new zzcx();
    static final zzcz zzn = new zzcz();
    private int zzb;
    private int zze;
    private boolean zzf;
    private boolean zzg;
    private zzgv zzh;
    private zzlq zzi;
    private zzwt zzj = zzz();
    private zzwt zzl = zzz();

    static {
        zzwo.zzw(zzcz.class, zzn);
    }

    private zzcz() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // Besides zzfx.zzb(), this table carries zzim.zza() and zzip.zza(), the two types
                // that the static converters map to.
                Object[] objects = {"", "", zzfx.zzb(), "", "", "", "", "", zzim.zza(), "", zzip.zza()};
                return zzx(zzn, "", objects);
            case 3:
                return new zzcz();
            case 4:
                return new zzcy(null);
            case 5:
                return zzn;
            default:
                return null;
        }
    }

}
