package com.google.android.gms.internal.mlkit_vision_label_custom;

/**
 * Builder for zziv: each setter runs zzl() once while the zzb flag is up, then writes into zza and
 * returns itself.
 */
public final class zziu extends zzwj<zziv, zziu> implements zzxx {
    zziu(zzcm tag) {
        super(zziv.zzg);
    }

    private zziu() {
        super(zziv.zzg);
    }

    public final zziu zza(zzjc value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zziv.setZze(this.zza, value);
        return this;
    }

    /**
     * Passes the constant itself; zziv stores only its zza() number.
     */
    public final zziu zzb(zzfx value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zziv.setZzf(this.zza, value);
        return this;
    }
}
