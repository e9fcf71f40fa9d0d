/*
 * The stand-in site's (see Site) sunbed resources: the suppliers and their studios (reader groups) from
 * Data, the sunbed rooms (readers) with their products, and the requests of the sunbed screens:
 * supplier (the suppliers and "All studios"), supplierstudios, rooms (text; rooms with json=true is the
 * wash bays' area), scanreader and startreader for a room (the wash devices' and bays' areas answer
 * theirs first; a device that no area knows is unknown equipment), products (solapp.php text) and
 * updateevent (text, for the products listed here) for the default event. startreader starts a room and debits the account's
 * balance; a started room is busy for its minutes (Bed.minutesLeft()), and one is in use from the reset.
 * BEDS are the rooms the availability area (Availability) answers as the available beds.
 */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Sunbeds implements Site.Area {
    /** A product (session): the event it stands for, the user's and the full price, and its minutes. */
    static class Product {
        final int eventId;
        final String name;
        final int yourPrice;
        final int fullPrice;
        final int minutes;

        Product(int eventId, String name, int yourPrice, int fullPrice, int minutes) {
            this.eventId = eventId;
            this.name = name;
            this.yourPrice = yourPrice;
            this.fullPrice = fullPrice;
            this.minutes = minutes;
        }
    }

    /**
     * A sunbed room. Started without a product it costs price for minutes; timeOptions rooms have the
     * site's quantity-selection page; webPay rooms are paid by mobile web pay for each session.
     */
    static class Bed {
        final String id;
        final int readergroup;
        final String name;
        final int price;
        final int minutes;
        final List<Product> products;
        final boolean timeOptions;
        final boolean webPay;
        long startedAt;
        int runMinutes;

        Bed(String id, int readergroup, String name, int price, int minutes, List<Product> products,
                boolean timeOptions, boolean webPay) {
            this.id = id;
            this.readergroup = readergroup;
            this.name = name;
            this.price = price;
            this.minutes = minutes;
            this.products = products;
            this.timeOptions = timeOptions;
            this.webPay = webPay;
        }

        void start(int minutes) {
            startedAt = System.currentTimeMillis();
            runMinutes = minutes;
        }

        /** Whole minutes until the room is free again, 0 when it is free. */
        int minutesLeft() {
            long left = startedAt + runMinutes * 60000L - System.currentTimeMillis();
            return left <= 0 ? 0 : (int) ((left + 59999) / 60000);
        }
    }

    static final Product SHORT = new Product(6501, "10 minutes", 80, 100, 10);
    static final Product MEDIUM = new Product(6502, "15 minutes", 110, 120, 15);
    static final Product LONG = new Product(6503, "20 minutes", 150, 150, 20);
    static final Product SINGLE = new Product(6504, "12 minutes", 90, 100, 12);
    static final List<Bed> BEDS = List.of(
            new Bed("7101", 11, "Room 1", 100, 10, List.of(SHORT, MEDIUM, LONG), false, false),
            new Bed("7102", 11, "Room 2", 100, 10, List.of(), true, false),
            new Bed("7103", 11, "Room 3 & Spa", 100, 12, List.of(SINGLE), false, false),
            new Bed("7104", 11, "Room 4", 100, 12, List.of(), false, false),
            new Bed("7201", 12, "Room A", 60, 12, List.of(), false, false),
            new Bed("7202", 12, "Room B", 70, 12, List.of(), false, true),
            new Bed("7301", 21, "Sunbed 1", 50, 10, List.of(), false, false));

    /** The default event each account has chosen (updateevent). */
    static final Map<String, Integer> defaultEvents = new HashMap<>();

    @Override
    public void reset() {
        for (Bed bed : BEDS)
            bed.start(0);
        bed("7104").start(12); // in use, so the available beds show when it is free
        defaultEvents.clear();
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (path.equals("/api/solapp.php")) {
            switch (resource) {
                case "supplier":
                    return suppliers();
                case "supplierstudios":
                    return studios(number(q.get("supplier")));
                case "rooms":
                    return q.containsKey("json") ? null : rooms(number(q.get("readergroup")));
                case "products":
                    return products(q.getOrDefault("id", ""), q.get("mobile"));
                default:
                    return null;
            }
        }
        if (!path.equals("/api/mobile.php") || q.containsKey("json") && !resource.equals("scanreader"))
            return null;
        switch (resource) {
            case "scanreader":
                return scanReader(bed(q.get("id")), q.get("id"));
            case "startreader":
                return startReader(bed(q.get("device")), q.get("device"), q.get("quantity"), q.get("mobile"));
            case "updateevent":
                return updateEvent(q.get("mobile"), q.getOrDefault("event", ""));
            default:
                return null;
        }
    }

    /** The suppliers with their number of studios, and last "All studios" (0) with all of them. */
    static String suppliers() {
        StringBuilder reply = new StringBuilder("supplier~OK");
        for (Data.Supplier supplier : Data.SUPPLIERS)
            reply.append('~').append(supplier.id).append('~').append(encode(supplier.name)).append('~')
                    .append(Data.studios(supplier.id).size());
        return reply.append("~0~").append(encode("All studios")).append('~').append(Data.STUDIOS.size()).toString();
    }

    /** The studios of a supplier, or of all suppliers when supplier is 0. */
    static String studios(int supplier) {
        StringBuilder reply = new StringBuilder("supplierstudios~OK");
        for (Data.Studio studio : Data.studios(supplier))
            reply.append('~').append(studio.readergroup).append('~').append(encode(studio.name));
        return reply.toString();
    }

    /** The rooms of a reader group, or all rooms when readergroup is 0. */
    static String rooms(int readergroup) {
        StringBuilder reply = new StringBuilder("rooms~OK");
        for (Bed bed : BEDS)
            if (readergroup == 0 || bed.readergroup == readergroup)
                reply.append('~').append(bed.id).append('~').append(encode(bed.name));
        return reply.toString();
    }

    /** The products of a room, or of all rooms when id is empty; the account's default event first. */
    static String products(String id, String mobile) {
        List<Product> products = new ArrayList<>();
        for (Bed bed : BEDS)
            if (id.isEmpty() || bed.id.equals(id))
                for (Product product : bed.products)
                    if (!products.contains(product))
                        products.add(product);
        Integer chosen = mobile == null ? null : defaultEvents.get(mobile);
        StringBuilder reply = new StringBuilder("products~OK~" + (chosen == null ? 0 : chosen) + "~1");
        for (Product product : products)
            reply.append('~').append(product.eventId).append('~').append(encode(product.name)).append('~')
                    .append(product.yourPrice).append('~').append(product.fullPrice);
        return reply.toString();
    }

    static String scanReader(Bed bed, String id) {
        if (bed == null)
            return "{\"Success\":0,\"Title\":\"Unknown equipment\",\"Message\":" + json("There is no equipment with number " + id + ".") + "}";
        if (bed.minutesLeft() > 0)
            return "{\"Success\":0,\"Title\":\"Busy\",\"Message\":" + json(bed.name + " is in use for another " + bed.minutesLeft() + " minutes.") + "}";
        StringBuilder reply = new StringBuilder("{\"Success\":1,\"Name\":" + json(bed.name));
        if (bed.timeOptions)
            reply.append(",\"TimeOptions\":1");
        if (bed.products.size() == 1) {
            Product product = bed.products.get(0);
            reply.append(",\"Product\":{\"Name\":").append(json(product.name)).append(",\"YourPrice\":\"")
                    .append(product.yourPrice).append("\",\"FullPrice\":\"").append(product.fullPrice).append("\"}");
        } else if (bed.products.size() > 1) {
            List<String> products = new ArrayList<>();
            for (Product product : bed.products)
                products.add("{\"EventID\":" + product.eventId + ",\"Name\":" + json(product.name) + ",\"YourPrice\":\""
                        + product.yourPrice + "\",\"FullPrice\":\"" + product.fullPrice + "\"}");
            reply.append(",\"Products\":[").append(String.join(",", products)).append(']');
        }
        return reply.append('}').toString();
    }

    /**
     * Starts a room for the product whose full price the app sends as quantity (or for the room's
     * own price and time), paid from the account's balance; web-pay rooms and unknown accounts get
     * the ways to pay instead.
     */
    static String startReader(Bed bed, String device, String quantity, String mobile) {
        if (bed == null)
            return message("Unknown equipment", "There is no equipment with number " + device + ".");
        if (bed.minutesLeft() > 0)
            return message("Busy", bed.name + " is in use for another " + bed.minutesLeft() + " minutes.");
        int price = bed.price;
        int minutes = bed.minutes;
        if (quantity != null) {
            Product chosen = null;
            for (Product product : bed.products)
                if (String.valueOf(product.fullPrice).equals(quantity))
                    chosen = product;
            if (chosen == null)
                return message("Unknown choice", bed.name + " has no product for " + quantity + " kr.");
            price = chosen.yourPrice;
            minutes = chosen.minutes;
        }
        String webPay = "https://localhost/swish-webpay/reader/" + bed.id + "/amount/" + price;
        if (bed.webPay)
            return "{\"SwishWebPay\":" + json(webPay) + "}";
        Data.Account account = Data.account(mobile);
        if (account == null)
            return "{\"Options\":1,\"Title\":" + json("Pay for " + bed.name) + ",\"Message\":\"\","
                    + "\"DirectPayment\":" + json("https://localhost/mobile-page/direct-payment/reader/" + bed.id + "/amount/" + price)
                    + ",\"BuyBalance\":\"https://localhost/app-menu/BuyBalance/\""
                    + ",\"CreateAccount\":\"https://localhost/mobile-page/create-account\""
                    + ",\"Login\":\"https://localhost/mobile-page/login\",\"SwishWebPay\":" + json(webPay) + "}";
        if (account.balance < price)
            return message("Balance too low", "Your balance is " + amount(account.balance) + " kr, and " + bed.name
                    + " costs " + price + " kr. Please top up your balance.");
        account.balance -= price;
        bed.start(minutes);
        return message("Started", bed.name + " has started for " + minutes + " minutes. " + price
                + " kr was drawn from your balance, which is now " + amount(account.balance) + " kr.");
    }

    /** Stores the account's default event, for the products listed here. */
    static String updateEvent(String mobile, String event) {
        Product chosen = null;
        for (Bed bed : BEDS)
            for (Product product : bed.products)
                if (String.valueOf(product.eventId).equals(event))
                    chosen = product;
        if (chosen == null)
            return null;
        if (Data.account(mobile) == null)
            return "updateevent~failed";
        defaultEvents.put(mobile, chosen.eventId);
        return "updateevent~OK";
    }

    static Bed bed(String id) {
        for (Bed bed : BEDS)
            if (bed.id.equals(id))
                return bed;
        return null;
    }

    static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String message(String title, String message) {
        return "{\"Title\":" + json(title) + ",\"Message\":" + json(message) + "}";
    }

    static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
