/*
 * The stand-in site's in-memory data (see Site) that several areas read: the suppliers and their
 * studios (reader groups, with their positions), accounts, and the payment tickets a test has marked
 * paid. Site's /stand-in/reset brings the accounts and tickets back to this starting set.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Data {
    /** A supplier: whether balance is bought for it, and its direct-debit, information and web pages ("" for none). */
    static class Supplier {
        final int id;
        final String name;
        final boolean balanceConnection;
        final String abmUrl;
        final String infoUrl;
        final String webUrl;

        Supplier(int id, String name, boolean balanceConnection, String abmUrl, String infoUrl, String webUrl) {
            this.id = id;
            this.name = name;
            this.balanceConnection = balanceConnection;
            this.abmUrl = abmUrl;
            this.infoUrl = infoUrl;
            this.webUrl = webUrl;
        }
    }

    /** A studio (reader group) of a supplier, and its GPS position. */
    static class Studio {
        final int readergroup;
        final int supplier;
        final String name;
        final double lat;
        final double lon;

        Studio(int readergroup, int supplier, String name, double lat, double lon) {
            this.readergroup = readergroup;
            this.supplier = supplier;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static class Account {
        final String mobile;
        String name;
        String email;
        String token = "";
        double balance;

        Account(String mobile, String name, String email, double balance) {
            this.mobile = mobile;
            this.name = name;
            this.email = email;
            this.balance = balance;
        }
    }

    static final List<Supplier> SUPPLIERS = List.of(
            new Supplier(1, "Sun & Beach", true, "https://localhost/abm/supplier/1", "https://localhost/info/sun-and-beach", ""),
            new Supplier(2, "Bronze Hour", true, "", "", "https://localhost/web/bronze-hour"),
            new Supplier(3, "Tan Corner Café", false, "https://localhost/abm/supplier/3", "", ""),
            new Supplier(4, "Opening Soon", false, "", "", ""));
    static final List<Studio> STUDIOS = List.of(
            new Studio(11, 1, "Sun & Beach City", 59.3326, 18.0649),
            new Studio(12, 1, "Sun & Beach Harbour", 59.3150, 18.0900),
            new Studio(21, 2, "Bronze Hour Mall", 59.8586, 17.6389),
            new Studio(31, 3, "Tan Corner Café", 57.7089, 11.9746));

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Set<String> paidTickets = new HashSet<>();

    static {
        reset();
    }

    static void reset() {
        accounts.clear();
        paidTickets.clear();
        add(new Account("46701234567", "Anna Berg", "anna@example.com", 250));
        add(new Account("46707654321", "Erik Lund", "erik@example.com", 40));
    }

    static void add(Account account) {
        accounts.put(account.mobile, account);
    }

    /** The account of a mobile number, or null. */
    static Account account(String mobile) {
        return mobile == null ? null : accounts.get(mobile);
    }

    static Account accountByToken(String token) {
        for (Account account : accounts.values())
            if (token != null && token.length() > 0 && token.equals(account.token))
                return account;
        return null;
    }

    static Supplier supplier(int id) {
        for (Supplier supplier : SUPPLIERS)
            if (supplier.id == id)
                return supplier;
        return null;
    }

    /** The studios of a supplier, or all studios when supplier is 0. */
    static List<Studio> studios(int supplier) {
        List<Studio> studios = new ArrayList<>();
        for (Studio studio : STUDIOS)
            if (supplier == 0 || studio.supplier == supplier)
                studios.add(studio);
        return studios;
    }

    static Studio studio(int readergroup) {
        for (Studio studio : STUDIOS)
            if (studio.readergroup == readergroup)
                return studio;
        return null;
    }
}
