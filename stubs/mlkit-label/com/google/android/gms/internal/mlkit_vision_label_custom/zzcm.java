// Stand-in for the unavailable ML Kit internals (builders of the present messages that the
// folder lacks, and their constructor tag), written from their callers in
// src/main/java/.../mlkit_vision_label_custom. Each is created by its message's zzb as
// "new B(null)"; zzwj supplies the building (zza, zzb, zzl, zzs).
package com.google.android.gms.internal.mlkit_vision_label_custom;

/** Constructor tag; only ever passed as null. */
final class zzcm {
    private zzcm() {
    }
}

final class zzco extends zzwj<zzcp, zzco> implements zzxx {
    zzco(zzcm tag) {
        super(zzcp.zzi);
    }
}

final class zzcn extends zzwj<zzcq, zzcn> implements zzxx {
    zzcn(zzcm tag) {
        super(zzcq.zzh);
    }
}

final class zzcs extends zzwj<zzct, zzcs> implements zzxx {
    zzcs(zzcm tag) {
        super(zzct.zzj);
    }
}

final class zzcr extends zzwj<zzcu, zzcr> implements zzxx {
    zzcr(zzcm tag) {
        super(zzcu.zzh);
    }
}

final class zzcy extends zzwj<zzcz, zzcy> implements zzxx {
    zzcy(zzcm tag) {
        super(zzcz.zzn);
    }
}

final class zzcv extends zzwj<zzda, zzcv> implements zzxx {
    zzcv(zzcm tag) {
        super(zzda.zzh);
    }
}

final class zzdc extends zzwj<zzdd, zzdc> implements zzxx {
    zzdc(zzcm tag) {
        super(zzdd.zzk);
    }
}

final class zzdb extends zzwj<zzde, zzdb> implements zzxx {
    zzdb(zzcm tag) {
        super(zzde.zzh);
    }
}

final class zzdk extends zzwj<zzdl, zzdk> implements zzxx {
    zzdk(zzcm tag) {
        super(zzdl.zzj);
    }
}

final class zzdj extends zzwj<zzdm, zzdj> implements zzxx {
    zzdj(zzcm tag) {
        super(zzdm.zzh);
    }
}

final class zzdo extends zzwj<zzdp, zzdo> implements zzxx {
    zzdo(zzcm tag) {
        super(zzdp.zzi);
    }
}

final class zzdn extends zzwj<zzdq, zzdn> implements zzxx {
    zzdn(zzcm tag) {
        super(zzdq.zzh);
    }
}

final class zzds extends zzwj<zzdt, zzds> implements zzxx {
    zzds(zzcm tag) {
        super(zzdt.zzh);
    }
}

final class zzdr extends zzwj<zzdu, zzdr> implements zzxx {
    zzdr(zzcm tag) {
        super(zzdu.zzh);
    }
}

final class zzdw extends zzwj<zzdx, zzdw> implements zzxx {
    zzdw(zzcm tag) {
        super(zzdx.zzi);
    }
}

final class zzdv extends zzwj<zzdy, zzdv> implements zzxx {
    zzdv(zzcm tag) {
        super(zzdy.zzh);
    }
}

final class zzdz extends zzwj<zzea, zzdz> implements zzxx {
    zzdz(zzcm tag) {
        super(zzea.zzf);
    }
}

final class zzeb extends zzwj<zzec, zzeb> implements zzxx {
    zzeb(zzcm tag) {
        super(zzec.zzj);
    }
}

final class zzee extends zzwj<zzef, zzee> implements zzxx {
    zzee(zzcm tag) {
        super(zzef.zzj);
    }
}

final class zzeg extends zzwj<zzeh, zzeg> implements zzxx {
    zzeg(zzcm tag) {
        super(zzeh.zzh);
    }
}

final class zzei extends zzwj<zzem, zzei> implements zzxx {
    zzei(zzcm tag) {
        super(zzem.zzg);
    }
}

final class zzen extends zzwj<zzeo, zzen> implements zzxx {
    zzen(zzcm tag) {
        super(zzeo.zzh);
    }
}

final class zzep extends zzwj<zzeq, zzep> implements zzxx {
    zzep(zzcm tag) {
        super(zzeq.zzh);
    }
}

final class zzer extends zzwj<zzes, zzer> implements zzxx {
    zzer(zzcm tag) {
        super(zzes.zzh);
    }
}

