package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zziz extends zzwj<zzja, zziz> implements zzxx {

    public final zziz zza(zzjc value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.access$2600(zza, value);
        return this;
    }

    public final zziz zzb(zzfx code) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.access$2900(zza, code);
        return this;
    }

    public final zziz zzc(long value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.access$3000(zza, value);
        return this;
    }

    public final zziz zzd(long value) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.access$3100(zza, value);
        return this;
    }

    public final zziz zze(Iterable<? extends zzla> iterable) {
        if (zzb) {
            zzl();
            zzb = false;
        }
        zzja.access$3200(zza, iterable);
        return this;
    }

    private zziz() {
        super(zzja.zzk);
    }

    /* synthetic */ zziz(zzcm marker) {
        super(zzja.zzk);
    }

}
