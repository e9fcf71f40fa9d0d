/*
 * Builds zzhy values: each setter first runs zzl() if the zzb flag is up, then writes through
 * zzhy's static setters into zza and returns the builder for chaining.
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhr extends zzwj<zzhy, zzhr> implements zzxx {
    zzhr(zzcm tag) {
        // Both constructors start from the default instance zzhy.zzn.
        super(zzhy.zzn);
    }

    private zzhr() {
        super(zzhy.zzn);
    }

    public final zzhr zza(zzhx value) {
        // zzl() runs before the write and the flag is cleared, so later setters skip it until zzb
        // is raised again.
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzhy.setZzg(this.zza, value);
        return this;
    }

    public final zzhr zzb(String value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        // A null string throws inside zzhy.setZzi, leaving the field and its bit unchanged.
        zzhy.setZzi(this.zza, value);
        return this;
    }

    public final zzhr zzc(zzhu value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzhy.setZzj(this.zza, value);
        return this;
    }

    public final zzhr zzd(long value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzhy.setZzk(this.zza, value);
        return this;
    }

    public final zzhr zze(boolean value) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        zzhy.setZzm(this.zza, value);
        return this;
    }
}
