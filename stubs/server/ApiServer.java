// A small replacement of the app's API server for tests and manual runs: the paths that Processor,
// ImageProcessor and SoundProcessor call, under /api. Accounts, tokens, purchases, paid QR codes,
// orders and avatars live in memory; languages, words, QR libraries, promo codes, legal text and
// the demo account come from data.json (system property server.data, else stubs/server/data.json).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final String NOT_PAID = "This QR is not paid.";
    private static final Set<String> AUTHED = Set.of("GET getUserLanguages", "GET words", "GET qrCodeScan",
            "GET languageListCount", "GET validatePromoCode", "GET getSound", "GET user", "POST setUserLanguage",
            "POST qrPurchase", "POST commitOrder", "POST changeEmail", "POST changePassword",
            "POST changeUsername", "POST changeNative", "POST changeTarget", "POST changeProfilePicture");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }
    });
    private final JSONObject data;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    static class Account {
        int id;
        int mainLanguage;
        int targetLanguage;
        int avatarVersion;
        String email;
        String name;
        String password;
        String provider;
        String providerId;
        String token;
        String avatarType;
        byte[] avatar;
        Set<Integer> bought = new TreeSet<>();
        Set<String> paidQr = new HashSet<>();
        Set<String> usedPromos = new HashSet<>();
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private ApiServer(int port) throws IOException {
        String file = System.getProperty("server.data", "stubs/server/data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            JSONArray pre = data.getJSONArray("accounts");
            for (int i = 0; i < pre.length(); i++) {
                JSONObject jo = pre.getJSONObject(i);
                addAccount(jo.getString("email"), jo.getString("name"), jo.getString("password"),
                        jo.getInt("mainLanguage"), jo.getInt("targetLanguage"));
            }
        } catch (JSONException e) {
            throw new IOException("Bad " + file, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ApiServer.this.handle(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server on http://localhost:" + s.http.getAddress().getPort() + "/api");
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (Exception e) {
            r = text(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws Exception {
        String path = ex.getRequestURI().getPath();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body, type);
        if (path.startsWith("/avatars/")) {
            Account a = byId(num(path.substring(9)));
            return a == null || a.avatar == null ? text(404, "No avatar.") : new Reply(200, a.avatarType, a.avatar);
        }
        if (!path.startsWith("/api/")) {
            return text(404, "Not found.");
        }
        String name = path.substring(5);
        String key = ex.getRequestMethod() + " " + (name.startsWith("getSound/") ? "getSound" : name);
        switch (key) {
            case "GET register":
                return json(new JSONObject().put("languages", data.getJSONArray("languages")));
            case "POST register":
                return register(p);
            case "POST login": {
                Account a = byEmail(p.get("email"));
                if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
                    return text(401, "These credentials do not match our records.");
                }
                return json(new JSONArray().put(user(a, ex)));
            }
            case "POST reset-password":
                return byEmail(p.get("email")) == null ? text(404, "We can't find a user with that e-mail address.")
                        : json(new JSONObject().put("status", "We have e-mailed your password reset link."));
            case "GET legacy":
                return json(data.getJSONObject("legacy"));
            case "GET social-login": {
                for (Account a : accounts) {
                    if (a.provider != null && a.provider.equals(p.get("provider")) && a.providerId.equals(p.get("providerId"))) {
                        return json(new JSONObject().put("user", user(a, ex)));
                    }
                }
                return json(new JSONObject().put("error", "This social account is not registered."));
            }
            case "POST register-social":
                return registerSocial(p);
        }
        if (!AUTHED.contains(key)) {
            return text(404, "Not found.");
        }
        Account a = p.get("api_token") == null ? null : tokens.get(p.get("api_token"));
        if (a == null) {
            return text(401, "Unauthenticated.");
        }
        switch (key) {
            case "GET getUserLanguages": {
                JSONArray ja = new JSONArray();
                for (int id : a.bought) {
                    ja.put(new JSONObject().put("languageId", id).put("name", language(id).getString("name")));
                }
                return json(ja);
            }
            case "GET words": {
                JSONObject n = language(p.get("nativeLanguage"));
                JSONObject t = language(p.get("targetLanguage"));
                return n == null || t == null ? text(404, "Unknown language.") : json(tree(n.getInt("id"), t.getInt("id")));
            }
            case "GET languageListCount": {
                JSONObject main = language(p.get("mainLanguageId"));
                JSONArray langs = data.getJSONArray("languages");
                JSONArray ja = new JSONArray();
                for (int i = 0; i < langs.length(); i++) {
                    JSONObject l = langs.getJSONObject(i);
                    if (main != null && l.getInt("id") != main.getInt("id")) {
                        ja.put(new JSONObject().put("name", l.getString("name")).put("count", count(tree(main.getInt("id"), l.getInt("id")))));
                    }
                }
                return json(ja);
            }
            case "GET qrCodeScan": {
                JSONObject lib = qrLibrary(p.get("qrHash"));
                if (lib == null) {
                    return json(new JSONObject().put("error", "This QR code is not valid."));
                }
                if (!lib.getBoolean("paid") && !a.paidQr.contains(lib.getString("qr"))) {
                    return json(new JSONObject().put("error", NOT_PAID));
                }
                return json(userLibrary(lib));
            }
            case "POST qrPurchase": {
                JSONObject lib = qrLibrary(p.get("qrHash"));
                if (lib == null) {
                    return text(404, "This QR code is not valid.");
                }
                a.paidQr.add(lib.getString("qr"));
                return ok();
            }
            case "GET validatePromoCode": {
                JSONObject promo = promo(p.get("promoCode"));
                if (promo == null) {
                    return json(new JSONObject().put("status", "invalid"));
                }
                boolean used = a.usedPromos.contains(promo.getString("code"));
                return json(new JSONObject().put("status", used ? "expired" : promo.getString("status"))
                        .put("type", promo.getString("type")).put("discount", promo.getInt("discount")));
            }
            case "POST commitOrder": {
                JSONObject promo = promo(p.get("promoCode"));
                if (p.get("promoCode") != null && !p.get("promoCode").isEmpty()) {
                    if (promo == null || !promo.getString("status").equals("active") || a.usedPromos.contains(promo.getString("code"))) {
                        return text(422, "The promo code is not valid.");
                    }
                    a.usedPromos.add(promo.getString("code"));
                }
                JSONObject order = new JSONObject(p).put("userId", a.id);
                order.remove("api_token");
                orders.add(order);
                return ok();
            }
            case "POST setUserLanguage": {
                JSONObject l = language(p.get("languageId"));
                if (l == null) {
                    return text(422, "Unknown language.");
                }
                a.bought.add(l.getInt("id"));
                return ok();
            }
            case "POST changeEmail": {
                String email = p.get("newEmail");
                Account other = byEmail(email);
                if (!validEmail(email) || (other != null && other != a)) {
                    return text(422, validEmail(email) ? "The email has already been taken." : "The email must be a valid email address.");
                }
                a.email = email;
                return ok();
            }
            case "POST changePassword": {
                String np = p.get("newPassword");
                if (a.password != null && !a.password.equals(p.get("password"))) {
                    return text(422, "The current password is incorrect.");
                }
                if (np == null || np.isEmpty() || !np.equals(p.get("newPasswordConfirmed"))) {
                    return text(422, "The new password confirmation does not match.");
                }
                a.password = np;
                return ok();
            }
            case "POST changeUsername": {
                String n = p.get("newUsername");
                if (n == null || n.trim().isEmpty()) {
                    return text(422, "The username field is required.");
                }
                a.name = n;
                return ok();
            }
            case "POST changeNative":
            case "POST changeTarget": {
                JSONObject l = language(p.get(key.endsWith("Native") ? "nativeId" : "targetId"));
                if (l == null) {
                    return text(422, "Unknown language.");
                }
                if (key.endsWith("Native")) {
                    a.mainLanguage = l.getInt("id");
                } else {
                    a.targetLanguage = l.getInt("id");
                }
                return ok();
            }
            case "POST changeProfilePicture":
                return avatar(a, body, type, ex);
            case "GET user":
                return json(user(a, ex));
            default: {
                String[] parts = name.split("/");
                JSONObject l = parts.length == 3 ? language(URLDecoder.decode(parts[1], StandardCharsets.UTF_8)) : null;
                if (l == null || wordText(num(parts[2]), l.getInt("id")) == null) {
                    return text(404, "No sound for this word.");
                }
                return new Reply(200, "audio/mpeg", silentMp3());
            }
        }
    }

    private Reply register(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        String password = p.get("password");
        if (!validEmail(email)) {
            return text(422, "The email must be a valid email address.");
        }
        if (byEmail(email) != null) {
            return text(422, "The email has already been taken.");
        }
        if (password == null || password.isEmpty() || !password.equals(p.get("password_confirmation"))) {
            return text(422, "The password confirmation does not match.");
        }
        JSONObject m = language(p.get("mainLanguage"));
        JSONObject t = language(p.get("targetLanguage"));
        if (m == null || t == null) {
            return text(422, "The selected language is invalid.");
        }
        Account a = addAccount(email, p.getOrDefault("name", ""), password, m.getInt("id"), t.getInt("id"));
        return json(new JSONObject().put("id", a.id).put("email", a.email));
    }

    private Reply registerSocial(Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "");
        String provider = p.get("provider");
        String providerId = p.get("providerId");
        if (provider == null || providerId == null) {
            return text(422, "The provider fields are required.");
        }
        for (Account a : accounts) {
            if (provider.equals(a.provider) && providerId.equals(a.providerId)) {
                return text(422, "This social account is already registered.");
            }
        }
        if (!email.isEmpty() && byEmail(email) != null) {
            return text(422, "The email has already been taken.");
        }
        JSONObject m = language(p.get("mainLanguage"));
        JSONObject t = language(p.get("targetLanguage"));
        if (m == null || t == null) {
            return text(422, "The selected language is invalid.");
        }
        Account a = addAccount(email, p.getOrDefault("name", ""), null, m.getInt("id"), t.getInt("id"));
        a.provider = provider;
        a.providerId = providerId;
        return json(new JSONObject().put("id", a.id).put("email", a.email));
    }

    private Reply avatar(Account a, byte[] body, String type, HttpExchange ex) throws JSONException {
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            String d = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            for (int i = s.indexOf(d); i >= 0; ) {
                int next = s.indexOf("\r\n" + d, i + d.length());
                int head = s.indexOf("\r\n\r\n", i);
                if (next < 0 || head < 0) {
                    break;
                }
                String headers = s.substring(i, head);
                if (head < next && headers.contains("name=\"picture\"")) {
                    int ct = headers.toLowerCase().indexOf("content-type:");
                    a.avatarType = ct < 0 ? "image/png" : headers.substring(ct + 13).split("\r\n")[0].trim();
                    a.avatar = Arrays.copyOfRange(body, head + 4, next);
                    a.avatarVersion++;
                    return json(new JSONObject().put("imagePath", user(a, ex).getString("imagePath")));
                }
                i = next + 2;
            }
        }
        return text(422, "The picture field is required.");
    }

    private JSONObject user(Account a, HttpExchange ex) throws JSONException {
        if (a.token == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            a.token = sb.toString();
            tokens.put(a.token, a);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + http.getAddress().getPort();
        }
        String image = a.avatar == null ? "" : "http://" + host + "/avatars/" + a.id + "?v=" + a.avatarVersion;
        return new JSONObject().put("id", a.id).put("name", a.name).put("email", a.email).put("imagePath", image)
                .put("api_token", a.token).put("main_language", language(a.mainLanguage))
                .put("target_language", language(a.targetLanguage));
    }

    // Categories -> libraries -> groups ("items") of the words that have a text in both languages.
    private JSONArray tree(int nat, int tgt) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        JSONArray out = new JSONArray();
        for (int c = 0; c < cats.length(); c++) {
            JSONObject cat = cats.getJSONObject(c);
            JSONArray libs = cat.getJSONArray("libraries");
            JSONArray outLibs = new JSONArray();
            for (int l = 0; l < libs.length(); l++) {
                JSONArray groups = libs.getJSONObject(l).getJSONArray("groups");
                JSONArray outGroups = new JSONArray();
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray items = words(groups.getJSONArray(g), nat, tgt, false);
                    if (items.length() > 0) {
                        outGroups.put(new JSONObject().put("items", items));
                    }
                }
                if (outGroups.length() > 0) {
                    outLibs.put(new JSONObject().put("libraryId", libs.getJSONObject(l).getInt("libraryId"))
                            .put("libraryName", libs.getJSONObject(l).getString("libraryName")).put("words", outGroups));
                }
            }
            out.put(new JSONObject().put("categoryId", cat.getInt("categoryId"))
                    .put("categoryName", cat.getString("categoryName")).put("libraries", outLibs));
        }
        return out;
    }

    private static int count(JSONArray tree) throws JSONException {
        int n = 0;
        for (int c = 0; c < tree.length(); c++) {
            JSONArray libs = tree.getJSONObject(c).getJSONArray("libraries");
            for (int l = 0; l < libs.length(); l++) {
                JSONArray groups = libs.getJSONObject(l).getJSONArray("words");
                for (int g = 0; g < groups.length(); g++) {
                    n += groups.getJSONObject(g).getJSONArray("items").length();
                }
            }
        }
        return n;
    }

    private JSONObject userLibrary(JSONObject lib) throws JSONException {
        int nat = lib.getInt("nativeLanguageId");
        int tgt = lib.getInt("targetLanguageId");
        JSONArray groups = lib.getJSONArray("groups");
        JSONArray out = new JSONArray();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject gr = groups.getJSONObject(g);
            out.put(new JSONObject().put("id", gr.getInt("id")).put("words", words(gr.getJSONArray("words"), nat, tgt, true)));
        }
        return new JSONObject().put("id", lib.getInt("id")).put("libraryName", lib.getString("libraryName"))
                .put("nativeLanguageId", nat).put("targetLanguageId", tgt).put("groups", out);
    }

    private JSONArray words(JSONArray ids, int nat, int tgt, boolean user) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            int id = ids.getInt(i);
            String n = wordText(id, nat);
            String t = wordText(id, tgt);
            if (n != null && t != null) {
                JSONObject w = new JSONObject().put("nativeLanguage", n).put("targetLanguage", t);
                out.put(user ? w.put("pivot", new JSONObject().put("wordId", id)) : w.put("id", id));
            }
        }
        return out;
    }

    private String wordText(int wordId, int languageId) throws JSONException {
        JSONArray langs = data.getJSONArray("wordLanguages");
        JSONArray texts = data.getJSONObject("words").optJSONArray(String.valueOf(wordId));
        for (int i = 0; texts != null && i < langs.length(); i++) {
            if (langs.getInt(i) == languageId) {
                return texts.optString(i, null);
            }
        }
        return null;
    }

    // A language by id, or by a request value that is its id or its name.
    private JSONObject language(Object key) throws JSONException {
        JSONArray langs = data.getJSONArray("languages");
        for (int i = 0; key != null && i < langs.length(); i++) {
            JSONObject l = langs.getJSONObject(i);
            if (key.toString().equals(String.valueOf(l.getInt("id"))) || key.toString().equalsIgnoreCase(l.getString("name"))) {
                return new JSONObject().put("id", l.getInt("id")).put("name", l.getString("name"));
            }
        }
        return null;
    }

    private JSONObject qrLibrary(String qr) throws JSONException {
        return find(data.getJSONArray("userLibraries"), "qr", qr);
    }

    private JSONObject promo(String code) throws JSONException {
        return find(data.getJSONArray("promoCodes"), "code", code);
    }

    private static JSONObject find(JSONArray ja, String field, String value) throws JSONException {
        for (int i = 0; value != null && i < ja.length(); i++) {
            if (ja.getJSONObject(i).getString(field).equalsIgnoreCase(value.trim())) {
                return ja.getJSONObject(i);
            }
        }
        return null;
    }

    private Account addAccount(String email, String name, String password, int main, int target) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.name = name;
        a.password = password;
        a.mainLanguage = main;
        a.targetLanguage = target;
        accounts.add(a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byId(int id) {
        return id > 0 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // Query string, then a JSON body or a form body; later values win.
    private static Map<String, String> params(String query, byte[] body, String type) throws JSONException {
        Map<String, String> p = new HashMap<>();
        form(query, p);
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            JSONObject jo = new JSONObject(s);
            for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, jo.isNull(k) ? null : jo.get(k).toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(s, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // Ten silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono): header, then all-zero side
    // info and data, which decodes to silence.
    private static byte[] silentMp3() {
        byte[] b = new byte[104 * 10];
        for (int i = 0; i < b.length; i += 104) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = 0x10;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    private static Reply ok() throws JSONException {
        return json(new JSONObject().put("status", "ok"));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String message) {
        return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
