/*
 * A zzwo-based record with an int, a boolean, a zzic reference and two separate lists of zzfm
 * entries; the static block registers its shared default instance with zzwo.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzct extends zzwo<zzct, zzcs> implements zzxx {
    static final zzct zzj = new zzct();
    private int zzb;
    private int zze;
    private boolean zzf;
    private zzic zzi;
    /**
     * Both lists are set from zzA() each time an instance is built, including the default instance
     * zzj.
     */
    private zzwv<zzfm> zzg = zzA();
    private zzwv<zzfm> zzh = zzA();

    static {
        zzwo.zzw(zzct.class, zzj);
    }

    private zzct() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", zzfx.zzb(), "", "", zzfm.class, "", zzfm.class, ""};
                return zzx(zzj, "", objects);
            case 3:
                return new zzct();
            case 4:
                return new zzcs(null);
            case 5:
                return zzj;
            default:
                return null;
        }
    }

}
