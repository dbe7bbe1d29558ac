/*
 * Stand-in for the app's servers (*.lessons.example, www.studyapp.example, www.sync-service.example, ...), which can't
 * be had here. It runs as its own process on 127.0.0.1:80 (http) and :443 (https, with the self-signed key made by
 * stubs/server/start.sh), and answers the app's form posts from state it keeps in memory: users, guests and their
 * permissions. It grants nothing: no unlock, VIP or help time is ever given by it.
 *
 * Run: java stubs/server/StandInServer.java <keystore.p12> <password> [httpPort] [httpsPort]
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
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> byKey = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(1000);

    StandInServer() {
        endpoints.put("/hellohsk/user/login", this::login);
        endpoints.put("/hellohsk/user/anonymity/create", this::guest);
        endpoints.put("/hellohsk/user/info", this::info);
        endpoints.put("/hpns/device/register", form -> ok());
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

    private static Map<String, Object> user(Account a) {
        Map<String, Object> permission = new LinkedHashMap<>();
        permission.put("Lock", 0);
        permission.put("TimeLimitForHelp", 0);
        permission.put("Skype", 0);
        permission.put("MockTest", 0);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("Uid", a.uid);
        user.put("Email", a.email == null ? "" : a.email);
        user.put("Nickname", a.nickname == null ? "" : a.nickname);
        user.put("Image", a.image == null ? "" : a.image);
        user.put("Balance", String.valueOf(a.balance));
        user.put("Role", a.role);
        user.put("EndTime", a.endTime);
        user.put("Permission", permission);
        return user;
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
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "no such endpoint: " + path);
                return;
            }
            Object answer = endpoint.answer(form);
            if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", (String) answer);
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
        StandInServer server = new StandInServer();
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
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
