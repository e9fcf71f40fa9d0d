// Stand-in for the unavailable ML Kit internals (protobuf-lite enum support: interfaces,
// enum verifiers, enum maps and list converters), written from their callers in
// src/main/java/.../mlkit_vision_label_custom. No methods are called on any of them.
package com.google.android.gms.internal.mlkit_vision_label_custom;

/** Proto enum marker. Must stay empty: the enums declare their own static zza(). */
public interface zzwq {
}

/** Enum map (number to constant) for enum E. */
interface zzwr<E> {
}

/** Enum verifier. */
interface zzws {
}

/** Converter from stored value F to enum T. */
interface zzwu<F, T> {
}

// Verifiers returned by the present enums' static zza().
final class zzek implements zzws { static final zzws zza = new zzek(); private zzek() { } }
final class zzhi implements zzws { static final zzws zza = new zzhi(); private zzhi() { } }
final class zzjp implements zzws { static final zzws zza = new zzjp(); private zzjp() { } }
final class zzka implements zzws { static final zzws zza = new zzka(); private zzka() { } }
final class zzkd implements zzws { static final zzws zza = new zzkd(); private zzkd() { } }

// Enum maps held by the present enums.
final class zzej implements zzwr<zzel> { }
final class zzhh implements zzwr<zzhj> { }
final class zzjo implements zzwr<zzjq> { }
final class zzjz implements zzwr<zzkb> { }
final class zzkc implements zzwr<zzke> { }

// Converters for repeated enum fields stored as ints.
final class zzcw implements zzwu<Integer, zzim> { }
final class zzcx implements zzwu<Integer, zzip> { }
final class zzed implements zzwu<Integer, zzfx> { }
final class zzii implements zzwu<Integer, zzim> { }
final class zzij implements zzwu<Integer, zzip> { }
final class zziy implements zzwu<Integer, zzfx> { }
