/*
 * The stand-in site's (see Site) balance and payment resources on /api/mobile.php, all JSON: balance
 * (an account's balance as paragraphs), product (balance products, for a supplier or all), paymentoptions,
 * swishregister and netsregister (register a payment and answer what opens the outside Swish app or the
 * Nets terminal page), supplier (the places in Data, with or without a balance connection) and
 * checkmobilepayment (the state of a Swish ticket). A ticket stays unpaid (UncertainStatus twice, then
 * unsuccessful) unless a test's call to /stand-in/paid marked it paid; then checking it credits the account once.
 * Also the logo of the card option (/images/card-logo.bmp). After a test's /stand-in/break?resource=supplier
 * &reply=notext (see Site), supplier answers without its ShowAllSuppliersText.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the resource name before it looks up the account by mobile, so resources it does not
 * serve give null and Site can ask the next area. swishregister and netsregister each make a
 * ticket, numbered upward from 5001, and keep it in this instance's map until reset. checkPayment
 * tests the ticket against Data.paidTickets; the first check of a paid ticket adds price plus
 * bonus to the balance and marks the ticket credited. That check also records the time in
 * lastPurchase, which paymentoptions reads for its ten-minute window. balance then lists each
 * credited ticket of the account as its own paragraph.
 */
class Payments implements Site.Area {
    static class Product {
        final String eventId;
        final int supplierId;
        final String big;
        final String small;
        final int price;
        final int bonus;

        Product(String eventId, int supplierId, String big, String small, int price, int bonus) {
            this.eventId = eventId;
            this.supplierId = supplierId;
            this.big = big;
            this.small = small;
            this.price = price;
            this.bonus = bonus;
        }
    }

    static class Ticket {
        final String id;
        final String mobile;
        final Product product;
        int polls;
        boolean credited;
        double newTotal;

        Ticket(String id, String mobile, Product product) {
            this.id = id;
            this.mobile = mobile;
            this.product = product;
        }
    }

    static final List<Product> PRODUCTS = List.of(
            new Product("101", 1, "200 kr", "Balance for sunbeds and washes", 200, 0),
            new Product("102", 1, "500 kr", "You get 550 kr in balance", 500, 50),
            new Product("103", 1, "1000 kr", "You get 1150 kr in balance", 1000, 150),
            new Product("201", 2, "300 kr", "Balance at Bronze Hour", 300, 0));

    /** Minutes after a credited purchase during which paymentoptions asks whether to buy again. */
    static final long RECENT_MS = 10 * 60 * 1000;
    static final String LOGO_PATH = "/images/card-logo.bmp";

    final Map<String, Ticket> tickets = new LinkedHashMap<>();
    final Map<String, Long> lastPurchase = new HashMap<>();
    int nextTicket = 5001;

    @Override
    public void reset() {
        tickets.clear();
        lastPurchase.clear();
        nextTicket = 5001;
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (path.equals(LOGO_PATH))
            return logo();
        if (!path.equals("/api/mobile.php"))
            return null;
        switch (resource) {
            case "balance":
            case "product":
            case "paymentoptions":
            case "swishregister":
            case "netsregister":
            case "supplier":
            case "checkmobilepayment":
                break;
            default:
                return null;
        }
        Data.Account account = Data.account(q.get("mobile"));
        switch (resource) {
            case "balance":
                return balance(account);
            case "product":
                return products(q.get("supplier"));
            case "paymentoptions":
                return paymentOptions(account, q);
            case "swishregister":
                return swishRegister(account, product(q.get("productid")));
            case "netsregister":
                return netsRegister(account, product(q.get("productid")));
            case "supplier":
                return suppliers(!"notext".equals(Site.broken.get(resource)));
            default:
                return checkPayment(account, q.get("ticketorderid"));
        }
    }

    static Product product(String eventId) {
        for (Product product : PRODUCTS)
            if (product.eventId.equals(eventId))
                return product;
        return null;
    }

    String balance(Data.Account account) {
        if (account == null)
            return "{\"Paragraph1\":{\"Headline\":\"Not logged in\",\"Row1\":\"Log in to see and buy balance.\"},"
                    + "\"PurchaseBalance\":false}";
        StringBuilder json = new StringBuilder("{\"Paragraph1\":{\"Headline\":\"Your balance\",\"Row1\":")
                .append(quote(account.name)).append(",\"Row2\":").append(quote(kr(account.balance) + " kr")).append("}");
        int n = 2;
        for (Ticket ticket : tickets.values()) {
            if (ticket.credited && ticket.mobile.equals(account.mobile)) {
                json.append(",\"Paragraph").append(n++).append("\":{\"Headline\":\"Purchase ").append(ticket.id)
                        .append("\",\"Row1\":").append(quote(ticket.product.big + " at " + Data.supplier(ticket.product.supplierId).name))
                        .append(",\"Row2\":").append(quote("+" + (ticket.product.price + ticket.product.bonus) + " kr")).append("}");
            }
        }
        json.append(",\"Paragraph").append(n).append("\":{\"Headline\":\"Good to know\",")
                .append("\"Row1\":\"Balance pays for sunbeds and washes.\",")
                .append("\"Row2\":\"It never expires.\"}");
        return json.append(",\"PurchaseBalance\":true}").toString();
    }

    static String products(String supplier) {
        List<String> items = new ArrayList<>();
        for (Product product : PRODUCTS) {
            if (supplier == null || supplier.equals(String.valueOf(product.supplierId)))
                items.add("{\"EventID\":" + product.eventId + ",\"Big\":" + quote(product.big) + ",\"Small\":"
                        + quote(product.small) + ",\"Price\":" + product.price + ",\"Discount\":" + product.bonus + "}");
        }
        return "{\"Products\":[" + String.join(",", items) + "]}";
    }

