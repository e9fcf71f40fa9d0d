/*
 * Defines zzea, a zzwo subclass with two int fields and a default instance built once at load. Its
 * zzb hands out that instance, new objects or a zzx table that includes zzfx.zzb().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzea extends zzwo<zzea, zzdz> implements zzxx {
    static final zzea zzf;
    private int zzb;
    private int zze;

    private zzea() {
    }

    static {
        zzea defaultInstance = new zzea();
        zzf = defaultInstance;
        // zzf already points at the default instance when zzwo.zzw is called, so both see one
        // object.
        zzwo.zzw(zzea.class, defaultInstance);
    }

    // Dispatches message operations by their one-based method number.
    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        // For example, method 3 gives ordinal 2 and reaches zzx, and method 6 gives 5 and returns
        // zzf. Method 2 and any number above 6 or below 1 return null.
        int ordinal = method - 1;
        if (ordinal != 0) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    if (ordinal == 4) {
                        return new zzdz(null);
                    }
                    if (ordinal != 5) {
                        return null;
                    }
                    return zzf;
                }
                return new zzea();
            }
            Object[] objects = {"", "", zzfx.zzb()};
            return zzx(zzf, "", objects);
        }
        return (byte) 1;
    }
}
