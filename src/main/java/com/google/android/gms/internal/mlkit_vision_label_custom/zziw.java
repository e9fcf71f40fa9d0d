/*
 * Builder for zzix: each setter runs zzl() first while its zzb flag is up, then writes through
 * zzix's static setters and returns this for chaining.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zziw extends zzwj<zzix, zziw> implements zzxx {
    zziw(zzcm tag) {
        super(zzix.zzj);
    }

    private zziw() {
        super(zzix.zzj);
    }

    public final zziw zza(zzgw builder) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        // Stores whatever the given zzgw builder's zzs() returns at this moment.
        zzix.setZze(this.zza, builder.zzs());
        return this;
    }

    public final zziw zzb(zzjc value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzix.setZzf(this.zza, value);
        return this;
    }

    public final zziw zzc(zzgv value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzix.setZzg(this.zza, value);
        return this;
    }

    public final zziw zzd(int value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzix.setZzh(this.zza, value);
        return this;
    }

    public final zziw zze(float value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzix.setZzi(this.zza, value);
        return this;
    }
}