final class zzet extends zzwj<zzeu, zzet> implements zzxx {
    zzet(zzcm tag) {
        super(zzeu.zzh);
    }
}

final class zzev extends zzwj<zzew, zzev> implements zzxx {
    zzev(zzcm tag) {
        super(zzew.zzh);
    }
}

final class zzex extends zzwj<zzey, zzex> implements zzxx {
    zzex(zzcm tag) {
        super(zzey.zzh);
    }
}

final class zzez extends zzwj<zzfa, zzez> implements zzxx {
    zzez(zzcm tag) {
        super(zzfa.zzh);
    }
}

final class zzfb extends zzwj<zzfc, zzfb> implements zzxx {
    zzfb(zzcm tag) {
        super(zzfc.zzh);
    }
}

final class zzfd extends zzwj<zzfe, zzfd> implements zzxx {
    zzfd(zzcm tag) {
        super(zzfe.zzh);
    }
}

final class zzff extends zzwj<zzfg, zzff> implements zzxx {
    zzff(zzcm tag) {
        super(zzfg.zzg);
    }
}

final class zzfi extends zzwj<zzfm, zzfi> implements zzxx {
    zzfi(zzcm tag) {
        super(zzfm.zzg);
    }
}

final class zzgw extends zzwj<zzgx, zzgw> implements zzxx {
    zzgw(zzcm tag) {
        super(zzgx.zzo);
    }
}

final class zzhd extends zzwj<zzhe, zzhd> implements zzxx {
    zzhd(zzcm tag) {
        super(zzhe.zzh);
    }
}

final class zzhf extends zzwj<zzhg, zzhf> implements zzxx {
    zzhf(zzcm tag) {
        super(zzhg.zzh);
    }
}

final class zzhk extends zzwj<zzhl, zzhk> implements zzxx {
    zzhk(zzcm tag) {
        super(zzhl.zzf);
    }
}

final class zzhm extends zzwj<zzhq, zzhm> implements zzxx {
    zzhm(zzcm tag) {
        super(zzhq.zzl);
    }
}

final class zzia extends zzwj<zzib, zzia> implements zzxx {
    zzia(zzcm tag) {
        super(zzib.zzi);
    }
}

final class zzid extends zzwj<zzih, zzid> implements zzxx {
    zzid(zzcm tag) {
        super(zzih.zzi);
    }
}

final class zziq extends zzwj<zzir, zziq> implements zzxx {
    zziq(zzcm tag) {
        super(zzir.zzl);
    }
}

final class zzis extends zzwj<zzit, zzis> implements zzxx {
    zzis(zzcm tag) {
        super(zzit.zzk);
    }
}

final class zzje extends zzwj<zzjf, zzje> implements zzxx {
    zzje(zzcm tag) {
        super(zzjf.zzg);
    }
}

final class zzjg extends zzwj<zzjh, zzjg> implements zzxx {
    zzjg(zzcm tag) {
        super(zzjh.zzf);
    }
}

final class zzji extends zzwj<zzjj, zzji> implements zzxx {
    zzji(zzcm tag) {
        super(zzjj.zze);
    }
}

final class zzjd extends zzwj<zzjk, zzjd> implements zzxx {
    zzjd(zzcm tag) {
        super(zzjk.zzi);
    }
}

final class zzjl extends zzwj<zzjm, zzjl> implements zzxx {
    zzjl(zzcm tag) {
        super(zzjm.zzg);
    }
}

final class zzjn extends zzwj<zzjr, zzjn> implements zzxx {
    zzjn(zzcm tag) {
        super(zzjr.zzk);
    }
}

final class zzjs extends zzwj<zzjt, zzjs> implements zzxx {
    zzjs(zzcm tag) {
        super(zzjt.zzi);
    }
}

final class zzju extends zzwj<zzjv, zzju> implements zzxx {
    zzju(zzcm tag) {
        super(zzjv.zzj);
    }
}

final class zzjw extends zzwj<zzjx, zzjw> implements zzxx {
    zzjw(zzcm tag) {
        super(zzjx.zzh);
    }
}

final class zzjy extends zzwj<zzkf, zzjy> implements zzxx {
    zzjy(zzcm tag) {
        super(zzkf.zzh);
    }
}

final class zzkg extends zzwj<zzkh, zzkg> implements zzxx {
    zzkg(zzcm tag) {
        super(zzkh.zzg);
    }
}
