/*
 * The stand-in site's (see Site) account resources, which MyAccount calls:
 * account1 (JSON: name, email, and for an account with one, the extended link extendedURL and
 * extendedText) and activate (stores a new name and email; plain text "activate~OK", or
 * "activate~ERR3_CardholderExistsWithNewMobileNumber" when the email belongs to another account, or
 * "activate~ERR4_InvalidPin" when the number has no account, so it was never activated with a PIN).
 */
import java.util.Map;

class Account implements Site.Area {
    /** The accounts that have an extended link: mobile number to { url, text }. */
    static final Map<String, String[]> EXTENDED = Map.of("46701234567",
            new String[] { "https://localhost/mobile-page/membership/mobile/46701234567", "Membership and cards" });

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (!path.equals("/api/mobile.php"))
            return null;
        Data.Account account = Data.account(q.get("mobile"));
        switch (resource) {
            case "account1": {
                if (account == null)
                    return "{}";
                String[] extended = "true".equals(q.get("extended")) ? EXTENDED.get(account.mobile) : null;
                return "{\"name\":" + json(account.name) + ",\"email\":" + json(account.email)
                        + (extended != null ? ",\"extendedURL\":" + json(extended[0]) + ",\"extendedText\":" + json(extended[1]) : "")
                        + "}";
            }
            case "activate": {
                if (account == null)
                    return "activate~ERR4_InvalidPin";
                String email = q.getOrDefault("email", account.email);
                for (Data.Account other : Data.accounts.values())
                    if (other != account && other.email.equalsIgnoreCase(email))
                        return "activate~ERR3_CardholderExistsWithNewMobileNumber";
                account.name = q.getOrDefault("name", account.name);
                account.email = email;
                return "activate~OK";
            }
            default:
                return null;
        }
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
