/*
 * The stand-in site's (see Site) start resources: startinformation (colours, start page heading, side
 * menu, unread messages and the number of a known app token), simplelogging and updateapptoken.
 */
import java.util.Map;

/**
 * Answers only on /api/mobile.php and gives null for any other path or resource, so Site asks the
 * next area; updateapptoken stores a token on the account of a mobile number, and startinformation
 * then finds that account by the apptoken it is given.
 */
class Core implements Site.Area {
    static final String SIDE_MENU = "["
            + item("Buy balance", "buybalance", "APP:///BuyBalance/", 1, 0) + ","
            + item("Scan QR code", "scanqr", "APP:///ScanQR/", 2, 0) + ","
            + item("Change site", "changesite", "", 3, 0) + ","
            + item("Old offers", "offers", "https://localhost/app-menu/offers", 4, 1) + "]";

    static String item(String displayName, String name, String url, int priority, int disabled) {
        return "{\"DisplayName\":\"" + displayName + "\",\"Name\":\"" + name + "\",\"Url\":\"" + url
                + "\",\"Priority\":" + priority + ",\"Disabled\":" + disabled + ",\"ImageURL\":\"\"}";
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (!path.equals("/api/mobile.php"))
            return null;
        switch (resource) {
            case "startinformation": {
                Data.Account account = Data.accountByToken(q.get("apptoken"));
                return "{\"AppButtonColor\":\"#1E88E5\",\"AppButtonBorderColor\":\"#0D47A1\",\"AppButtonClickColor\":\"#64B5F6\","
                        + "\"AppButtonDisabledColor\":\"#9E9E9E\",\"AppTextColor\":\"#FFFFFF\",\"AppOutlineTextColor\":\"#000000\","
                        + "\"AppTopBarColor\":\"#0D47A1\",\"AppSpecialButtonColor\":\"#F57C00\",\"AppSpecialButtonBorderColor\":\"#E65100\","
                        + "\"AppSpecialButtonClickColor\":\"#FFB74D\",\"StartPageHeading\":\"Sun and Wash\","
                        + "\"sideMenu\":" + SIDE_MENU + ",\"UnreadMessages\":\"" + (account != null ? "1" : "0") + "\""
                        + (account != null ? ",\"Mobile\":\"" + account.mobile + "\"" : "") + "}";
            }
            case "simplelogging":
                return "logged";
            case "updateapptoken": {
                Data.Account account = Data.account(q.get("mobile"));
                if (account == null)
                    return "updateapptoken~ERR1_UnknownMobile";
                account.token = q.getOrDefault("token", "");
                return "updateapptoken~OK";
            }
            default:
                return null;
        }
    }
}
