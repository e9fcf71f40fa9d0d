/*
 * A zzwo-based record wrapping one zzdd with an int and a zzfu, in the same wrapper shape as zzdi,
 * which exposes a builder for that layout.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzde extends zzwo<zzde, zzdb> implements zzxx {
    static final zzde zzh = new zzde();
    private int zzb;
    private zzdd zze;
    private int zzf;
    private zzfu zzg;

    static {
        // Runs once when the class loads and registers the shared zzh with zzwo.
        zzwo.zzw(zzde.class, zzh);
    }

    private zzde() {
    }

    @Override 
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);
            case 3:
                return new zzde();
            case 4:
                return new zzdb(null);
            case 5:
                return zzh;
            default:
                return null;
        }
    }

}
