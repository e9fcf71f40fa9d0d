// Stand-in for the unavailable ML Kit internals (proto enums the messages refer to),
// written from their callers in src/main/java/.../mlkit_vision_label_custom.
// The callers name no constants, so none are declared; only the members they call exist.
package com.google.android.gms.internal.mlkit_vision_label_custom;

enum zzfx implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };
    private final int number;

    zzfx(int number) {
        this.number = number;
    }

    /** The constant's proto number. */
    public int zza() {
        return number;
    }

    /** The enum verifier. */
    public static zzws zzb() {
        return VERIFIER;
    }
}

enum zzhu implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };
    private final int number;

    zzhu(int number) {
        this.number = number;
    }

    /** The constant's proto number. */
    public int zza() {
        return number;
    }

    /** The enum verifier. */
    public static zzws zzb() {
        return VERIFIER;
    }
}

enum zzhx implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };
    private final int number;

    zzhx(int number) {
        this.number = number;
    }

    /** The constant's proto number. */
    public int zza() {
        return number;
    }

    /** The enum verifier. */
    public static zzws zzb() {
        return VERIFIER;
    }
}

enum zzfl implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };

    /** The enum verifier. */
    public static zzws zza() {
        return VERIFIER;
    }
}

enum zzhp implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };

    /** The enum verifier. */
    public static zzws zza() {
        return VERIFIER;
    }
}

enum zzig implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };

    /** The enum verifier. */
    public static zzws zza() {
        return VERIFIER;
    }
}

enum zzim implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };

    /** The enum verifier. */
    public static zzws zza() {
        return VERIFIER;
    }
}

enum zzip implements zzwq {
    ;

    private static final zzws VERIFIER = new zzws() { };

    /** The enum verifier. */
    public static zzws zza() {
        return VERIFIER;
    }
}
