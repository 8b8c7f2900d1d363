/*
 * Stand-in for the game's account server (the real server can't be had here): a small JDK-only
 * HTTP server on 127.0.0.1 with the accounts in memory, answering the paths that
 * com.garnetix.network calls with {"code","msg","data"}. It does the real checks (passwords, tokens,
 * taken names) and keeps what it was sent, so that a run can read it back.
 */
package com.garnetix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    /** One account; the fields are what the server keeps. */
    public static class Account {
        public String userId, username, nickname, email, pwHash, token, sessToken, userType, tpUid;
        public boolean emailBinding;
        /** game_user reports: server_id, username, user_id. */
        public final List<Map<String, Object>> gameUsers = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    }

    /** Accounts by username. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    /** What track, verify_purchase and create_order (with its order_id) were sent. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, Object>> purchases = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** Usernames whose password reset was asked for. */
    public final List<String> restores = Collections.synchronizedList(new ArrayList<String>());
    /** What additional answers: the currency and its symbol. */
    public volatile Map<String, Object> additional = map("currency", "USD", "symbol", "$");
    /** When set, the extra data every login hands back instead of the account's own. */
    public volatile String extraData;

    private final Map<String, Deque<Object[]>> failures = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    private final HttpServer server;
    private int nextId = 1001;

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AccountServer start() throws IOException {
        return new AccountServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Account account(String username) {
        return accounts.get(username);
    }

    /** The next call to path answers this error instead; each call queues one more failure. */
    public synchronized void failNext(String path, int code, String msg) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Object[]{code, msg});
    }

    /**
     * A product that tpp_products knows; channel "googleplay" is Google Play, the others third-party.
     * With no currency, its prices are not handed out.
     */
    public synchronized void addTppProduct(String productId, String tppProductId, String currency, String price,
                                           String discountPrice, String... channels) {
        Map<String, Object> product = map("productId", productId, "currency", currency, "price", price,
                "discountPrice", discountPrice);
        products.put(productId, map("tpp_product_id", tppProductId, "product", currency == null ? null : product,
                "channels", Arrays.asList(channels)));
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            if (path.startsWith("pay/")) {
                Map<String, Object> order = null;
                for (Map<String, Object> o : orders) {
                    if (path.equals("pay/" + o.get("order_id"))) order = o;
                }
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>Order " + path.substring(4) + "</h1></body></html>";
                if (order == null) status = 404;
                else body = body.replace("</h1>", "</h1><p>" + order.get("product_id") + " "
                        + order.get("amount") + " " + order.get("currency") + " via " + order.get("channel") + "</p>");
            } else {
                Object[] failure = failures.containsKey(path) ? failures.get(path).poll() : null;
                if (failure != null) throw fail((Integer) failure[0], (String) failure[1]);
                Map<String, Object> p = (Map<String, Object>) new Parser(new String(
                        ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
                body = write(map("code", 0, "msg", "ok", "data", answer(path, p)));
            }
        } catch (Reply r) {
            body = write(r.body);
        } catch (RuntimeException e) {
            status = 400;
            body = write(map("code", -1, "msg", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data block of a successful call; an error is thrown as a Reply. */
    private Object answer(String path, Map<String, Object> p) {
        switch (path) {
            case "guest": {
                Account a = create("guest" + nextId, "guest", UUID.randomUUID().toString());
                return accountData(a);
            }
            case "login": {
                Account a = find(str(p, "username"));
                if (a == null) throw fail(1001, "Account does not exist");
                if ("guest".equals(a.userType) && a.emailBinding && a.username.equals(str(p, "username"))) {
                    throw fail(-104, "Please log in with your e-mail");
                }
                String password = str(p, "password");
                if (a.pwHash == null || !(a.pwHash.equals(password) || a.pwHash.equals(sha256(password)))) {
                    throw fail(1003, "Wrong password");
                }
                return accountData(a);
            }
            case "register": {
                String username = str(p, "username"), email = str(p, "email");
                if (username.isEmpty() || str(p, "password").isEmpty()) throw fail(1004, "Invalid username or password");
                if (find(username) != null || find(email) != null) throw fail(1002, "This e-mail is already registered");
                Account a = create(username, "garnetix", str(p, "password"));
                a.email = email;
                a.emailBinding = true;
                return map("user_id", a.userId, "pw_hash", a.pwHash);
            }
            case "restore_password": {
                Account a = find(str(p, "username"));
                if (a == null || !a.emailBinding) throw fail(1001, "Account does not exist");
                restores.add(str(p, "username"));
                return map();
            }
            case "tp_login":
                return tpLogin(p);
            case "bind_email": {
                Account a = byToken(p);
                String email = str(p, "email");
                if (email.isEmpty() || str(p, "password").isEmpty()) throw fail(1004, "Invalid e-mail or password");
                Account other = find(email);
                if (other != null && other != a) throw fail(1002, "This e-mail is already registered");
                a.email = email;
                a.pwHash = sha256(str(p, "password"));
                a.emailBinding = true;
                return map("ext", ext(a));
            }
            case "game_user":
                byToken(p).gameUsers.add(map("server_id", p.get("server_id"), "username", p.get("username"),
                        "user_id", p.get("user_id")));
                return map();
            case "track":
                events.add(p);
                return map();
            case "additional":
                byToken(p);
                return additional;
            case "tpp_products": {
                Map<String, Object> product = products.get(str(p, "product_id"));
                List<Object> buttons = new ArrayList<>();
                List<?> channels = product != null ? (List<?>) product.get("channels") : Arrays.asList("googleplay");
                for (Object channel : channels) {
                    buttons.add(map("channel", channel, "isThirdParty", !"googleplay".equals(channel)));
                }
                return product == null ? map("tpp_product_id", str(p, "product_id"), "buttons", buttons)
                        : map("tpp_product_id", product.get("tpp_product_id"), "product", product.get("product"), "buttons", buttons);
            }
            case "verify_purchase":
                byToken(p);
                if (str(p, "purchase_token").isEmpty()) throw fail(1004, "Missing purchase token");
                purchases.add(p);
                return map();
            case "create_order": {
                byToken(p);
                Map<String, Object> product = products.get(str(p, "product_id"));
                String channel = str(p, "channel");
                if (product == null || "googleplay".equals(channel) || !((List<?>) product.get("channels")).contains(channel)) {
                    throw fail(2001, "Unknown channel");
                }
                String orderId = "O" + nextId++;
                p.put("order_id", orderId);
                orders.add(p);
                return map("order_id", orderId, "url", url() + "/pay/" + orderId);
            }
            case "delete_account":
                accounts.values().remove(byToken(p));
                return map();
            default:
                throw fail(404, "Unknown path " + path);
        }
    }

    /** Logs in or creates the platform account, links it to the token's account, or deletes one. */
    private Object tpLogin(Map<String, Object> p) {
        String tpUid = str(p, "tp_uid");
        if (tpUid.isEmpty() || str(p, "id_token").isEmpty()) throw fail(1004, "Sign-in failed");
        Account linked = null;
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (tpUid.equals(a.tpUid)) linked = a;
            }
        }
        if (p.containsKey("delete_user_id")) {
            if (linked == null || !linked.userId.equals(str(p, "delete_user_id"))) throw fail(1001, "Account does not exist");
            accounts.values().remove(linked);
            return accountData(linked);
        }
        if (Boolean.TRUE.equals(p.get("bind"))) {
            Account a = byToken(p);
            if (linked != null && linked != a) throw fail(1002, "This account is already linked to another user");
            a.tpUid = tpUid;
            return accountData(a);
        }
        if (linked == null) {
            linked = create(str(p, "type") + "_" + tpUid, "googlegame", null);
            linked.tpUid = tpUid;
            linked.nickname = str(p, "display_name");
            linked.email = (String) p.get("email");
        }
        return accountData(linked);
    }

    private Account create(String username, String userType, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        a.username = username;
        a.nickname = username;
        a.pwHash = password != null ? sha256(password) : null;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.sessToken = UUID.randomUUID().toString().replace("-", "");
        a.userType = userType;
        accounts.put(username, a);
        return a;
    }

    /** The account with this username, else the one bound to this e-mail. */
    private Account find(String name) {
        synchronized (accounts) {
            if (accounts.containsKey(name)) return accounts.get(name);
            for (Account a : accounts.values()) {
                if (a.emailBinding && name.equals(a.email)) return a;
            }
        }
        return null;
    }

    private Account byToken(Map<String, Object> p) {
        String token = str(p, "token");
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (a.token.equals(token)) return a;
            }
        }
        throw fail(1005, "Invalid token");
    }

    /** A guest bound to an e-mail logs in by that e-mail, so it is the name handed back. */
    private Map<String, Object> accountData(Account a) {
        return map("user_id", a.userId, "token", a.token,
                "username", "guest".equals(a.userType) && a.emailBinding ? a.email : a.username,
                "nickname", a.nickname, "pw_hash", a.pwHash, "sess_token", a.sessToken,
                "ext", extraData != null ? extraData : ext(a));
    }

    private static String ext(Account a) {
        return write(map("email_binding", a.emailBinding, "user_type", a.userType));
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Reply fail(int code, String msg) {
        return new Reply(map("code", code, "msg", msg, "data", map()));
    }

    /** An error answer, thrown out of answer(). */
    private static class Reply extends RuntimeException {
        final Map<String, Object> body;

        Reply(Map<String, Object> body) {
            super(String.valueOf(body.get("msg")), null, false, false);
            this.body = body;
        }
    }

    /** Writes JSON; a map entry whose value is null is left out. */
    private static String write(Object v) {
        if (v == null) return "null";
        if (v instanceof Boolean || v instanceof Number) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getValue() != null) sb.append(sb.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof List) {
            for (Object o : (List<?>) v) sb.append(sb.length() == 0 ? "[" : ",").append(write(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Reads JSON: objects to maps, arrays to lists, numbers kept as their text. */
    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    if (skip() == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c != '\\') sb.append(c);
                    else if ((c = s.charAt(i++)) == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : word;
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
