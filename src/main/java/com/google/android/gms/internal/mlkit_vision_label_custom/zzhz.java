/*
 * Builder for zzic whose single setter stores the zzhy value produced by another builder's zzs().
 */
package com.google.android.gms.internal.mlkit_vision_label_custom;

public final class zzhz extends zzwj<zzic, zzhz> implements zzxx {
    zzhz(zzcm tag) {
        super(zzic.zzi);
    }

    private zzhz() {
        super(zzic.zzi);
    }

    public final zzhz zza(zzhr builder) {
        if (this.zzb) {
            zzl();
            this.zzb = false;
        }
        // A null result from zzs() throws in setZze before bit 1 is set.
        zzic.setZze(this.zza, builder.zzs());
        return this;
    }
}
