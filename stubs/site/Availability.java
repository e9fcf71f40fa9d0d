/*
 * The stand-in site's (see Site) availability area: the user's regular suppliers with available beds
 * (supplieravailablebeds), the beds of a studio and when each is free (availablebeds), the suppliers
 * with a direct-debit page (abmsuppliers), the suppliers' information pages (suppliersinfo), and the
 * studios near a position, nearest first (nearby). It reads the suppliers and studios (GPS positions)
 * in Data, and answers the sunbed rooms of Sunbeds as the beds, each free when its started time is up;
 * its own data is which suppliers each account is a regular of. The lists of regular suppliers are
 * empty without a number, and an error for a number with no account.
 */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Availability implements Site.Area {
    static final double NEARBY_KM = 50;
    /** The suppliers each account is a regular of. */
    static final Map<String, List<Integer>> REGULARS = Map.of("46701234567", List.of(1, 2, 3), "46707654321", List.of(3));

    static List<Data.Supplier> regularSuppliers(String mobile) {
        List<Data.Supplier> list = new ArrayList<>();
        for (Data.Supplier supplier : Data.SUPPLIERS)
            if (REGULARS.getOrDefault(mobile, List.of()).contains(supplier.id))
                list.add(supplier);
        return list;
    }

    /** The supplier of a sunbed room's studio. */
    static int supplier(Sunbeds.Bed bed) {
        return Data.studio(bed.readergroup).supplier;
    }

    static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "");
        if (path.equals("/api/mobile.php") && resource.equals("nearby"))
            return nearby(q);
        if (!path.equals("/api/solapp.php"))
            return null;
        StringBuilder out = new StringBuilder(resource + "~OK");
        boolean unknown = !mobile.isEmpty() && Data.account(mobile) == null;
        if (unknown && Set.of("supplieravailablebeds", "abmsuppliers", "suppliersinfo").contains(resource))
            return resource + "~ERR1_UnknownMobile";
        switch (resource) {
            case "supplieravailablebeds":
                for (Data.Supplier supplier : regularSuppliers(mobile)) {
                    if (Sunbeds.BEDS.stream().noneMatch(bed -> supplier(bed) == supplier.id))
                        continue;
                    List<Data.Studio> studios = Data.studios(supplier.id);
                    out.append('~').append(supplier.id).append('~').append(enc(supplier.name)).append('~').append(studios.size())
                            .append('~').append(studios.size() == 1 ? studios.get(0).readergroup : 0);
                }
                return out.toString();
            case "availablebeds": {
                String readergroup = q.get("readergroup");
                for (Sunbeds.Bed bed : Sunbeds.BEDS)
                    if (readergroup == null ? REGULARS.getOrDefault(mobile, List.of()).contains(supplier(bed))
                            : String.valueOf(bed.readergroup).equals(readergroup))
                        out.append('~').append(bed.id).append('~').append(enc(bed.name)).append('~').append(bed.minutesLeft());
                return out.toString();
            }
            case "abmsuppliers":
                for (Data.Supplier supplier : regularSuppliers(mobile))
                    if (!supplier.abmUrl.isEmpty())
                        out.append('~').append(supplier.id).append('~').append(enc(supplier.name)).append('~').append(enc(supplier.abmUrl));
                return out.toString();
            case "suppliersinfo":
                for (Data.Supplier supplier : regularSuppliers(mobile))
                    out.append('~').append(supplier.id).append('~').append(enc(supplier.name)).append('~')
                            .append(enc(supplier.infoUrl)).append('~').append(enc(supplier.webUrl));
                return out.toString();
            default:
                return null;
        }
    }

    /** Kilometres between two positions (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String nearby(Map<String, String> q) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(q.getOrDefault("gpslat", ""));
            lon = Double.parseDouble(q.getOrDefault("gpslong", ""));
        } catch (NumberFormatException e) {
            return "{\"Title\":\"No position\",\"Message\":\"Your position could not be read.\"}";
        }
        List<Data.Studio> near = new ArrayList<>();
        for (Data.Studio studio : Data.STUDIOS)
            if (km(lat, lon, studio.lat, studio.lon) <= NEARBY_KM)
                near.add(studio);
        if (near.isEmpty())
            return "{\"Title\":\"No places found\",\"Message\":\"There are no studios within " + (int) NEARBY_KM + " km of you.\"}";
        near.sort(Comparator.comparingDouble(s -> km(lat, lon, s.lat, s.lon)));
        List<String> facilities = new ArrayList<>();
        for (Data.Studio studio : near)
            facilities.add(String.format(Locale.ROOT, "{\"ReadergroupName\":\"%s\",\"Distance\":\"%.1f\",\"GpsLat\":%s,\"GpsLong\":%s}",
                    studio.name.replace("\\", "\\\\").replace("\"", "\\\""), km(lat, lon, studio.lat, studio.lon), studio.lat, studio.lon));
        return "{\"Facilities\":[" + String.join(",", facilities) + "]}";
    }
}
