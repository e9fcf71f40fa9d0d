// Stand-in for the unavailable ML Kit internals (protobuf-lite message base class),
// written from its callers in src/main/java/.../mlkit_vision_label_custom.
package com.google.android.gms.internal.mlkit_vision_label_custom;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class zzwo<MessageType extends zzwo<MessageType, BuilderType>,
        BuilderType extends zzwj<MessageType, BuilderType>> {

    /** zzb(i, ...) method numbers, as the subclasses' switches read them ("i - 1"). */
    static final int NEW_MUTABLE_INSTANCE = 4;
    static final int NEW_BUILDER = 5;

    private static final Map<Class<?>, zzwo<?, ?>> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    protected zzwo() {
    }

    /** Per-message dispatch: creates instances, builders, message info, the default instance. */
    protected abstract Object zzb(int method, Object arg1, Object arg2);

    /** Registers a message class's default instance. */
    static <T extends zzwo<?, ?>> void zzw(Class<T> messageClass, T defaultInstance) {
        DEFAULT_INSTANCES.put(messageClass, defaultInstance);
    }

    /** Bundles the raw message description a message hands back from zzb. */
    static Object zzx(zzwo<?, ?> defaultInstance, String info, Object[] objects) {
        return new RawMessageInfo(defaultInstance, info, objects);
    }

    /** An empty, unmodifiable int list. */
    static zzwt zzz() {
        return IntArrayList.EMPTY;
    }

    /** An empty, unmodifiable list. */
    @SuppressWarnings("unchecked")
    static <E> zzwv<E> zzA() {
        return (zzwv<E>) ProtobufArrayList.EMPTY;
    }

    /** A modifiable copy of a list, with room to grow. */
    static <E> zzwv<E> zzB(zzwv<E> list) {
        int size = list.size();
        ProtobufArrayList<E> copy = new ProtobufArrayList<>(new ArrayList<E>(size == 0 ? 10 : size + size), true);
        copy.addAll(list);
        return copy;
    }

    /** Creates a builder for this message (through zzb). */
    @SuppressWarnings("unchecked")
    final BuilderType zzs() {
        return (BuilderType) zzb(NEW_BUILDER, null, null);
    }

    private static final class RawMessageInfo {
        final zzwo<?, ?> defaultInstance;
        final String info;
        final Object[] objects;

        RawMessageInfo(zzwo<?, ?> defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }

    /** zzwv backed by a java.util list; modifiable unless it is the shared empty list. */
    static final class ProtobufArrayList<E> extends AbstractList<E> implements zzwv<E> {
        static final ProtobufArrayList<Object> EMPTY = new ProtobufArrayList<>(new ArrayList<>(0), false);

        private final List<E> elements;
        private final boolean modifiable;

        ProtobufArrayList(List<E> elements, boolean modifiable) {
            this.elements = elements;
            this.modifiable = modifiable;
        }

        @Override
        public boolean zza() {
            return modifiable;
        }

        @Override
        public E get(int index) {
            return elements.get(index);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public E set(int index, E element) {
            checkModifiable();
            return elements.set(index, element);
        }

        @Override
        public void add(int index, E element) {
            checkModifiable();
            elements.add(index, element);
            modCount++;
        }

        @Override
        public E remove(int index) {
            checkModifiable();
            modCount++;
            return elements.remove(index);
        }

        /** Copy used by zzwj.zzl so a builder never shares a list with a built message. */
        ProtobufArrayList<E> copy() {
            return modifiable ? new ProtobufArrayList<>(new ArrayList<>(elements), true) : this;
        }

        private void checkModifiable() {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /** zzwt backed by a java.util list of Integer; modifiable unless it is the shared empty list. */
    static final class IntArrayList implements zzwt {
        static final IntArrayList EMPTY = new IntArrayList(new ArrayList<>(0), false);

        private final List<Integer> elements;
        private final boolean modifiable;

        IntArrayList(List<Integer> elements, boolean modifiable) {
            this.elements = elements;
            this.modifiable = modifiable;
        }

        @Override
        public boolean zza() {
            return modifiable;
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public zzwt zzh(int capacity) {
            // A capacity below the size is raised to the size here; protobuf-lite throws
            // IllegalArgumentException instead.
            List<Integer> copy = new ArrayList<>(Math.max(capacity, elements.size()));
            copy.addAll(elements);
            return new IntArrayList(copy, true);
        }

        @Override
        public void zzg(int value) {
            if (!modifiable) {
                throw new UnsupportedOperationException();
            }
            elements.add(value);
        }

        /** Copy used by zzwj.zzl so a builder never shares a list with a built message. */
        IntArrayList copy() {
            return modifiable ? new IntArrayList(new ArrayList<>(elements), true) : this;
        }
    }
}
