/*
 * Builder for zzdi. Each setter first calls zzl() and clears the inherited zzb flag if that flag
 * is set. It then writes one field of the zzdi held in zza and ORs that field's presence bit into
 * zzb.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzdf extends zzwj<zzdi, zzdf> implements zzxx {
    private zzdf() {
        super(zzdi.zzh);
    }

    public final zzdf zza(zzdh message) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdi instance = this.zza;
        if (message != null) {
            instance.zze = message;
            // Bit 1 marks zze as set, and zzb and zzc use bits 2 and 4, so setting all three
            // fields leaves the mask at 7.
            instance.zzb |= 1;
            return this;
        }
        throw null;
    }

    public final zzdf zzb(int value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdi instance = this.zza;
        instance.zzb |= 2;
        instance.zzf = value;
        return this;
    }

    public final zzdf zzc(zzfu value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzdi instance = this.zza;
        if (value != null) {
            instance.zzg = value;
            instance.zzb |= 4;
            return this;
        }
        throw null;
    }

    zzdf(zzcm tag) {
        super(zzdi.zzh);
    }
}
