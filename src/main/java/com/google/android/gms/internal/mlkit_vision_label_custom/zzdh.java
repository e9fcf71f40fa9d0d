/*
 * A zzwo-based record whose fields are package-visible so the zzdg builder can write them; zzb
 * holds presence bits 1, 2, 4 and 8 for zze, zzf, zzg and zzh.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdh extends zzwo<zzdh, zzdg> implements zzxx {
    static final zzdh zzi = new zzdh();
    int zzb;
    int zze;
    boolean zzf;
    zzgv zzg;
    zzjc zzh;

    static {
        zzwo.zzw(zzdh.class, zzi);
    }

    private zzdh() {
    }

    /**
     * Starts a new zzdg builder by calling zzs() on the default instance zzi.
     */
    public static zzdg zza() {
        return zzi.zzs();
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", zzfx.zzb(), "", "", ""};
                return zzx(zzi, "", objects);
            case 3:
                return new zzdh();
            case 4:
                return new zzdg(null);
            case 5:
                return zzi;
            default:
                return null;
        }
    }

}
