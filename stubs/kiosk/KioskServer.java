/*
 * A stand-in for the publisher's kiosk server, which can't be had here: a small working
 * replacement that answers every call the app makes from the files of a data folder (JSON, an
 * index.xml, PDFs and placeholder images in stubs/kiosk/data) and records what the app sends
 * (feedback, contact form, push filters, logins, subscriptions, vouchers, downloads), so that
 * later answers follow it. In every text it serves, "{BASE}" becomes the server's own address.
 * Start it with: java stubs/kiosk/KioskServer.java [port, default 8080] [data folder]
 */
package kiosk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class KioskServer {
    private final HttpServer server;
    private final File data;
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();

    public static void main(String[] args) throws IOException {
        KioskServer kiosk = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/kiosk/data"));
        System.out.println("Kiosk stand-in on http://localhost:" + kiosk.getPort() + "/ serving " + kiosk.data);
    }

    /** Starts a server on the port (0 takes a free one) that serves dataDir. */
    public static KioskServer start(int port, File dataDir) throws IOException {
        return new KioskServer(port, dataDir);
    }

    private KioskServer(int port, File dataDir) throws IOException {
        data = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Failure f) {
                send(exchange, f.code, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the app sent of one kind, oldest first, with lower-case parameter names. */
    public synchronized List<Map<String, String>> recorded(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    private synchronized int record(String kind, Map<String, String> values) {
        List<Map<String, String>> list = records.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(new LinkedHashMap<>(values));
        return list.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseBody(exchange, p);
        String handler = path.toLowerCase(Locale.ROOT);
        if (handler.startsWith("editions/") || handler.startsWith("pages/")) {
            int slash = handler.indexOf('/') + 1;
            File file = file(handler.substring(0, slash) + path.substring(slash));
            if (!file.isFile() && file.getName().endsWith("_thumb.jpg")) {
                // The app asks for "<image>_thumb.jpg"; the stand-in has no smaller copies.
                file = new File(file.getPath().replaceFirst("_thumb\\.jpg$", ""));
            }
            sendFile(exchange, file, base);
        } else if (handler.equals("image.ashx")) {
            String id = need(p, "id");
            if (!id.matches("[A-Za-z0-9_-]+")) {
                throw new Failure(400, "bad ID");
            }
            sendFile(exchange, file("images/" + id + ".png"), base);
        } else {
            byte[] body = Json.write(call(handler, p)).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json; charset=utf-8", body);
        }
    }

    private Object call(String handler, Map<String, String> p) throws IOException {
        String call = p.getOrDefault("call", "").toLowerCase(Locale.ROOT);
        String store = p.getOrDefault("storekey", p.getOrDefault("appid", ""));
        switch (handler + "/" + call) {
            case "stores.ashx/list":
                return byKey("stores.json", store);
            case "magazines.ashx/list": {
                Object magazines = byKey("magazines.json", store);
                Set<String> claimed = claimedMagazines();
                for (Object magazine : (List<?>) magazines) {
                    if (claimed.contains(str(((Map<?, ?>) magazine).get("id")))) {
                        ((Map<String, Object>) magazine).put("price", "0");
                    }
                }
                return magazines;
            }
            case "price.ashx/price": {
                Object price = ((Map<?, ?>) read("prices.json")).get(need(p, "id"));
                if (price == null) {
                    throw new Failure(404, "no price");
                }
                return map("id", new BigDecimal(p.get("id")), "price", claimedMagazines().contains(p.get("id")) ? "0" : price);
            }
            case "articles.ashx/toc": {
                Object toc = ((Map<?, ?>) read("toc.json")).get(need(p, "id"));
                if (toc == null) {
                    throw new Failure(404, "no table of contents");
                }
                return toc;
            }
            case "articles.ashx/faq":
                return read("faq.json");
            case "articles.ashx/contact":
                return map("contactOutput", new String(Files.readAllBytes(file("contact.html").toPath()), StandardCharsets.UTF_8));
            case "articles.ashx/ads": {
                List<Object> ads = new ArrayList<>();
                for (Object ad : list("ads.json")) {
                    if (!p.containsKey("screen") || p.get("screen").equals(str(((Map<?, ?>) ad).get("ScreenINT")))) {
                        ads.add(ad);
                    }
                }
                return ads;
            }
            case "routes.ashx/list":
                return read("routes.json");
            case "categories.ashx/":
                return categories(store);
            case "pushfilters.ashx/": {
                String filters = p.getOrDefault("filters", p.get("body"));
                if (filters != null) {
                    Json.parse(filters);
                    p.put("filters", filters);
                    record("pushfilters", p);
                }
                int enabled = 0;
                for (Object category : categories(store)) {
                    enabled += Boolean.TRUE.equals(((Map<?, ?>) category).get("Enabled")) ? 1 : 0;
                }
                return enabled;
            }
            case "appreview.ashx/":
                return record("feedback", p);
            case "contactformdata.ashx/":
                return record("contact", p);
            case "users.ashx/loggedin": {
                Map<?, ?> user = loggedIn(need(p, "device"));
                return user == null ? null : map("userId", user.get("userId"), "email", user.get("email"));
            }
            case "users.ashx/login":
            case "users.ashx/membercode": {
                Map<?, ?> found = null;
                for (Object o : list("users.json")) {
                    Map<?, ?> user = (Map<?, ?>) o;
                    boolean match = call.equals("login")
                            ? (need(p, "user").equalsIgnoreCase(str(user.get("email"))) || p.get("user").equals(str(user.get("userId"))))
                                && need(p, "password").equals(user.get("password"))
                            : need(p, "code").equalsIgnoreCase(str(user.get("memberCode")));
                    found = match ? user : found;
                }
                p.remove("password");
                p.put("status", String.valueOf(found != null));
                p.put("userid", found == null ? "" : str(found.get("userId")));
                record("login", p);
                return found == null ? map("status", false) : map("status", true, "userId", found.get("userId"), "email", found.get("email"));
            }
            case "subscriptions.ashx/list": {
                List<Object> list = new ArrayList<>();
                for (Object o : list("subscriptions.json")) {
                    Map<String, Object> subscription = new LinkedHashMap<>((Map<String, Object>) o);
                    subscription.put("isInUse", subscribed(need(p, "device"), str(subscription.get("subscriptionId"))));
                    list.add(subscription);
                }
                return list;
            }
            case "subscriptions.ashx/subscribe": {
                boolean known = false;
                for (Object o : list("subscriptions.json")) {
                    known |= need(p, "id").equals(str(((Map<?, ?>) o).get("subscriptionId")));
                }
                if (known) {
                    Map<?, ?> user = loggedIn(need(p, "device"));
                    p.put("userid", user == null ? "" : str(user.get("userId")));
                    record("subscribe", p);
                }
                return map("status", known);
            }
            case "voucher.ashx/check": {
                String code = p.get("code");
                boolean open = false;
                for (Object o : list("vouchers.json")) {
                    Map<?, ?> voucher = (Map<?, ?>) o;
                    String vCode = str(voucher.get("code"));
                    if (!claimed(vCode) && (code != null ? code.equalsIgnoreCase(vCode)
                            : need(p, "id").equals(str(voucher.get("magazineId"))))) {
                        open = true;
                        p.put("code", vCode);
                        break;
                    }
                }
                if (code != null) {
                    p.put("status", String.valueOf(open));
                    record("voucher", p);
                }
                return map("vaucherIsPositive", open);
            }
            case "download.ashx/done": {
                boolean known = false;
                for (Object stores : ((Map<?, ?>) read("magazines.json")).values()) {
                    for (Object magazine : (List<?>) stores) {
                        known |= need(p, "id").equals(str(((Map<?, ?>) magazine).get("id")));
                    }
                }
                record("download", p);
                return map("status", known);
            }
            default:
                throw new Failure(404, "unknown call " + handler + " " + call);
        }
    }

    /** The categories, switched on or off as the app last reported them for the store. */
    private List<Object> categories(String store) throws IOException {
        List<Object> categories = new ArrayList<>();
        for (Object o : list("categories.json")) {
            categories.add(new LinkedHashMap<>((Map<String, Object>) o));
        }
        for (Map<String, String> sent : recorded("pushfilters")) {
            if (store.equals(sent.getOrDefault("appid", sent.get("storekey")))) {
                for (Object state : (List<?>) Json.parse(sent.get("filters"))) {
                    for (Object category : categories) {
                        if (str(((Map<?, ?>) state).get("StoreID")).equals(str(((Map<?, ?>) category).get("Id")))) {
                            ((Map<String, Object>) category).put("Enabled", ((Map<?, ?>) state).get("Enabled"));
                        }
                    }
                }
            }
        }
        return categories;
    }

    /** The user of the device's last successful login, or null. */
    private Map<?, ?> loggedIn(String device) throws IOException {
        String userId = null;
        for (Map<String, String> login : recorded("login")) {
            if (device.equals(login.get("device")) && "true".equals(login.get("status"))) {
                userId = login.get("userid");
            }
        }
        for (Object user : list("users.json")) {
            if (str(((Map<?, ?>) user).get("userId")).equals(userId)) {
                return (Map<?, ?>) user;
            }
        }
        return null;
    }

    private boolean subscribed(String device, String subscriptionId) throws IOException {
        Map<?, ?> user = loggedIn(device);
        for (Map<String, String> sent : recorded("subscribe")) {
            if (subscriptionId.equals(sent.get("id")) && (device.equals(sent.get("device"))
                    || user != null && str(user.get("userId")).equals(sent.get("userid")))) {
                return true;
            }
        }
        return false;
    }

    /** The magazines whose voucher was claimed: the kiosk serves them as free editions. */
    private Set<String> claimedMagazines() throws IOException {
        Set<String> ids = new HashSet<>();
        for (Object o : list("vouchers.json")) {
            Map<?, ?> voucher = (Map<?, ?>) o;
            if (claimed(str(voucher.get("code")))) {
                ids.add(str(voucher.get("magazineId")));
            }
        }
        return ids;
    }

    private boolean claimed(String code) {
        for (Map<String, String> claim : recorded("voucher")) {
            if ("true".equals(claim.get("status")) && code.equalsIgnoreCase(claim.get("code"))) {
                return true;
            }
        }
        return false;
    }

    private Object byKey(String name, String key) throws IOException {
        Object value = ((Map<?, ?>) read(name)).get(key);
        return value != null ? value : new ArrayList<>();
    }

    private List<?> list(String name) throws IOException {
        return (List<?>) read(name);
    }

    private Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
    }

    private File file(String name) throws IOException {
        File file = new File(data, name).getCanonicalFile();
        if (!file.getPath().startsWith(data.getPath() + File.separator)) {
            throw new Failure(400, "bad path");
        }
        return file;
    }

    private void sendFile(HttpExchange exchange, File file, String base) throws IOException {
        if (!file.isFile()) {
            throw new Failure(404, "not found");
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (type.contains("charset")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the fields of a form post, the text parts of a multipart post or any other body as "body". */
    private static void parseBody(HttpExchange exchange, Map<String, String> p) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        if (bytes.length == 0) {
            return;
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, p);
        } else if (type.startsWith("multipart/")) {
            String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                String headers = split < 0 ? "" : part.substring(0, split);
                if (!headers.contains(" name=\"")) {
                    continue;
                }
                String name = headers.replaceFirst("(?s).* name=\"([^\"]*)\".*", "$1").trim().toLowerCase(Locale.ROOT);
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                p.put(name, headers.contains("filename=\"")
                        ? headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") + " (" + value.length() + " bytes)"
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            p.put("body", new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!name.trim().isEmpty()) {
                p.put(name.trim().toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) {
            throw new Failure(400, "missing " + name);
        }
        return value;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String str(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A small JSON reader and writer: objects are maps, arrays lists, numbers BigDecimal. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            return new Json(text).value();
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i++);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (next() == '}') {
                    return map;
                }
                i--;
                do {
                    next();
                    String key = string();
                    next();
                    map.put(key, value());
                } while (next() == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (next() == ']') {
                    return list;
                }
                i--;
                do {
                    list.add(value());
                } while (next() == ',');
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = i - 1;
            while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                    : word.equals("null") ? null : new BigDecimal(word);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "nrtbf".indexOf(c);
                        c = k < 0 ? c : "\n\r\t\b\f".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(b.length() == 0 ? "{" : ",").append(quote(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (v instanceof List) {
                for (Object o : (List<?>) v) {
                    b.append(b.length() == 0 ? "[" : ",").append(write(o));
                }
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            return v instanceof String ? quote((String) v) : str(v);
        }

        private static String quote(String text) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
    }
}
