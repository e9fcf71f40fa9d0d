/*
 * The stand-in site's (see Site) availability area: the user's regular suppliers with available beds
 * (supplieravailablebeds), the beds of a studio and when each is free (availablebeds), the suppliers
 * with a direct-debit page (abmsuppliers), the suppliers' information pages (suppliersinfo), and the
 * studios near a position, nearest first (nearby). Its own data: suppliers with their studios (GPS
 * positions) and beds (free-at times), and which suppliers each account is a regular of. The lists
 * of regular suppliers are empty without a number, and an error for a number with no account.
 * Its suppliers and studios carry the ids and names of the sunbed area's (Sunbeds), which answers
 * supplierstudios.
 */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Availability implements Site.Area {
    static final double NEARBY_KM = 50;

    static class Bed {
        final String id;
        final String name;
        final long freeAt;

        Bed(String id, String name, int freeInMinutes) {
            this.id = id;
            this.name = name;
            this.freeAt = System.currentTimeMillis() + freeInMinutes * 60000L;
        }

        /** Whole minutes until the bed is free, 0 when it is free now. */
        long minutes() {
            return Math.max(0, (freeAt - System.currentTimeMillis() + 59999) / 60000);
        }
    }

    static class Studio {
        final int readergroup;
        final String name;
        final double lat;
        final double lon;
        final List<Bed> beds;

        Studio(int readergroup, String name, double lat, double lon, Bed... beds) {
            this.readergroup = readergroup;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.beds = List.of(beds);
        }
    }

    static class Supplier {
        final int id;
        final String name;
        final String abmUrl;
        final String infoUrl;
        final String webUrl;
        final List<Studio> studios;

        Supplier(int id, String name, String abmUrl, String infoUrl, String webUrl, Studio... studios) {
            this.id = id;
            this.name = name;
            this.abmUrl = abmUrl;
            this.infoUrl = infoUrl;
            this.webUrl = webUrl;
            this.studios = List.of(studios);
        }

        boolean hasBeds() {
            return studios.stream().anyMatch(s -> !s.beds.isEmpty());
        }
    }

    final List<Supplier> suppliers = new ArrayList<>();
    final Map<String, List<Integer>> regulars = new HashMap<>();

    Availability() {
        reset();
    }

    @Override
    public void reset() {
        suppliers.clear();
        suppliers.add(new Supplier(1, "Sun & Beach", "https://localhost/abm/supplier/1", "https://localhost/info/sun-and-beach", "",
                new Studio(11, "Sun & Beach City", 59.3326, 18.0649, new Bed("111", "Bed 1", 0), new Bed("112", "Bed 2 Turbo", 12)),
                new Studio(12, "Sun & Beach Harbour", 59.3150, 18.0900, new Bed("121", "Bed 1", 5))));
        suppliers.add(new Supplier(2, "Bronze Hour", "", "", "https://localhost/web/bronze-hour",
                new Studio(21, "Bronze Hour Mall", 59.8586, 17.6389, new Bed("211", "Sunbed A", 0), new Bed("212", "Sunbed B", 0))));
        suppliers.add(new Supplier(3, "Tan Corner Café", "https://localhost/abm/supplier/3", "", "",
                new Studio(31, "Tan Corner Café", 57.7089, 11.9746)));
        regulars.clear();
        regulars.put("46701234567", List.of(1, 2, 3));
        regulars.put("46707654321", List.of(3));
    }

    List<Supplier> regularSuppliers(String mobile) {
        List<Supplier> list = new ArrayList<>();
        for (Supplier supplier : suppliers)
            if (regulars.getOrDefault(mobile, List.of()).contains(supplier.id))
                list.add(supplier);
        return list;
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
                for (Supplier supplier : regularSuppliers(mobile)) {
                    if (!supplier.hasBeds())
                        continue;
                    int count = supplier.studios.size();
                    out.append('~').append(supplier.id).append('~').append(enc(supplier.name)).append('~').append(count)
                            .append('~').append(count == 1 ? supplier.studios.get(0).readergroup : 0);
                }
                return out.toString();
            case "availablebeds": {
                String readergroup = q.get("readergroup");
                List<Supplier> from = readergroup == null ? regularSuppliers(mobile) : suppliers;
                for (Supplier supplier : from)
                    for (Studio studio : supplier.studios)
                        if (readergroup == null || String.valueOf(studio.readergroup).equals(readergroup))
                            for (Bed bed : studio.beds)
                                out.append('~').append(bed.id).append('~').append(enc(bed.name)).append('~').append(bed.minutes());
                return out.toString();
            }
            case "abmsuppliers":
                for (Supplier supplier : regularSuppliers(mobile))
                    if (!supplier.abmUrl.isEmpty())
                        out.append('~').append(supplier.id).append('~').append(enc(supplier.name)).append('~').append(enc(supplier.abmUrl));
                return out.toString();
            case "suppliersinfo":
                for (Supplier supplier : regularSuppliers(mobile))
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

    String nearby(Map<String, String> q) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(q.getOrDefault("gpslat", ""));
            lon = Double.parseDouble(q.getOrDefault("gpslong", ""));
        } catch (NumberFormatException e) {
            return "{\"Title\":\"No position\",\"Message\":\"Your position could not be read.\"}";
        }
        List<Studio> near = new ArrayList<>();
        for (Supplier supplier : suppliers)
            for (Studio studio : supplier.studios)
                if (km(lat, lon, studio.lat, studio.lon) <= NEARBY_KM)
                    near.add(studio);
        if (near.isEmpty())
            return "{\"Title\":\"No places found\",\"Message\":\"There are no studios within " + (int) NEARBY_KM + " km of you.\"}";
        near.sort(Comparator.comparingDouble(s -> km(lat, lon, s.lat, s.lon)));
        List<String> facilities = new ArrayList<>();
        for (Studio studio : near)
            facilities.add(String.format(Locale.ROOT, "{\"ReadergroupName\":\"%s\",\"Distance\":\"%.1f\",\"GpsLat\":%s,\"GpsLong\":%s}",
                    studio.name.replace("\\", "\\\\").replace("\"", "\\\""), km(lat, lon, studio.lat, studio.lon), studio.lat, studio.lon));
        return "{\"Facilities\":[" + String.join(",", facilities) + "]}";
    }
}
