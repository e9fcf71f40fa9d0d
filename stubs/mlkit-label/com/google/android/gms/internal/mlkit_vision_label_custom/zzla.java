// Stand-in for the unavailable ML Kit internals (messages the present classes only name
// as field or element types), written from their callers in
// src/main/java/.../mlkit_vision_label_custom. No member of them is used.
package com.google.android.gms.internal.mlkit_vision_label_custom;

final class zzla { }
final class zzfu { }
final class zzgo { }
final class zzgv { }
final class zzlq { }
final class zzmb { }
