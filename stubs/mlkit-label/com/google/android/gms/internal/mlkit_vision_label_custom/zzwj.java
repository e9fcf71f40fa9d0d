// Stand-in for the unavailable ML Kit internals (protobuf-lite builder base class),
// written from its callers in src/main/java/.../mlkit_vision_label_custom.
package com.google.android.gms.internal.mlkit_vision_label_custom;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class zzwj<MessageType extends zzwo<MessageType, BuilderType>,
        BuilderType extends zzwj<MessageType, BuilderType>> {

    /** The message being built; the builders' setters write into it. */
    protected MessageType zza;
    /** True once zzs() has handed zza out; the next setter then copies it first (zzl). */
    protected boolean zzb;

    protected zzwj(MessageType defaultInstance) {
        this.zza = newInstance(defaultInstance);
        this.zzb = false;
    }

    /** Copy-on-write: replaces zza by a fresh instance holding the same field values. */
    protected final void zzl() {
        MessageType copy = newInstance(zza);
        for (Class<?> c = zza.getClass(); c != null && c != zzwo.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(zza);
                    if (value instanceof zzwo.ProtobufArrayList) {
                        value = ((zzwo.ProtobufArrayList<?>) value).copy();
                    } else if (value instanceof zzwo.IntArrayList) {
                        value = ((zzwo.IntArrayList) value).copy();
                    }
                    field.set(copy, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        zza = copy;
    }

    /** Builds: returns the message and marks this builder as built. */
    public MessageType zzs() {
        // Building here leaves the message's lists modifiable; protobuf-lite makes the built
        // message immutable.
        zzb = true;
        return zza;
    }

    @SuppressWarnings("unchecked")
    private static <M extends zzwo<M, ?>> M newInstance(M message) {
        return (M) message.zzb(zzwo.NEW_MUTABLE_INSTANCE, null, null);
    }
}
