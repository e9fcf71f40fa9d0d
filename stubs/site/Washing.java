/*
 * The stand-in site's (see Site) car wash resources: washprograms (mobile.php, JSON; solapp.php, text
 * without the closed programs, for the default event), updateevent (JSON with json=true; text without,
 * only for an event list that starts with one of these wash programs), washoptions (solapp.php, text),
 * checkabmandentryiwash, startreader for the wash devices and /dh/process.php. Its data: wash programs
 * and options, the wash devices, the order references (departments) of company drivers, the wash
 * customers' settings and the orders that updateevent registers; starting and activating a wash debits
 * the balance in Data.accounts.
 */
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Washing implements Site.Area {
    static final int DAY_LIMIT = 2;

    static class Program {
        final int eventId;
        final String name;
        final double fullPrice;
        final double discountedPrice;
        final int washOptions;
        final String description;
        final boolean closed;

        Program(int eventId, String name, double fullPrice, double discountedPrice, int washOptions, String description,
                boolean closed) {
            this.eventId = eventId;
            this.name = name;
            this.fullPrice = fullPrice;
            this.discountedPrice = discountedPrice;
            this.washOptions = washOptions;
            this.description = description;
            this.closed = closed;
        }
    }

    /** How the site treats a wash customer (an account in Data.accounts). */
    static class Customer {
        String tag = "";
        boolean orderReference;
        boolean startDirectly;
        boolean redirectAfter = true;
        int washesToday;
    }

    static class Order {
        final int id;
        final String mobile;
        final String hexcode;
        final List<Program> items;
        boolean used;

        Order(int id, String mobile, String hexcode, List<Program> items) {
            this.id = id;
            this.mobile = mobile;
            this.hexcode = hexcode;
            this.items = items;
        }

        String names() {
            List<String> names = new ArrayList<>();
            for (Program item : items)
                names.add(item.name);
            return String.join(", ", names);
        }

        double price() {
            double sum = 0;
            for (Program item : items)
                sum += item.discountedPrice;
            return sum;
        }
    }

    final Map<Integer, Program> programs = new LinkedHashMap<>();
    final Map<Integer, Program> options = new LinkedHashMap<>();
    /** Wash devices by id (the text of the QR code at the wash), and whether their controller answers. */
    final Map<String, String> devices = new LinkedHashMap<>();
    final Map<String, Boolean> online = new HashMap<>();
    /** Order references: department hexcode to customer name; washes on them are billed to the department. */
    final Map<String, String> departments = new LinkedHashMap<>();
    final Map<String, Customer> customers = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    int nextOrder;

    Washing() {
        reset();
    }

    @Override
    public void reset() {
        programs.clear();
        options.clear();
        devices.clear();
        online.clear();
        departments.clear();
        customers.clear();
        orders.clear();
        nextOrder = 5001;
        add(programs, new Program(8101, "Basic wash", 99, 89, 1, "<div>Shampoo and rinse</div><div>Air dry</div>", false));
        add(programs, new Program(8102, "Premium wash", 149, 129, 1, "<div>Foam, brushes and rinse</div><div>Wax and air dry</div>", false));
        add(programs, new Program(8103, "Deluxe wash", 299, 279, 1, "Premium with underbody wash and polish", false));
        add(programs, new Program(8104, "Quick rinse", 49, 49, 0, "Temporarily closed", true));
        add(options, new Program(8201, "Underbody wash", 29, 25, 1, "", false));
        add(options, new Program(8202, "Hot wax", 45, 39, 1, "", false));
        add(options, new Program(8203, "Rim cleaning", 19, 19, 1, "", false));
        devices.put("WASH-1", "Wash hall 1");
        online.put("WASH-1", true);
        devices.put("WASH-2", "Wash hall 2");
        online.put("WASH-2", false);
        departments.put("D1A2", "Fleet services");
        departments.put("D3B4", "Home care");
        customer("46701234567");
        customer("46707654321").washesToday = DAY_LIMIT;
        Data.add(new Data.Account("46705550101", "Frida Ny", "frida@example.com", 300));
        customer("46705550101").tag = "A1B2C3";
        Data.add(new Data.Account("46705550102", "Gustav Holm", "gustav@example.com", 500));
        customer("46705550102").orderReference = true;
        Data.add(new Data.Account("46705550103", "Hanna Lind", "hanna@example.com", 200));
        customer("46705550103").startDirectly = true;
        customer("46705550103").redirectAfter = false;
    }

    static void add(Map<Integer, Program> map, Program program) {
        map.put(program.eventId, program);
    }

    Customer customer(String mobile) {
        return customers.computeIfAbsent(mobile, m -> new Customer());
    }

    @Override
    public String answer(String path, String resource, Map<String, String> q) {
        if (path.equals("/dh/process.php"))
            return process(q);
        String mobile = q.getOrDefault("mobile", "");
        if (path.equals("/api/solapp.php") && resource.equals("washoptions"))
            return text(resource, options);
        if (path.equals("/api/solapp.php") && resource.equals("washprograms"))
            return text(resource, programs);
        if (!path.equals("/api/mobile.php"))
            return null;
        switch (resource) {
            case "washprograms":
                return washPrograms(mobile);
            case "updateevent":
                return "true".equals(q.get("json")) ? updateEventJson(mobile, q) : updateEventText(mobile, q);
            case "checkabmandentryiwash": {
                boolean tag = Data.account(mobile) != null && customer(mobile).tag.length() > 0;
                return "checkabmandentryiwash~" + (tag ? "OK" : "NO");
            }
            case "startreader":
                return devices.containsKey(q.getOrDefault("device", "")) ? startReader(q) : null;
            default:
                return null;
        }
    }

    String washPrograms(String mobile) {
        if (mobile.length() > 0 && Data.account(mobile) == null)
            return "{\"Title\":\"Unknown user\",\"Message\":\"There is no account for " + mobile + ".\"}";
        Customer customer = mobile.length() > 0 ? customer(mobile) : new Customer();
        StringBuilder json = new StringBuilder("{\"Abm\":false,\"AppWashProgramsOrderRef\":" + flag(customer.orderReference)
                + ",\"AppWashProgramsRedirectAfter\":" + flag(customer.redirectAfter)
                + ",\"AppWashProgramsShowDiscount\":1,\"AppWashProgramsShowPrice\":1"
                + ",\"AppWashProgramsStartDirectly\":" + flag(customer.startDirectly));
        if (customer.orderReference) {
            json.append(",\"OrderRefTitle\":\"Order reference\",\"OrderRefMessage\":\"Who pays for this wash?\""
                    + ",\"OrderRefChooseDepartment\":\"Choose department\",\"OrderReferenceOptions\":[");
            String separator = "";
            for (Map.Entry<String, String> department : departments.entrySet()) {
                json.append(separator).append("{\"CustomerName\":\"").append(department.getValue())
                        .append("\",\"Hexcode\":\"").append(department.getKey()).append("\"}");
                separator = ",";
            }
            json.append("]");
        }
        json.append(",\"products\":[");
        String separator = "";
        for (Program program : programs.values()) {
            json.append(separator).append("{\"Name\":\"").append(program.name).append("\",\"FullPrice\":").append(program.fullPrice)
                    .append(",\"DiscountedPrice\":").append(program.discountedPrice).append(",\"EventID\":").append(program.eventId)
                    .append(",\"Washoptions\":").append(program.washOptions).append(",\"Description\":\"")
                    .append(program.description).append("\"}");
            separator = ",";
        }
        return json.append("]}").toString();
    }

    static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /** The open programs or options as text: event, name, discounted and full price (and an option's washOptions). */
    static String text(String resource, Map<Integer, Program> items) {
        StringBuilder text = new StringBuilder(resource + "~OK");
        for (Program item : items.values())
            if (!item.closed) {
                text.append("~").append(item.eventId).append("~").append(URLEncoder.encode(item.name, StandardCharsets.UTF_8))
                        .append("~").append(amount(item.discountedPrice)).append("~").append(amount(item.fullPrice));
                if (resource.equals("washoptions"))
                    text.append("~").append(item.washOptions);
            }
        return text.toString();
    }

    static String amount(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /** The programs and options of an event list, or null when one is unknown or closed. */
    List<Program> items(String events) {
        List<Program> items = new ArrayList<>();
        for (String event : events.split(",")) {
            Program item;
            try {
                int id = Integer.parseInt(event.trim());
                item = items.isEmpty() ? programs.get(id) : options.get(id);
            } catch (NumberFormatException e) {
                return null;
            }
            if (item == null || item.closed)
                return null;
            items.add(item);
        }
        return items;
    }

    Order register(String mobile, String hexcode, List<Program> items) {
        Order order = new Order(nextOrder++, mobile, hexcode, items);
        orders.put(order.id, order);
        return order;
    }

    String updateEventJson(String mobile, Map<String, String> q) {
        String hexcode = q.getOrDefault("hexcode", "");
        List<Program> items = items(q.getOrDefault("event", ""));
        String error = Data.account(mobile) == null ? "Unknown user"
                : items == null ? "This wash program is not available right now"
                : hexcode.length() > 0 && !departments.containsKey(hexcode) ? "Unknown order reference" : "";
        if (error.length() > 0)
            return "{\"error\":\"" + error + "\"}";
        Order order = register(mobile, hexcode, items);
        return "{\"EventID\":" + order.id + ",\"QrScanForUhfCustomersEnabled\":" + customer(mobile).tag.isEmpty()
                + ",\"LPR\":true,\"Title\":\"Wash chosen\",\"Message\":\"" + order.names() + " is registered.\""
                + ",\"QR_Question\":\"Scan the QR code at the wash entrance?\""
                + ",\"AdminQuestion\":\"Start the wash as staff, or as a paying customer?\""
                + ",\"AdminAnswer1\":\"As staff\",\"AdminAnswer2\":\"As customer\",\"AppStartReader\":\"WASH-1\""
                + ",\"LPR_Question\":\"Let the camera read your licence plate next time?\""
                + ",\"ExtendedText\":\"Licence plate\",\"ExtendedURL\":\"https://localhost/about-m/licence-plate/\"}";
    }

    /**
     * The text form, which WashOptions and DefaultEvent (a default wash program) send: answered only when
     * the first event is a wash program.
     */
    String updateEventText(String mobile, Map<String, String> q) {
        String events = q.getOrDefault("event", "");
        try {
            if (!programs.containsKey(Integer.parseInt(events.split(",")[0])))
                return null;
        } catch (NumberFormatException e) {
            return null;
        }
        List<Program> items = items(events);
        if (Data.account(mobile) == null || items == null)
            return "updateevent~failed";
        return "updateevent~OK~" + register(mobile, "", items).id;
    }

    String startReader(Map<String, String> q) {
        String hexcode = q.getOrDefault("hexcode", "");
        String mobile = q.getOrDefault("mobile", "");
        String device = q.get("device");
        String department = departments.get(hexcode);
        for (Map.Entry<String, Customer> entry : customers.entrySet())
            if (hexcode.length() > 0 && entry.getValue().tag.equals(hexcode))
                mobile = entry.getKey();
        Data.Account account = Data.account(mobile);
        if (department == null && account == null)
            return reply("Unknown customer", "No account or tag was found.");
        Order order = null;
        for (Order o : orders.values())
            if (!o.used && (department != null ? hexcode.equals(o.hexcode) : o.mobile.equals(mobile)))
                order = o;
        if (order == null)
            return reply("No wash chosen", "Choose a wash program before you start.");
        if (!online.get(device))
            return reply("Could not start", "There is no contact with " + devices.get(device) + ". Please try again.");
        if (department != null) {
            order.used = true;
            return reply("Wash started", order.names() + " has started in " + devices.get(device) + ", billed to " + department + ".");
        }
        String refused = debit(account, order);
        if (refused != null)
            return refused.equals("AVL_EJG_DAYLIMIT") ? reply("Daily limit reached", "You have washed " + DAY_LIMIT + " times today.")
                    : reply("Balance too low", "The wash costs " + amount(order.price()) + " kr.");
        return reply("Wash started", order.names() + " has started in " + devices.get(device) + ". New balance: "
                + amount(account.balance) + " kr.");
    }

    /** Debits the order from the account; null when done, else the process.php answer why not. */
    String debit(Data.Account account, Order order) {
        Customer customer = customer(account.mobile);
        if (customer.washesToday >= DAY_LIMIT)
            return "AVL_EJG_DAYLIMIT";
        if (account.balance < order.price())
            return "AVL_EJG";
        account.balance -= order.price();
        customer.washesToday++;
        order.used = true;
        return null;
    }

    static String reply(String title, String message) {
        return "{\"Title\":\"" + title + "\",\"Message\":\"" + message + "\",\"Success\":" + (title.equals("Wash started") ? 1 : 0) + "}";
    }

    String process(Map<String, String> q) {
        String device = q.getOrDefault("device", "");
        if (!devices.containsKey(device))
            return "AVL_HittadeEjIP";
        if (!online.get(device))
            return "AVL_IngenKontaktMedCtrl";
        Order order;
        try {
            order = orders.get(Integer.parseInt(q.getOrDefault("extra", "")));
        } catch (NumberFormatException e) {
            order = null;
        }
        if (order == null || order.used)
            return "AVL_ERR_NoOrder";
        Data.Account account = Data.account(q.getOrDefault("data", ""));
        if (account == null)
            return "AVL_ERR_NoAccount";
        String refused = debit(account, order);
        return refused != null ? refused : "AVL_OK_" + account.mobile;
    }
}
