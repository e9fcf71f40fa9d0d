/*
 * Message holding a float and a String, plus a private bitmask zzb. The fields are private and
 * only the dispatcher creates objects: case 3 builds a new zzjf, case 4 a zzje builder, and case 5
 * returns the default zzg. zzjh holds one zzjf and zzjj holds a list of them.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjf extends zzwo<zzjf, zzje> implements zzxx {
    static final zzjf zzg = new zzjf();
    private int zzb;
    private float zze;
    private String zzf = "";

    static {
        zzwo.zzw(zzjf.class, zzg);
    }

    private zzjf() {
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
                return new zzjf();

            case 4:
                return new zzje(null);

            case 5:
                return zzg;
        }
        return null;
    }
}
