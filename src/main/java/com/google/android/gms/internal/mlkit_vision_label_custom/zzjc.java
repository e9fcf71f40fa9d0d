/*
 * Message with an int, a float and a zzic, tracked by bits 1, 2 and 4 of zzb. zzjb fills it, and
 * zzix and zzja embed it. Its dispatcher hands out the shared default zzh, new instances or a zzjb
 * builder, and returns null for codes with no case.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjc extends zzwo<zzjc, zzjb> implements zzxx {
    static final zzjc zzh = new zzjc();
    int zzb;
    int zze;
    float zzf;
    zzic zzg;

    static {
        // Runs after zzh is assigned on the line above, so zzw receives the live default rather
        // than null.
        zzwo.zzw(zzjc.class, zzh);
    }

    private zzjc() {
    }

    public static zzjb zza() {
        return zzh.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        switch (method - 1) {
            case 0:
                return Byte.valueOf((byte) 1);

            case 2:
                Object[] objects = {"", "", "", ""};
                return zzx(zzh, "", objects);

            case 3:
                return new zzjc();

            case 4:
                return new zzjb(null);

            case 5:
                return zzh;
        }
        return null;
    }

    static void setZze(zzjc message, int value) {
        message.zzb |= 1;
        message.zze = value;
    }

    static void setZzf(zzjc message, float value) {
        message.zzb |= 2;
        message.zzf = value;
    }

    static void setZzg(zzjc message, zzic value) {
        value.getClass();
        message.zzg = value;
        message.zzb |= 4;
    }
}
