package com.google.android.gms.internal.mlkit_vision_label_custom;

import java.util.Arrays;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class zzd {
    private static boolean zza;
    private final String zzb;
    private final zzc zzc;
    private zzc zzd;

    @Override 
    public final String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(this.zzb);
        sb.append('{');
        String str = "";
        for (zzc valueNode = this.zzc.zzc; valueNode != null; valueNode = valueNode.zzc) {
            Object obj = valueNode.zzb;
            sb.append(str);
            String name = valueNode.zza;
            if (name != null) {
                sb.append(name);
                sb.append('=');
            }
            if (obj == null || !obj.getClass().isArray()) {
                sb.append(obj);
            } else {
                String deepToString = Arrays.deepToString(new Object[]{obj});
                sb.append(deepToString, 1, deepToString.length() - 1);
            }
            str = ", ";
        }
        sb.append('}');
        return sb.toString();
    }

    public final zzd zza(String str, @NullableDecl Object obj) {
        zzd(str, obj);
        return this;
    }

    public final zzd zzb(String str, float f) {
        zzd("confidenceThreshold", String.valueOf(f));
        return this;
    }

    public final zzd zzc(String str, int i) {
        zzd("maxResultCount", String.valueOf(i));
        return this;
    }

    zzd(String str, zzb tag) {
        zzc valueNode = new zzc(null);
        this.zzc = valueNode;
        this.zzd = valueNode;
        if (!zza) {
            synchronized (zzd.class) {
                if (!zza) {
                    zza = true;
                }
            }
        }
        if (str != null) {
            this.zzb = str;
            return;
        }
        throw null;
    }

    private final zzd zzd(String str, @NullableDecl Object obj) {
        zzc valueNode = new zzc(null);
        this.zzd.zzc = valueNode;
        this.zzd = valueNode;
        valueNode.zzb = obj;
        valueNode.zza = str;
        return this;
    }

}
