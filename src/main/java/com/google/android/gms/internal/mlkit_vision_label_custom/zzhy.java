/*
 * Holds four strings, two ints taken from zzhx and zzhu constants, a long and two booleans;
 * presence bits in zzb range over 4, 0x10, 0x20, 0x40 and 0x100 in the setters shown, and the
 * dispatch serves defaults, instances, zzhr builders and the zzx table.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhy extends zzwo<zzhy, zzhr> implements zzxx {
    static final zzhy zzn = new zzhy();
    int zzb;
    int zzg;
    int zzj;
    long zzk;
    private boolean zzl;
    boolean zzm;
    private String zze = "";
    private String zzf = "";
    private String zzh = "";
    String zzi = "";

    private zzhy() {
    }

    static {
        // Runs after zzn is assigned, since static initializers run in textual order.
        zzwo.zzw(zzhy.class, zzn);
    }

    public static zzhr zza() {
        return zzn.zzs();
    }

    @Override
    protected final Object zzb(int method, Object arg1, Object arg2) {
        int ordinal = method - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return zzx(zzn, "", new Object[]{"", "", "", "", zzhx.zzb(), "", "", "", zzhu.zzb(), "", "", ""});
        }
        if (ordinal == 3) {
            return new zzhy();
        }
        if (ordinal == 4) {
            return new zzhr(null);
        }
        if (ordinal != 5) {
            return null;
        }
        return zzn;
    }

    static void setZzg(zzhy message, zzhx value) {
        // Stores the constant's number; the bit is raised only once zza() returns.
        message.zzg = value.zza();
        message.zzb |= 4;
    }

    static void setZzi(zzhy message, String value) {
        // Throws NullPointerException on null before the mask or field is touched.
        value.getClass();
        message.zzb |= 0x10;
        message.zzi = value;
    }

    static void setZzj(zzhy message, zzhu value) {
        message.zzj = value.zza();
        message.zzb |= 0x20;
    }

    static void setZzk(zzhy message, long value) {
        // OR-ing the same bit again is harmless, so repeated calls just overwrite zzk.
        message.zzb |= 0x40;
        message.zzk = value;
    }

    static void setZzm(zzhy message, boolean value) {
        message.zzb |= 0x100;
        message.zzm = value;
    }
}
