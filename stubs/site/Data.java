/*
 * The stand-in site's in-memory data (see Site): accounts, and the payment tickets a test has marked
 * paid. Site's /stand-in/reset brings it back to this starting set.
 */
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class Data {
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
}