    String paymentOptions(Data.Account account, Map<String, String> q) {
        String site = q.getOrDefault("site", "localhost");
        String event = q.getOrDefault("event", "");
        String card = option("Card", "https://" + site + "/mobile-page/card-payment/event/" + event,
                "https://" + site + LOGO_PATH);
        List<String> options = new ArrayList<>();
        if ("2".equals(q.get("supplier"))) {
            options.add(card);
        } else {
            options.add(option("Swish", "", ""));
            options.add(option("Nets", "", ""));
            options.add(card);
            options.add(option("Gift card", "https://" + site + "/mobile-page/gift-card/event/" + event, ""));
        }
        Long last = account == null ? null : lastPurchase.get(account.mobile);
        boolean recently = last != null && System.currentTimeMillis() - last < RECENT_MS;
        return "{\"RecentlyPurchasedBalance\":" + recently + ",\"RecentlyPurchasedBalanceMessage\":"
                + quote(recently ? "You bought balance a few minutes ago. Do you want to buy more?" : "")
                + ",\"PaymentOptions\":[" + String.join(",", options) + "]}";
    }

    static String option(String name, String url, String imageUrl) {
        return "{\"Name\":" + quote(name) + ",\"URL\":" + quote(url) + ",\"ImageURL\":" + quote(imageUrl) + "}";
    }

    String swishRegister(Data.Account account, Product product) {
        if (account == null)
            return "{\"Result\":\"ERR1_UnknownMobile\",\"Title\":\"Not logged in\",\"Message\":\"Log in before you pay.\"}";
        if (product == null)
            return "{\"Result\":\"ERR2_UnknownProduct\",\"Title\":\"Product not available\","
                    + "\"Message\":\"This product can no longer be bought. Choose another one.\"}";
        Ticket ticket = new Ticket(String.valueOf(nextTicket++), account.mobile, product);
        tickets.put(ticket.id, ticket);
        return "{\"Result\":\"OK\",\"RequestToken\":\"ST" + ticket.id + "x" + Integer.toHexString(ticket.id.hashCode())
                + "\",\"TicketOrderID\":" + ticket.id + "}";
    }

    String netsRegister(Data.Account account, Product product) {
        if (account == null)
            return "{\"error\":\"Unknown mobile\"}";
        if (product == null)
            return "{\"error\":\"Unknown product\"}";
        Ticket ticket = new Ticket(String.valueOf(nextTicket++), account.mobile, product);
        tickets.put(ticket.id, ticket);
        return "{\"url\":\"https://localhost/terminal/default.aspx\",\"merchant\":\"700123\",\"transaction\":\"N"
                + ticket.id + "\",\"language\":\"en_GB\"}";
    }

    static String suppliers(boolean showAllText) {
        List<String> items = new ArrayList<>();
        for (Data.Supplier supplier : Data.SUPPLIERS)
            items.add("{\"SupplierID\":" + supplier.id + ",\"Name\":" + quote(supplier.name) + ",\"BalanceConnection\":"
                    + (supplier.balanceConnection ? 1 : 0) + "}");
        return "{\"supplier\":[" + String.join(",", items) + "]" + (showAllText ? ",\"ShowAllSuppliersText\":\"Show all places\"" : "")
                + "}";
    }

    String checkPayment(Data.Account account, String ticketId) {
        Ticket ticket = ticketId == null ? null : tickets.get(ticketId);
        if (account == null || ticket == null || !ticket.mobile.equals(account.mobile))
            return "{\"UncertainStatus\":0,\"error\":\"No payment was found for this order.\"}";
        if (Data.paidTickets.contains(ticket.id)) {
            int amount = ticket.product.price + ticket.product.bonus;
            if (!ticket.credited) {
                account.balance += amount;
                ticket.credited = true;
                ticket.newTotal = account.balance;
                lastPurchase.put(account.mobile, System.currentTimeMillis());
            }
            return "{\"UncertainStatus\":0,\"Supplier\":" + quote(Data.supplier(ticket.product.supplierId).name)
                    + ",\"Amount\":\"" + amount + "\",\"NewTotal\":\"" + kr(ticket.newTotal) + "\"}";
        }
        if (++ticket.polls <= 2)
            return "{\"UncertainStatus\":1}";
        return "{\"UncertainStatus\":0,\"error\":\"The payment was not completed.\"}";
    }

    static String kr(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount);
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }

    /** A 4 x 2 bitmap (BMP, 24 bits) whose every byte is below 0x80, so it survives the site's text answer. */
    static String logo() {
        int width = 4, height = 2, row = width * 3, size = 54 + row * height;
        StringBuilder bmp = new StringBuilder("BM");
        le(bmp, size);
        le(bmp, 0);
        le(bmp, 54);
        le(bmp, 40);
        le(bmp, width);
        le(bmp, height);
        bmp.append((char) 1).append((char) 0).append((char) 24).append((char) 0);
        le(bmp, 0);
        le(bmp, row * height);
        le(bmp, 2835);
        le(bmp, 2835);
        le(bmp, 0);
        le(bmp, 0);
        for (int i = 0; i < width * height; i++)
            bmp.append((char) 0x70).append((char) 0x30).append((char) 0x10);
        return bmp.toString();
    }

    static void le(StringBuilder out, int value) {
        for (int i = 0; i < 4; i++)
            out.append((char) ((value >> (8 * i)) & 0xFF));
    }
}
