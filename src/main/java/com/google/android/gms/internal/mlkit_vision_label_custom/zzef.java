/*
 * Defines zzef, a zzwo subclass with two zzic fields, a long, an int and a zzwt filled from zzz().
 * It also keeps one shared zzed and a default instance. zzb dispatches numbered requests, and its
 * zzx table includes zzfx.zzb().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzef extends zzwo<zzef, zzee> implements zzxx {
    /**
     * Static initializers run in textual order, so this zzed exists before the static block builds
     * the default instance.
     */
    private static final zzwu<Integer, zzfx> zzh = new zzed();
    static final zzef zzj;
    private int zzb;
    private zzic zze;
    private zzic zzf;
    private long zzi;
    /**
     * Each instance, the default one included, starts this field from zzz() when it is
     * constructed.
     */
    private zzwt zzg = zzz();

    private zzef() {
    }

    static {
        zzef defaultInstance = new zzef();
        zzj = defaultInstance;
        zzwo.zzw(zzef.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // Method 1 returns byte 1 and method 3 reaches zzx. Methods 4 to 6 give a new zzee, a new
        // zzef and zzj; method 2 and other values return null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzee(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzj;
                }
                return new zzef();
            }
            Object[] objects = {"", "", "", "", zzfx.zzb(), ""};
            return zzx(zzj, "", objects);
        }
        return (byte) 1;
    }
}
