/*
 * The stand-in site's (see Site) wash bays and remote control: rooms with json=true (the bays of a
 * reader group, busy ones blocked, and the caller's balance), startreader for a bay (the bay is busy
 * until it is finished), finishreader and updatebaystatus (minutes and price from the start; finishing
 * debits the account in Data), getctrlremote and sendctrlremote (commands, and the controller they go
 * to for a known account).
 * Other forms of rooms and startreader (sunbed rooms, wash devices) belong to other areas: only the
 * bay ids below are answered here.
 */
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Bays implements Site.Area {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static class Bay {
        final String id;
        final String name;
        final String finishReader;
        final int readergroup;
        final double pricePerMinute;
        String startedBy;
        LocalDateTime start;
        LocalDateTime end;

        Bay(String id, String name, String finishReader, int readergroup, double pricePerMinute) {
            this.id = id;
            this.name = name;
            this.finishReader = finishReader;
            this.readergroup = readergroup;
            this.pricePerMinute = pricePerMinute;
        }

        /** Started minutes since the start; each started minute is charged. */
        long minutes(LocalDateTime now) {
            long seconds = java.time.Duration.between(start, now).getSeconds();
            return Math.max(1, (seconds + 59) / 60);
        }
    }

    /** A remote command; an out-of-order one is refused by the controller. */
    static class Command {
        final int id;
        final String name;
        final String description;
        final boolean outOfOrder;

        Command(int id, String name, String description, boolean outOfOrder) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.outOfOrder = outOfOrder;
        }
    }

    static final String CTRL = "12";
    static final String CTRL_IP = "10.0.0.12";
    static final Command[] COMMANDS = {
            new Command(1, "Open the gate", "Opens the entrance gate for one car", false),
            new Command(2, "Hall lights", "Turns on the lights in the wash hall", false),
            new Command(3, "Vacuum cleaner", "Starts the vacuum cleaner at the exit", true) };

    final Map<String, Bay> bays = new LinkedHashMap<>();

    Bays() {
        reset();
    }

    @Override
    public void reset() {
        bays.clear();
        add(new Bay("bay1", "Bay 1", "bay1stop", 1, 5));
        add(new Bay("bay2", "Bay 2", "bay2stop", 1, 5));
        add(new Bay("bay3", "Bay 3 (large)", "bay3stop", 1, 8));
        add(new Bay("bay4", "Truck bay", "bay4stop", 2, 12));
        Bay busy = bays.get("bay2");
        busy.startedBy = "46707654321";
        busy.start = LocalDateTime.now().minusMinutes(7);
    }

    void add(Bay bay) {
        bays.put(bay.id, bay);
    }

    static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (path.equals("/api/solapp.php") && resource.equals("rooms") && "true".equals(q.get("json")))
            return rooms(q);
        if (!path.equals("/api/mobile.php"))
            return null;
        switch (resource) {
            case "startreader":
                return bays.containsKey(q.get("device")) ? start(bays.get(q.get("device")), Data.account(q.get("mobile"))) : null;
            case "finishreader":
                return bays.containsKey(q.get("startreader")) ? finish(bays.get(q.get("startreader")), q) : null;
            case "updatebaystatus":
                return bays.containsKey(q.get("startreader")) ? status(bays.get(q.get("startreader")), q) : null;
            case "getctrlremote":
                return ctrlRemote(Data.account(q.get("mobile")));
            case "sendctrlremote":
                return sendCtrlRemote(q);
            default:
                return null;
        }
    }

    String rooms(Map<String, String> q) {
        int readergroup = q.containsKey("readergroup") ? Integer.parseInt(q.get("readergroup")) : 0;
        List<String> rooms = new ArrayList<>();
        for (Bay bay : bays.values())
            if (readergroup == 0 || bay.readergroup == readergroup)
                rooms.add("{\"Blocked\":" + (bay.startedBy != null ? 1 : 0) + ",\"Id\":" + quote(bay.id) + ",\"Name\":"
                        + quote(bay.name) + ",\"FinishReader\":" + quote(bay.finishReader) + "}");
        Data.Account account = Data.account(q.get("mobile"));
        return "{\"Rooms\":[" + String.join(",", rooms) + "]"
                + (account != null ? ",\"Balance\":" + quote(money(account.balance)) : "")
                + ",\"UpdateSelectBayDialog\":\"1\"}";
    }

    String start(Bay bay, Data.Account account) {
        if (account == null)
            return "{\"Success\":0,\"Title\":\"Not started\",\"Message\":\"The mobile number is not registered.\"}";
        if (bay.startedBy != null)
            return "{\"Success\":0,\"Title\":\"Not started\",\"Message\":" + quote(bay.name + " is in use.") + "}";
        if (account.balance < bay.pricePerMinute)
            return "{\"Success\":0,\"Title\":\"Not started\",\"Message\":\"Your balance is too low.\"}";
        bay.startedBy = account.mobile;
        bay.start = LocalDateTime.now();
        bay.end = null;
        return "{\"Success\":1,\"Title\":\"Started\",\"Start\":" + quote(bay.start.format(TIME)) + "}";
    }

    String finish(Bay bay, Map<String, String> q) {
        if (!bay.finishReader.equals(q.get("finishreader")))
            return "finishreader~AVL_HittadeEjIP";
        Data.Account account = Data.account(q.get("mobile"));
        if (bay.startedBy == null || account == null || !bay.startedBy.equals(account.mobile))
            return "finishreader~NoHall";
        LocalDateTime now = LocalDateTime.now();
        long minutes = bay.minutes(now);
        double price = minutes * bay.pricePerMinute;
        account.balance -= price;
        bay.startedBy = null;
        bay.end = now;
        return "{\"Start\":" + quote(bay.start.format(TIME)) + ",\"End\":" + quote(now.format(TIME)) + ",\"PassedMinutes\":\""
                + minutes + "\",\"Price\":" + quote(money(price)) + ",\"NewBalance\":" + quote(money(account.balance)) + "}";
    }

    String status(Bay bay, Map<String, String> q) {
        if (bay.startedBy != null && bay.startedBy.equals(q.get("mobile")))
            return "{\"Start\":" + quote(bay.start.format(TIME)) + ",\"PassedMinutes\":\"" + bay.minutes(LocalDateTime.now()) + "\"}";
        return "{\"End\":" + quote((bay.end != null ? bay.end : LocalDateTime.now()).format(TIME)) + "}";
    }

    String ctrlRemote(Data.Account account) {
        List<String> commands = new ArrayList<>();
        for (Command command : COMMANDS)
            commands.add("{\"CtrlRemoteID\":" + command.id + ",\"Name\":" + quote(command.name) + ",\"Description\":"
                    + quote(command.description) + "}");
        String ctrls = account != null ? "{\"Ctrl\":" + quote(CTRL) + ",\"IP\":" + quote(CTRL_IP) + "}" : "";
        return "{\"CtrlRemote\":[" + String.join(",", commands) + "],\"Ctrls\":[" + ctrls + "]}";
    }

    String sendCtrlRemote(Map<String, String> q) {
        if (Data.account(q.get("mobile")) == null)
            return "sendctrlremote~ERR_UnknownMobile";
        if (!CTRL.equals(q.get("ctrl")) || !CTRL_IP.equals(q.get("ip")))
            return "sendctrlremote~ERR_NoContactWithCtrl";
        for (Command command : COMMANDS)
            if (String.valueOf(command.id).equals(q.get("id")))
                return command.outOfOrder ? "sendctrlremote~ERR_OutOfOrder" : "sendctrlremote~OK";
        return "sendctrlremote~ERR_UnknownCommand";
    }
}
