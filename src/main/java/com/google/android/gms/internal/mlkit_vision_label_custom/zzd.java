/*
 * Builds a readable string for an object: a class name followed by braces that hold name=value
 * entries in the order they were added. Entries live in a singly linked chain of zzc nodes behind
 * an empty head node, with zzd tracking the tail. zza, zzb and zzc each append one entry and
 * return this for chaining, and toString walks the chain.
 */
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
        String separator = "";
        // Starts after the empty head node; an entry with a null name prints only its value, so a
        // chain (a,1),(null,2) under the name Label gives Label{a=1, 2}.
        for (zzc valueNode = this.zzc.zzc; valueNode != null; valueNode = valueNode.zzc) {
            Object value = valueNode.zzb;
            sb.append(separator);
            String name = valueNode.zza;
            if (name != null) {
                sb.append(name);
                sb.append('=');
            }
            if (value == null || !value.getClass().isArray()) {
                sb.append(value);
            } else {
                // Arrays, including primitive ones, are wrapped so deepToString prints their
                // contents: int[]{1,2} gives [[1, 2]], and dropping the outer brackets leaves [1,
                // 2].
                String deepToString = Arrays.deepToString(new Object[]{value});
                sb.append(deepToString, 1, deepToString.length() - 1);
            }
            separator = ", ";
        }
        sb.append('}');
        return sb.toString();
    }

    public final zzd zza(String name, @NullableDecl Object value) {
        zzd(name, value);
        return this;
    }

    public final zzd zzb(String name, float value) {
        // Stores the float as text, so 0.5f is recorded as 0.5 under the key confidenceThreshold.
        zzd("confidenceThreshold", String.valueOf(value));
        return this;
    }

    public final zzd zzc(String name, int value) {
        zzd("maxResultCount", String.valueOf(value));
        return this;
    }

    zzd(String className, zzb tag) {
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
        if (className != null) {
            this.zzb = className;
            return;
        }
        throw null;
    }

    private final zzd zzd(String name, @NullableDecl Object value) {
        zzc valueNode = new zzc(null);
        // The new node is linked after the old tail before the tail moves, so the chain from the
        // head node stays unbroken.
        this.zzd.zzc = valueNode;
        this.zzd = valueNode;
        valueNode.zzb = value;
        valueNode.zza = name;
        return this;
    }

}
