/*
 * Builder for zzdh with four setters. Each one calls zzl() when the inherited zzb flag is set and
 * clears that flag. It then writes one field of the zzdh in zza and sets that field's bit in
 * zzdh.zzb.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdg extends zzwj<zzdh, zzdg> implements zzxx {
    private zzdg() {
        super(zzdh.zzi);
    }

    public final zzdg zza(zzfx code) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdh instance = this.zza;
        if (code != null) {
            // Stores the int from code.zza() rather than the zzfx object itself, with bit 1
            // recording that zze was set.
            instance.zze = code.zza();
            instance.zzb |= 1;
            return this;
        }
        // A null argument throws NullPointerException before anything is written, so neither the
        // field nor its bit changes.
        throw null;
    }

    public final zzdg zzb(boolean value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdh instance = this.zza;
        instance.zzb |= 2;
        instance.zzf = value;
        return this;
    }

    public final zzdg zzc(zzgv value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdh instance = this.zza;
        if (value != null) {
            instance.zzg = value;
            instance.zzb |= 4;
            return this;
        }
        throw null;
    }

    public final zzdg zzd(zzjc value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdh instance = this.zza;
        if (value != null) {
            instance.zzh = value;
            instance.zzb |= 8;
            return this;
        }
        throw null;
    }

    zzdg(zzcm tag) {
        super(zzdh.zzi);
    }
}
