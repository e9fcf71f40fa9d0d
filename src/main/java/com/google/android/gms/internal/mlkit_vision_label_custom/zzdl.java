/*
 * A zzwo-based record with an int, two booleans, and zzgv and zzjr references, whose shared
 * default instance zzj is registered with zzwo when the class loads.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdl extends zzwo<zzdl, zzdk> implements zzxx {
    static final zzdl zzj = new zzdl();
    private int zzb;
    private int zze;
    private boolean zzf;
    private boolean zzg;
    private zzgv zzh;
    private zzjr zzi;

    static {
        zzwo.zzw(zzdl.class, zzj);
    }

    private zzdl() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // The objects table goes to zzx together with zzj only when selector 3 is
                // requested; selectors 1, 4, 5 and 6 return without it.
                Object[] objects = {"", "", zzfx.zzb(), "", "", "", ""};
                return zzx(zzj, "", objects);
            case 3:
                return new zzdl();
            case 4:
                return new zzdk(null);
            case 5:
                return zzj;
            default:
                return null;
        }
    }

}
