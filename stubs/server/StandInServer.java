/*
 * Stand-in for the app's servers (*.lessons.example, www.studyapp.example, www.sync-service.example, ...), which can't
 * be had here. It runs as its own process on 127.0.0.1:80 (http) and :443 (https, with the self-signed key made by
 * stubs/server/start.sh), and answers the app's form posts from state it keeps in memory: users, guests and their
 * permissions. It grants nothing: no unlock, VIP or help time is ever given by it.
 *
 * Run: java stubs/server/StandInServer.java <keystore.p12> <password> <lessons dir> [httpPort] [httpsPort]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    interface Endpoint {
        Object answer(Map<String, String> form) throws IOException;
    }

    static final class Account {
        final String uid;
        String email;
        String password;
        String nickname;
        String image;
        long balance;
        String role = "";
        long endTime;
        int isGuest;

        Account(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** The lesson packages: lessons/<org>/<course>/<lesson>/ holds a lesson's files; lessons/free lists free lessons. */
    private final Path lessons;
    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> byKey = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(1000);

    StandInServer(Path lessons) {
        this.lessons = lessons;
        endpoints.put("/life/lesson/attribute", this::lessonAttribute);
        endpoints.put("/app/api/file/address", form -> "http://www.lessons.example/files/" + form.get("url"));
        endpoints.put("/app/api/lesson/progress", this::lessonProgress);
        endpoints.put("/app/api/practice/record", this::practiceRecord);
        endpoints.put("/hellohsk/user/login", this::login);
        endpoints.put("/hellohsk/user/register", this::register);
        endpoints.put("/hellohsk/user/passwordBack", this::passwordBack);
        endpoints.put("/hellohsk/user/thirdLogin", this::thirdLogin);
        endpoints.put("/hellohsk/user/anonymity/create", this::guest);
        endpoints.put("/hellohsk/user/anonymity/register", this::guestRegister);
        endpoints.put("/hellohsk/user/anonymity/thirdRegister", this::guestThirdRegister);
        endpoints.put("/hellohsk/user/info", this::info);
        endpoints.put("/hpns/device/register", form -> ok());
        endpoints.put("/app/api/pay/combos", form -> plans(form, false));
        endpoints.put("/app/api/vip/list", form -> plans(form, true));
        endpoints.put("/app/api/pay/product", this::products);
        endpoints.put("/app/api/pay/order/create", this::orderCreate);
        endpoints.put("/app/api/pay/order/update", this::orderUpdate);
        endpoints.put("/app/api/pay/order/list", this::orderList);
        endpoints.put("/app/api/faq/pay", this::faqPay);
        endpoints.put("/app/api/faq/pay/consummation", this::faqPaidSubmit);
        endpoints.put("/app/api/faq/consummation", this::faqAsk);
        endpoints.put("/app/api/faq/point", this::faqThread);
        endpoints.put("/app/api/bbs/category", this::bbsCategory);
        endpoints.put("/app/api/bbs/list", this::bbsList);
        endpoints.put("/app/api/bbs/detail", this::bbsDetail);
        endpoints.put("/app/api/bbs/moreReply", this::bbsMoreReply);
        endpoints.put("/app/api/bbs/reply", this::bbsReply);
        endpoints.put("/app/api/bbs/like", this::bbsLike);
        endpoints.put("/app/api/bbs/post", this::bbsPost);
        Post welcome = newPost("1", "Welcome to the community", "Ask questions and help each other learn Chinese.", "HelloHSK");
        welcome.replies.add(newReply("Let us practise together!", "HelloHSK", "", "", 0));
        endpoints.put("/common/start/page", form -> "<html><body><h1>HelloHSK</h1><p>Learn Chinese for the HSK.</p>"
                + "<a href=\"javascript:HSJS.skipAd()\">Skip</a></body></html>");
        endpoints.put("/app/api/task/list", this::taskList);
        endpoints.put("/app/api/task/do", this::taskDo);
        endpoints.put("/app/api/message/list", this::messageList);
        endpoints.put("/app/api/message/update", this::messageUpdate);
        endpoints.put("/app/api/message/count", this::messageCount);
        endpoints.put("/vip/intro", form -> "<html><body><h1>VIP</h1><p>" + String.join("</p><p>", vipItems()) + "</p></body></html>");
        endpoints.put("/app/api/task/intro", form -> "<html><body><h1>HSC</h1><p>Do the daily tasks to earn HSC, and spend it in"
                + " the shop: " + (int) EXCHANGE_RATE + " HSC pay for one US dollar.</p></body></html>");
        endpoints.put("/app/api/product/list", this::productList);
        endpoints.put("/app/api/version/check", form -> with(ok(), "AppURL", "", "Must", false));
    }

    // ---- users

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextUid.incrementAndGet()));
        byUid.put(account.uid, account);
        return account;
    }

    private Object login(Map<String, String> form) {
        Account account = byEmail.get(form.getOrDefault("email", "").toLowerCase());
        if (account == null || !account.password.equals(form.get("password"))) {
            return fail("Wrong e-mail or password.");
        }
        return with(ok(), "User", user(account));
    }

    private synchronized Object register(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || form.getOrDefault("password", "").isEmpty()) {
            return fail("Please give an e-mail address and a password.");
        }
        if (byEmail.containsKey(email)) {
            return fail("This e-mail address is already registered.");
        }
        Account account = newAccount();
        account.email = email;
        account.password = form.get("password");
        account.nickname = email.substring(0, email.indexOf('@'));
        byEmail.put(email, account);
        return with(ok(), "Message", "Registered.", "User", user(account));
    }

    private Object passwordBack(Map<String, String> form) {
        Account account = byEmail.get(form.getOrDefault("email", "").toLowerCase());
        return account == null ? fail("No account has this e-mail address.")
                : with(ok(), "Message", "A new password has been sent to " + account.email + ".");
    }

    private synchronized Object thirdLogin(Map<String, String> form) {
        String identifier = form.getOrDefault("identifier", "");
        String userId = form.getOrDefault("userID", "");
        if (identifier.isEmpty() || userId.isEmpty()) {
            return fail("Sign-in was not completed.");
        }
        Account account = byKey.computeIfAbsent(identifier + ":" + userId, k -> newAccount());
        account.nickname = form.getOrDefault("name", account.nickname);
        account.image = form.getOrDefault("image", account.image);
        String email = form.getOrDefault("email", "");
        if (!email.isEmpty() && account.email == null) {
            account.email = email.toLowerCase();
        }
        return with(ok(), "User", user(account));
    }

    /** The guest of this device (mckey) becomes a registered user with the new e-mail (nemail) and password. */
    private synchronized Object guestRegister(Map<String, String> form) {
        Account guest = byKey.get("guest:" + form.getOrDefault("mckey", ""));
        if (guest == null) {
            return fail("No guest to register.");
        }
        String email = form.getOrDefault("nemail", "").trim().toLowerCase();
        if (byEmail.containsKey(email)) {
            return fail("This e-mail address is already registered.");
        }
        if (email.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
            return fail("Please give an e-mail address and a password.");
        }
        guest.email = email;
        guest.password = form.get("password");
        guest.nickname = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        guest.isGuest = 0;
        byEmail.put(email, guest);
        return with(ok(), "User", user(guest));
    }

    /** The guest (found by e-mail or by the last guest of no e-mail) becomes a user of a third-party identity. */
    private synchronized Object guestThirdRegister(Map<String, String> form) {
        String key = form.getOrDefault("identifier", "") + ":" + form.getOrDefault("userID", "");
        if (key.startsWith(":") || key.endsWith(":")) {
            return fail("Sign-in was not completed.");
        }
        if (byKey.containsKey(key)) {
            return fail("This account is already registered.");
        }
        Account account = newAccount();
        account.nickname = form.get("name");
        byKey.put(key, account);
        return with(ok(), "User", user(account));
    }

    private synchronized Object guest(Map<String, String> form) {
        String mckey = form.get("mckey");
        if (mckey == null || mckey.isEmpty()) {
            return fail("No device key.");
        }
        Account account = byKey.computeIfAbsent("guest:" + mckey, k -> {
            Account a = newAccount();
            a.isGuest = 1;
            return a;
        });
        return with(ok(), "User", user(account));
    }

    private Object info(Map<String, String> form) {
        Account account = byUid.get(form.getOrDefault("uID", ""));
        return account == null ? fail("No such user.") : with(ok(), "User", user(account));
    }

    /** What a user may use: the stand-in settles no purchase, so nothing is unlocked. */
    private static Map<String, Object> permission() {
        Map<String, Object> permission = new LinkedHashMap<>();
        permission.put("Lock", 0);
        permission.put("TimeLimitForHelp", 0);
        permission.put("Skype", 0);
        permission.put("MockTest", 0);
        return permission;
    }

    private static Map<String, Object> user(Account a) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("Uid", a.uid);
        user.put("Email", a.email == null ? "" : a.email);
        user.put("Nickname", a.nickname == null ? "" : a.nickname);
        user.put("Image", a.image == null ? "" : a.image);
        user.put("Balance", String.valueOf(a.balance));
        user.put("Role", a.role);
        user.put("EndTime", a.endTime);
        user.put("Permission", permission());
        return user;
    }

    // ---- lessons: attributes, packages and the progress the sync service keeps for each e-mail

    private Object lessonAttribute(Map<String, String> form) throws IOException {
        String org = form.getOrDefault("organizationID", "");
        Path orgDir = lessons.resolve(org).normalize();
        if (org.isEmpty() || !orgDir.startsWith(lessons) || !Files.isDirectory(orgDir)) {
            return fail("No such organization.");
        }
        Set<String> free = Set.copyOf(Files.readAllLines(lessons.resolve("free")));
        List<Object> records = new ArrayList<>();
        try (java.util.stream.Stream<Path> paths = Files.walk(orgDir, 2)) {
            paths.filter(p -> orgDir.relativize(p).getNameCount() == 2 && Files.isDirectory(p)).sorted().forEach(p -> {
                String lid = p.getFileName().toString();
                records.add(with(new LinkedHashMap<>(), "Lid", lid, "Free", free.contains(lid) ? 1 : 0));
            });
        }
        return with(ok(), "Records", records);
    }

    /** GET /files/<org>/<course>/<lesson>/data.zip: the lesson's files, zipped flat. */
    private void lessonPackage(HttpExchange exchange, String path) throws IOException {
        Path dir = lessons.resolve(path.substring("/files/".length())).getParent().normalize();
        if (!path.endsWith("/data.zip") || !dir.startsWith(lessons) || !Files.isDirectory(dir)) {
            send(exchange, 404, "text/plain", "no such lesson");
            return;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
                java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                zip.putNextEntry(new java.util.zip.ZipEntry(file.getFileName().toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private final Map<String, Map<String, int[]>> progressByEmail = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object[]>> practiceByEmail = new ConcurrentHashMap<>();

    private String uidOf(String email) {
        Account account = byEmail.get(email.toLowerCase());
        return account == null ? "" : account.uid;
    }

    private static boolean inScope(String[] ids, Map<String, String> form) {
        return ids[0].equals(form.get("organizationID"))
                && (form.getOrDefault("courseID", "").isEmpty() || ids[1].equals(form.get("courseID")))
                && (form.getOrDefault("lessonID", "").isEmpty() || ids[2].equals(form.get("lessonID")));
    }

    /** record: org|course|lesson|intro|words|phrase|practice,...; each part keeps its highest value. */
    private synchronized Object lessonProgress(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        Map<String, int[]> progress = progressByEmail.computeIfAbsent(email, k -> new LinkedHashMap<>());
        for (String item : form.getOrDefault("record", "").split(",")) {
            String[] parts = item.split("\\|");
            if (parts.length == 7) {
                int[] stored = progress.computeIfAbsent(parts[0] + "|" + parts[1] + "|" + parts[2], k -> new int[4]);
                for (int i = 0; i < 4; i++) {
                    stored[i] = Math.max(stored[i], Integer.parseInt(parts[3 + i]));
                }
            }
        }
        List<Object> records = new ArrayList<>();
        progress.forEach((key, parts) -> {
            String[] ids = key.split("\\|");
            if (inScope(ids, form)) {
                records.add(with(new LinkedHashMap<>(), "OrganizationID", ids[0], "CourseID", ids[1], "LessonID", ids[2],
                        "Intro", parts[0], "Words", parts[1], "Phrase", parts[2], "Practice", parts[3], "Total",
                        (parts[0] + parts[1] + parts[2] + parts[3]) / 4));
            }
        });
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Uid", uidOf(email), "Records", records));
    }

    /** record: org|course|lesson|topic|right|wrong|result|answer|timeStamp,...; right and wrong add up. */
    private synchronized Object practiceRecord(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        Map<String, Object[]> practice = practiceByEmail.computeIfAbsent(email, k -> new LinkedHashMap<>());
        for (String item : form.getOrDefault("record", "").split(",")) {
            String[] parts = item.split("\\|", -1);
            if (parts.length == 9) {
                Object[] stored = practice.computeIfAbsent(parts[0] + "|" + parts[1] + "|" + parts[2] + "|" + parts[3],
                        k -> new Object[] { 0, 0, 0, "" });
                stored[0] = (Integer) stored[0] + Integer.parseInt(parts[4]);
                stored[1] = (Integer) stored[1] + Integer.parseInt(parts[5]);
                stored[2] = Integer.parseInt(parts[6]);
                stored[3] = parts[7];
            }
        }
        List<Object> records = new ArrayList<>();
        practice.forEach((key, stored) -> {
            String[] ids = key.split("\\|");
            if (inScope(ids, form)) {
                records.add(with(new LinkedHashMap<>(), "OrganizationID", ids[0], "CourseID", ids[1], "LessonID", ids[2],
                        "TopicID", ids[3], "RightTimes", stored[0], "WrongTimes", stored[1], "Result", stored[2],
                        "Answer", stored[3]));
            }
        });
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Uid", uidOf(email), "Records", records));
    }

    // ---- purchases: plans, products and orders. Nothing is ever settled here: no payment reaches this stand-in.

    static final double EXCHANGE_RATE = 70;
    static final double USD_TO_CNY = 6.9;
    /** CardID, type (the product an order is for), description, items, USD, HSC price, duration. */
    private final String[][] plans = {
            { "C1", "1", "Lesson pass", "All lessons|Practice records", "9.99", "699", "30 days" },
            { "C2", "4", "Teacher help", "Ask teachers about any topic for a day", "0.29", "20", "1 day" },
            { "V1", "1", "VIP month", "All lessons|VIP badge", "19.99", "1399", "1 month" } };
    private final String[][] products = { { "P2-1", "2", "1 essay correction", "1.99" },
            { "P2-5", "2", "5 essay corrections", "7.99" } };

    static final class Order {
        final String id;
        final String uid;
        final String cardId;
        final String name;
        final String product;
        final double amount;
        final long hsc;
        final long created;
        int status = 1;
        String typeOrderId = "";

        Order(String id, String uid, String cardId, String name, String product, double amount, long hsc) {
            this.id = id;
            this.uid = uid;
            this.cardId = cardId;
            this.name = name;
            this.product = product;
            this.amount = amount;
            this.hsc = hsc;
            this.created = System.currentTimeMillis() / 1000;
        }
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(7000);

    private Object plans(Map<String, String> form, boolean vip) {
        Account account = byUid.get(form.getOrDefault("uID", ""));
        List<Object> records = new ArrayList<>();
        for (String[] plan : plans) {
            if (vip == plan[0].startsWith("V")) {
                records.add(with(new LinkedHashMap<>(), "Vid", plan[0], "CardID", plan[0], "Duration", plan[6],
                        "DiscountedPrice", Integer.parseInt(plan[5]), "DiscountedUSD", Double.parseDouble(plan[4]), "Price",
                        plan[5], "USD", plan[4], "Description", plan[2], "Date", "", "Type", plan[1], "Items", plan[3],
                        "Functions", "", "Identifier", plan[0]));
            }
        }
        return with(ok(), "Records", records, "ExchangeRate", EXCHANGE_RATE, "MinimumAmount", 0.1, "Rule", "",
                "Prerogative", "", "User", with(new LinkedHashMap<>(), "Balance",
                        String.valueOf(account == null ? 0 : account.balance)));
    }

    /** What the VIP plans give, each item once. */
    private List<String> vipItems() {
        List<String> items = new ArrayList<>();
        for (String[] plan : plans) {
            for (String item : plan[3].split("\\|")) {
                if (plan[0].startsWith("V") && !items.contains(item)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Other apps of the maker: every one but the app that asks. */
    private final String[][] apps = { { "hsk4", "HelloHSK", "HSK Chinese practice" },
            { "hellopinyin", "HelloPinyin", "Pinyin and tones" } };

    private Object productList(Map<String, String> form) {
        List<Object> results = new ArrayList<>();
        for (String[] app : apps) {
            if (!app[0].equals(form.get("productID"))) {
                results.add(with(new LinkedHashMap<>(), "AppId", app[0], "AppIcoURL", "", "AppName", app[1],
                        "AppDescription", app[2], "AppURL", "http://www.vendor.example/apps/" + app[0], "AppUpdated", ""));
            }
        }
        return with(ok(), "Results", results);
    }

    private Object products(Map<String, String> form) {
        List<Object> records = new ArrayList<>();
        for (String[] product : products) {
            if (product[1].equals(form.get("product"))) {
                records.add(with(new LinkedHashMap<>(), "CardID", product[0], "Description", product[2], "USD",
                        Double.parseDouble(product[3])));
            }
        }
        return with(ok(), "Records", records);
    }

    private String[] card(String cardId) {
        for (String[] plan : plans) {
            if (plan[0].equals(cardId)) {
                return new String[] { plan[2], plan[1], plan[4] };
            }
        }
        for (String[] product : products) {
            if (product[0].equals(cardId)) {
                return new String[] { product[2], product[1], product[3] };
            }
        }
        return null;
    }

    private Map<String, Object> payment(Order order) {
        return with(new LinkedHashMap<>(), "OrderID", order.id, "Currency", "USD", "Price", order.amount, "Product",
                order.product, "Hsc", order.hsc, "UserID", order.uid);
    }

    private Object orderCreate(Map<String, String> form) {
        String[] card = card(form.getOrDefault("cardID", ""));
        String uid = form.getOrDefault("uID", "");
        if (card == null) {
            return fail("No such plan.");
        }
        Account account = byUid.get(uid);
        long hsc = Long.parseLong(form.getOrDefault("hsc", "0"));
        if (hsc > 0 && (account == null || account.balance < hsc)) {
            return fail("You do not have enough HSC.");
        }
        double amount = Math.max(0, Math.round((Double.parseDouble(card[2]) - hsc / EXCHANGE_RATE) * 100) / 100.0);
        Order order = new Order(String.valueOf(nextOrder.incrementAndGet()), uid, form.get("cardID"), card[0], card[1],
                amount, hsc);
        orders.put(order.id, order);
        return with(ok(), "Message", "Your order is waiting for payment.", "Order", payment(order), "USDToCNY",
                USD_TO_CNY);
    }

    /** Asks about an order: it stays unpaid; with the channel's trade number it waits for confirmation (7). */
    private Object orderUpdate(Map<String, String> form) {
        Order order = orders.get(form.getOrDefault("orderID", ""));
        if (order == null || !order.uid.equals(form.getOrDefault("uID", ""))) {
            return fail("No such order.");
        }
        String payOrder = form.getOrDefault("payOrder", "");
        if (!payOrder.isEmpty()) {
            order.typeOrderId = payOrder;
            order.status = 7;
        }
        return with(fail("The payment has not been received."), "Result", with(new LinkedHashMap<>(), "Permission", permission()));
    }

    private Object orderList(Map<String, String> form) {
        String uid = form.getOrDefault("uID", "");
        List<Object> records = new ArrayList<>();
        orders.values().stream().filter(o -> o.uid.equals(uid)).sorted((a, b) -> b.id.compareTo(a.id)).forEach(o -> {
            records.add(with(new LinkedHashMap<>(), "OrderID", o.id, "ProductName", o.name, "Product", o.product,
                    "productCode", "hellohsk", "StatusCode", o.status, "CardID", o.cardId, "Currency", "USD",
                    "PayCurrency", "USD", "TypeOrderID", o.typeOrderId, "Amount", o.amount, "PayAmount", o.amount,
                    "DeductAmount", o.hsc / EXCHANGE_RATE, "HSC", o.hsc, "CreateTime", o.created));
        });
        return with(ok(), "ExchangeRate", EXCHANGE_RATE, "USDToCNY", USD_TO_CNY, "Records", records);
    }

    // ---- teachers' threads about topics: essay corrections use a credit; questions are free

    private final Map<String, Integer> credits = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> threads = new ConcurrentHashMap<>();

    private List<Object> thread(String user, String topic) {
        return threads.computeIfAbsent(user + "|" + topic, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private Map<String, Object> message(String uid, String text) {
        return with(new LinkedHashMap<>(), "contents", text, "creatorId", uid, "creatorName", nameOf(uid), "timeStamp",
                String.valueOf(System.currentTimeMillis() / 1000), "subject", text);
    }

    private Object faqPay(Map<String, String> form) {
        String uid = form.getOrDefault("uID", "");
        boolean submitted = !thread(uid, form.getOrDefault("topicID", "")).isEmpty();
        int remain = credits.getOrDefault(uid, 0);
        return with(ok(), "Message", remain > 0 ? "Send your text to a teacher for correction?"
                : "Buy corrections to send your text to a teacher.", "Status", !submitted, "CardID", products[0][0],
                "USDPrice", Double.parseDouble(products[0][3]), "Remain", remain, "topicId", form.get("topicID"));
    }

    private synchronized Object faqPaidSubmit(Map<String, String> form) {
        String uid = form.getOrDefault("uID", "");
        String text = form.getOrDefault("contents", "").trim();
        if (text.isEmpty()) {
            return fail("Please write something first.");
        }
        if (credits.getOrDefault(uid, 0) < 1) {
            return fail("You have no corrections left.");
        }
        credits.merge(uid, -1, Integer::sum);
        List<Object> thread = thread(uid, form.getOrDefault("topicID", ""));
        thread.add(message(uid, text));
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Records", thread));
    }

    private String uidByEmail(String email) {
        Account account = byEmail.get(email.toLowerCase());
        return account == null ? email : account.uid;
    }

    private Object faqAsk(Map<String, String> form) {
        String uid = uidByEmail(form.getOrDefault("email", ""));
        String text = form.getOrDefault("contents", "").trim();
        if (text.isEmpty()) {
            return fail("Please write a question.");
        }
        List<Object> thread = thread(uid, form.getOrDefault("topicID", ""));
        thread.add(message(uid, text));
        Account account = byUid.get(uid);
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Records", thread, "Balance",
                String.valueOf(account == null ? 0 : account.balance)));
    }

    private Object faqThread(Map<String, String> form) {
        String uid = uidByEmail(form.getOrDefault("email", ""));
        Account account = byUid.get(uid);
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Records",
                json(thread(uid, form.getOrDefault("topicID", ""))), "Balance",
                String.valueOf(account == null ? 0 : account.balance)));
    }

    // ---- community: boards, posts, replies, likes, and the pictures and voice clips sent with them

    static final class Post {
        final String id;
        final String board;
        String title;
        String content;
        String owner;
        long posted;
        String picture = "";
        String audio = "";
        long duration;
        String ownerUid = "";
        final Set<String> likedBy = ConcurrentHashMap.newKeySet();
        final List<Reply> replies = new java.util.concurrent.CopyOnWriteArrayList<>();

        Post(String id, String board) {
            this.id = id;
            this.board = board;
        }
    }

    static final class Reply {
        final String id;
        String content;
        String owner;
        String ownerUid = "";
        String replyTo;
        long posted;
        String audio;
        long duration;
        int replied;

        Reply(String id) {
            this.id = id;
        }
    }

    private final String[][] boards = { { "1", "Study", "1" }, { "2", "HSK exams", "2" }, { "3", "Life in China", "3" } };
    private final List<Post> posts = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger nextPost = new AtomicInteger(1000);
    private final AtomicInteger nextReply = new AtomicInteger(5000);
    private final AtomicInteger nextUpload = new AtomicInteger(1);
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private synchronized Post newPost(String board, String title, String content, String owner) {
        Post post = new Post(String.valueOf(nextPost.incrementAndGet()), board);
        post.title = title;
        post.content = content;
        post.owner = owner;
        post.posted = System.currentTimeMillis() / 1000;
        posts.add(0, post);
        return post;
    }

    private Reply newReply(String content, String owner, String replyTo, String audio, long duration) {
        Reply reply = new Reply(String.valueOf(nextReply.incrementAndGet()));
        reply.content = content;
        reply.owner = owner;
        reply.replyTo = replyTo;
        reply.posted = System.currentTimeMillis() / 1000;
        reply.audio = audio;
        reply.duration = duration;
        return reply;
    }

    private String nameOf(String uid) {
        Account account = byUid.get(uid);
        if (account == null) {
            return "Guest " + uid;
        }
        return account.nickname == null || account.nickname.isEmpty() ? "User " + uid : account.nickname;
    }

    /** Keeps an uploaded file (Base64) and gives its address; "" when there is none. */
    private String upload(String base64, String suffix) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        String name = nextUpload.getAndIncrement() + suffix;
        uploads.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return "http://www.studyapp.example/uploads/" + name;
    }

    /** GET /uploads/<name>, with Range for a download that goes on where it stopped. */
    private void uploadedFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such file");
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "image/png");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private Map<String, Object> topic(Post post, String email, boolean withContent) {
        Map<String, Object> topic = with(new LinkedHashMap<>(), "BoardID", post.board, "TopicID", post.id, "Tag", post.board,
                "TagName", boardName(post.board), "Title", post.title, "Summary",
                post.content.length() > 100 ? post.content.substring(0, 100) : post.content, "Picture", post.picture,
                "Audio", post.audio, "Avatars", "", "Status", 1, "Liked", String.valueOf(post.likedBy.size()), "Replied",
                String.valueOf(post.replies.size()), "Owner", post.owner, "Posted", post.posted, "Duration", post.duration);
        if (withContent) {
            topic.put("Content", post.content);
            topic.put("Praised", post.likedBy.contains(email));
        }
        return topic;
    }

    private String boardName(String id) {
        for (String[] board : boards) {
            if (board[0].equals(id)) {
                return board[1];
            }
        }
        return "";
    }

    private static Map<String, Object> reply(Reply reply) {
        return with(new LinkedHashMap<>(), "ReplyID", reply.id, "Content", reply.content, "Owner", reply.owner, "ReplyTo",
                reply.replyTo, "Avatars", "", "Posted", reply.posted, "Replied", String.valueOf(reply.replied), "Audio",
                reply.audio, "Duration", reply.duration);
    }

    private Post post(String id) {
        return posts.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private Object bbsCategory(Map<String, String> form) {
        List<Object> records = new ArrayList<>();
        for (String[] board : boards) {
            long count = posts.stream().filter(p -> p.board.equals(board[0])).count();
            records.add(with(new LinkedHashMap<>(), "BoardID", Long.parseLong(board[0]), "Icon", "", "Title", board[1],
                    "Quantity", count, "Weight", Integer.parseInt(board[2])));
        }
        return with(ok(), "Records", records);
    }

    /** Newest first, before post "mid"; filter 0 all, 1 the user's posts, 2 posts the user replied to. */
    private Object bbsList(Map<String, String> form) {
        String uid = form.getOrDefault("uID", "");
        String mid = form.getOrDefault("mid", "");
        String board = form.getOrDefault("boardID", "");
        String words = form.getOrDefault("keyWords", "").trim();
        String filter = form.getOrDefault("filter", "0");
        int length = Integer.parseInt(form.getOrDefault("length", "10"));
        List<Object> records = new ArrayList<>();
        for (Post post : posts) {
            boolean match = (mid.isEmpty() || Integer.parseInt(post.id) < Integer.parseInt(mid))
                    && (board.isEmpty() || board.equals(post.board))
                    && (words.isEmpty() || post.title.contains(words) || post.content.contains(words))
                    && (!"1".equals(filter) || uid.equals(post.ownerUid))
                    && (!"2".equals(filter) || post.replies.stream().anyMatch(r -> uid.equals(r.ownerUid)));
            if (match && records.size() < length) {
                records.add(topic(post, "", false));
            }
        }
        return with(ok(), "PostLimit", 10, "ReplyLimit", 5, "Records", records);
    }

    private Object bbsDetail(Map<String, String> form) {
        Post post = post(form.getOrDefault("topicID", ""));
        if (post == null) {
            return fail("This post has been deleted.");
        }
        Map<String, Object> topic = topic(post, form.getOrDefault("email", ""), true);
        List<Object> replies = new ArrayList<>();
        for (int i = post.replies.size() - 1; i >= 0 && replies.size() < 5; i--) {
            replies.add(reply(post.replies.get(i)));
        }
        topic.put("Replies", replies);
        return with(ok(), "Topic", topic);
    }

    private Object bbsMoreReply(Map<String, String> form) {
        Post post = post(form.getOrDefault("topicID", ""));
        if (post == null) {
            return fail("This post has been deleted.");
        }
        String mid = form.getOrDefault("mid", "");
        int length = Integer.parseInt(form.getOrDefault("length", "5"));
        List<Object> replies = new ArrayList<>();
        for (int i = post.replies.size() - 1; i >= 0 && replies.size() < length; i--) {
            Reply reply = post.replies.get(i);
            if (mid.isEmpty() || Integer.parseInt(reply.id) < Integer.parseInt(mid)) {
                replies.add(reply(reply));
            }
        }
        return with(ok(), "Topic", with(new LinkedHashMap<>(), "Liked", String.valueOf(post.likedBy.size()), "Replied",
                String.valueOf(post.replies.size()), "Replies", replies));
    }

    private synchronized Object bbsReply(Map<String, String> form) {
        Post post = post(form.getOrDefault("topicID", ""));
        String content = form.getOrDefault("content", "");
        String audio = upload(form.get("audio"), ".mp3");
        if (post == null) {
            return fail("This post has been deleted.");
        }
        if (content.trim().isEmpty() && audio.isEmpty()) {
            return fail("Please write a reply.");
        }
        String uid = form.getOrDefault("uID", "");
        String replyTo = "";
        String target = form.getOrDefault("targetID", "");
        for (Reply other : post.replies) {
            if (other.id.equals(target)) {
                other.replied++;
                replyTo = other.owner;
            }
        }
        Reply reply = newReply(content, nameOf(uid), replyTo, audio, Long.parseLong(form.getOrDefault("duration", "0")));
        reply.ownerUid = uid;
        post.replies.add(reply);
        return with(ok(), "Reply", reply(reply));
    }

    private Object bbsLike(Map<String, String> form) {
        Post post = post(form.getOrDefault("topicID", ""));
        if (post == null) {
            return fail("This post has been deleted.");
        }
        if (!post.likedBy.add(form.getOrDefault("email", ""))) {
            return fail("You have already liked this post.");
        }
        return ok();
    }

    private Object bbsPost(Map<String, String> form) {
        String title = form.getOrDefault("title", "").trim();
        String content = form.getOrDefault("content", "").trim();
        String board = form.getOrDefault("borderID", "");
        if (title.isEmpty() || content.isEmpty() || boardName(board).isEmpty()) {
            return fail("Please give a title, a text and a board.");
        }
        String uid = form.getOrDefault("uID", "");
        Post post = newPost(board, title, content, nameOf(uid));
        post.ownerUid = uid;
        post.picture = upload(form.get("picture"), ".png");
        post.audio = upload(form.get("audio"), ".mp3");
        post.duration = Long.parseLong(form.getOrDefault("duration", "0"));
        return with(ok(), "Topic", topic(post, "", true));
    }

    // ---- daily tasks: each can be claimed once a day by each e-mail

    static final class Task {
        final String id;
        final String title;
        final String description;
        final long income;

        Task(String id, String title, String description, long income) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.income = income;
        }
    }

    private final List<Task> tasks = List.of(new Task("1", "Daily check-in", "Open the app today", 10),
            new Task("2", "Share the app", "Tell a friend about the app", 20));
    private final Map<String, Long> walletByEmail = new ConcurrentHashMap<>();
    private final Map<String, java.util.Set<String>> tasksDone = new ConcurrentHashMap<>();

    private String today() {
        return java.time.LocalDate.now().toString();
    }

    private Object taskList(Map<String, String> form) {
        java.util.Set<String> done = tasksDone.getOrDefault(form.getOrDefault("email", "") + "@" + today(), Set.of());
        List<Object> records = new ArrayList<>();
        for (Task task : tasks) {
            if (!done.contains(task.id)) {
                records.add(with(new LinkedHashMap<>(), "TaskID", task.id, "Title", task.title, "Description",
                        task.description, "Income", task.income));
            }
        }
        return with(ok(), "Records", records);
    }

    private synchronized Object taskDo(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        Task task = tasks.stream().filter(t -> t.id.equals(form.get("taskID"))).findFirst().orElse(null);
        if (task == null) {
            return fail("No such task.");
        }
        if (!tasksDone.computeIfAbsent(email + "@" + today(), k -> ConcurrentHashMap.newKeySet()).add(task.id)) {
            return fail("You have already done this task today.");
        }
        Account account = byEmail.get(email.toLowerCase());
        long balance;
        if (account != null) {
            balance = account.balance += task.income;
        } else {
            balance = walletByEmail.merge(email, task.income, Long::sum);
        }
        return with(ok(), "Message", "+" + task.income + " HSC", "Balance", String.valueOf(balance));
    }

    // ---- messages of each e-mail: a welcome message of each type to begin with

    static final class Note {
        final String id;
        final String title;
        final String summary;
        final String type;
        final long posted;
        int viewed;

        Note(String id, String title, String summary, String type, long posted) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.type = type;
            this.posted = posted;
        }
    }

    private final Map<String, List<Note>> notesByEmail = new ConcurrentHashMap<>();
    private final AtomicInteger nextNote = new AtomicInteger(100);

    private List<Note> notes(String email) {
        return notesByEmail.computeIfAbsent(email, k -> {
            List<Note> list = new java.util.concurrent.CopyOnWriteArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            list.add(new Note(String.valueOf(nextNote.incrementAndGet()), "Welcome", "<p>Welcome to <b>HelloHSK</b>!</p>",
                    "system", now - 86400));
            list.add(new Note(String.valueOf(nextNote.incrementAndGet()), "A friend says hello",
                    "<p>Shall we practise together?</p>", "friend", now - 3600));
            return list;
        });
    }

    private Object messageList(Map<String, String> form) {
        List<Note> all = notes(form.getOrDefault("email", ""));
        String mid = form.getOrDefault("mid", "");
        int length = Integer.parseInt(form.getOrDefault("length", "10"));
        List<Object> page = new ArrayList<>();
        List<Note> newestFirst = new ArrayList<>(all);
        newestFirst.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        for (Note note : newestFirst) {
            if (page.size() < length && note.viewed != 2 && (mid.isEmpty() || Integer.parseInt(note.id) < Integer.parseInt(mid))) {
                page.add(with(new LinkedHashMap<>(), "MessageID", note.id, "Title", note.title, "Summary", note.summary,
                        "Type", note.type, "TypeName", "system".equals(note.type) ? "System" : "Friend", "Icon", "",
                        "Posted", note.posted, "Viewed", note.viewed));
            }
        }
        return with(ok(), "Results", with(new LinkedHashMap<>(), "Messages", page));
    }

    /** Applies "id|read|delete" items: read 0 marks the message viewed, delete 1 removes it; -1 leaves it. */
    private void applyMessageChanges(String email, String messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (String item : messages.split(",")) {
            String[] parts = item.split("\\|");
            for (Note note : notes(email)) {
                if (parts.length == 3 && note.id.equals(parts[0])) {
                    if ("1".equals(parts[2])) {
                        note.viewed = 2;
                    } else if ("0".equals(parts[1]) && note.viewed == 0) {
                        note.viewed = 1;
                    }
                }
            }
        }
    }

    private Object messageUpdate(Map<String, String> form) {
        applyMessageChanges(form.getOrDefault("email", ""), form.get("messages"));
        return ok();
    }

    private Object messageCount(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        applyMessageChanges(email, form.get("messages"));
        long unread = notes(email).stream().filter(n -> n.viewed == 0).count();
        return with(ok(), "Quantity", unread);
    }

    // ---- replies

    static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", true);
        reply.put("Message", "");
        return reply;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", false);
        reply.put("Message", message);
        return reply;
    }

    static Map<String, Object> with(Map<String, Object> reply, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            reply.put((String) pairs[i], pairs[i + 1]);
        }
        return reply;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
            out.append('"');
        }
    }

    // ---- HTTP

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private final HttpHandler handler = exchange -> {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                uploadedFile(exchange, path.substring("/uploads/".length()));
                return;
            }
            if (path.startsWith("/files/")) {
                lessonPackage(exchange, path);
                return;
            }
            Endpoint endpoint = endpoints.get(path.matches("/[\\w-]+/vip/intro") ? "/vip/intro" : path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such endpoint: " + path);
                return;
            }
            Object answer = endpoint.answer(form);
            if (answer instanceof String) {
                String text = (String) answer;
                send(exchange, 200, (text.startsWith("<html") ? "text/html" : "text/plain") + "; charset=utf-8", text);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    };

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(args[2]).toAbsolutePath().normalize());
        int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : 80;
        int httpsPort = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", server.handler);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();

        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server.handler);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        System.out.println("stand-in server on 127.0.0.1:" + httpPort + " and :" + httpsPort);
    }
}
