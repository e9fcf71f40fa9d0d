/*
 * Builder for zzja: each method edits the inherited message zza through one zzja static helper and
 * returns this for chaining. When the inherited flag zzb is set, zzl() runs first and the flag is
 * cleared, so later calls skip zzl until the flag is set again.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zziz extends zzwj<zzja, zziz> implements zzxx {

    public final zziz zza(zzjc value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.setZze(zza, value);
        return this;
    }

    public final zziz zzb(zzfx code) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.addZzf(zza, code);
        return this;
    }

    public final zziz zzc(long value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.setZzh(zza, value);
        return this;
    }

    public final zziz zzd(long value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.setZzi(zza, value);
        return this;
    }

    public final zziz zze(Iterable<? extends zzla> iterable) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.addAllZzj(zza, iterable);
        return this;
    }

    private zziz() {
        super(zzja.zzk);
    }

    /* synthetic */ zziz(zzcm marker) {
        // zzja's dispatcher reaches this constructor as new zziz(null). The marker is ignored, and
        // like the private constructor it starts from the default zzja.zzk.
        super(zzja.zzk);
    }

}
