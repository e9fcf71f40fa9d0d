/*
 * Builder for zzjc that writes the inherited message zza through zzjc's static setters. Whenever
 * the inherited flag zzb is set, it calls zzl() once first and then clears the flag.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzjb extends zzwj<zzjc, zzjb> implements zzxx {

    public final zzjb zza(int value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzjc.setZze(zza, value);
        return this;
    }

    public final zzjb zzb(float value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzjc.setZzf(zza, value);
        return this;
    }

    public final zzjb zzc(zzhz builder) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        // builder.zzs() turns the zzhz into the zzic that setZzg takes. A null builder throws
        // here, and a null result would throw at getClass() in setZzg.
        zzjc.setZzg(zza, builder.zzs());
        return this;
    }

    private zzjb() {
        super(zzjc.zzh);
    }

    /* synthetic */ zzjb(zzcm marker) {
        super(zzjc.zzh);
    }

}
