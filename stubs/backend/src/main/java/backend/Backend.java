/*
 * The backend stand-in (stubs/backend): a small working replacement of the app's own web server,
 * which cannot be had. It serves, over HTTPS on port 443, the endpoints listed in README.md under
 * "## Endpoints" for the hosts the code names (portal.example, buildlearn.example, app-host.example),
 * from the data file stubs/backend/data.json; what the app writes (sessions, sign-ups, bookmarks,
 * follows, votes, proves, answers, questions, push tokens) is kept in memory. The test JVM reaches
 * it through -Djdk.net.hosts.file and trusts its certificate (build/backend-keystore.sh).
 * Nothing in its data is VIP or bought; only a test's own call (makeVip, recordPurchase) grants that.
 * Start: Backend.start() in-process, or its main.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    static final int PAGE = 20;
    static final String FILES_PATH = "/sites/default/files/";

    final HttpsServer server;
    final JSONObject data;
    final String files;
    /** "session_name=sessid" → {uid, token}. */
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<Integer, String> pushTokens = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    private Backend(JSONObject data, SSLContext ssl, int port) throws IOException {
        this.data = data;
        this.files = data.optString("files");
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts it with the data file, keystore and port of the system properties, or their defaults. */
    public static Backend start() throws Exception {
        return start(System.getProperty("backend.data", "stubs/backend/data.json"),
                System.getProperty("backend.keystore", "target/backend/keystore.p12"),
                System.getProperty("backend.password", "changeit"),
                Integer.getInteger("backend.port", 443));
    }

    public static Backend start(String dataFile, String keystore, String password, int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        return new Backend(data, ssl, port);
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in serving https on " + System.getProperty("backend.address", "127.0.0.1") + ":"
                + Integer.getInteger("backend.port", 443));
    }

    // ---- what only a test grants

    /** Gives the user the VIP role (8). */
    public synchronized void makeVip(int uid) throws JSONException {
        user(uid).getJSONObject("roles").put("8", "vip");
    }

    /** Records that the user bought the ebook. */
    public synchronized void recordPurchase(int uid, int nid) throws JSONException {
        list(user(uid), "purchases").put(nid);
    }

    /** The push token that the app last sent for the user, or null. */
    public synchronized String pushToken(int uid) {
        return pushTokens.get(uid);
    }

    // ---- the router

    static final class Fail extends RuntimeException {
        final int status;
        final String field;

        Fail(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith(FILES_PATH)) {
                    String name = URLDecoder.decode(path.substring(FILES_PATH.length()), StandardCharsets.UTF_8);
                    out = file(name);
                    type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                            : name.endsWith(".mp4") ? "video/mp4" : "application/pdf";
                } else {
                    JSONObject body = in.length == 0 ? new JSONObject() : new JSONObject(new String(in, StandardCharsets.UTF_8));
                    out = route(ex.getRequestMethod(), path, q, body, me(ex)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = ("{\"form_errors\":{\"" + f.field + "\":" + JSONObject.quote(f.getMessage()) + "}}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The query's parameters, decoded here: the app leaves brackets as they are (parameter[page]). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key.startsWith("parameter[") ? key.substring(10, key.length() - 1) : key,
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    Object route(String method, String path, Map<String, String> q, JSONObject body, JSONObject me) throws Exception {
        // Numbers in the path become "#"; their values go to ids in order.
        List<Integer> ids = new ArrayList<>();
        StringBuilder pattern = new StringBuilder();
        for (String part : path.substring(1).split("/")) {
            if (part.matches("\\d+")) {
                ids.add(Integer.parseInt(part));
                part = "#";
            }
            pattern.append('/').append(part);
        }
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
        switch (method + " " + pattern) {
            case "GET /android/taxonomy":
                return data.getJSONArray("taxonomy");
            case "GET /android/content":
                return new JSONObject().put("content", contentList(q.get("type"), q.get("sort"), q.get("filter"), page));
            case "GET /android/content/#":
                return detail(node(ids.get(0)), me);
            case "GET /android/content/#/type":
                return new JSONArray().put(question(ids.get(0)) != null ? "questions" : node(ids.get(0)).getString("type"));
            case "GET /android/calendar":
                return new JSONObject().put("calendar", data.getJSONArray("calendar"));
            case "GET /android/advisor": {
                JSONArray out = new JSONArray();
                for (JSONObject u : each(data.getJSONArray("users")))
                    if (u.optBoolean("advisor"))
                        out.put(new JSONObject().put("uid", u.getInt("uid")));
                return out;
            }
            case "GET /android/recaptcha":
                return new JSONObject().put("recaptcha", data.optBoolean("recaptcha"));
            case "GET /android/search":
                return search(q.getOrDefault("value", ""), q.getOrDefault("type", ""), page);
            case "GET /android/playlist": {
                JSONArray out = new JSONArray();
                for (JSONObject p : each(data.getJSONArray("playlists")))
                    out.put(new JSONObject().put("tid", p.getInt("tid")).put("name", p.getString("name"))
                            .put("picture", url(p.opt("picture"))).put("film_counts", films(p.getInt("tid")).size()));
                return out;
            }
            case "GET /android/playlist/#/films": {
                JSONArray out = new JSONArray();
                for (JSONObject n : page(films(ids.get(0)), page))
                    out.put(item(n).put("film_time", n.getInt("film_time")));
                return out;
            }
            case "GET /android/pedia":
                return pediaList(each(data.getJSONArray("pedia")), page);
            case "GET /android/pedia/search": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject t : each(data.getJSONArray("pedia")))
                    if (contains(t.getString("name"), q.getOrDefault("value", "")))
                        found.add(t);
                return pediaList(found, page);
            }
            case "GET /android/pedia/#":
                return pedia(ids.get(0));
            case "GET /android/question":
                return questionList(q.getOrDefault("domain", "all"), "", me, page);
            case "GET /android/question/list/search":
                return questionList(q.getOrDefault("domain", "all"), q.getOrDefault("value", ""), me, -1);
            case "GET /android/question/#":
                return questionJson(mustQuestion(ids.get(0)), me).put("body", mustQuestion(ids.get(0)).getString("body"));
            case "GET /android/question/#/answers":
                return answers(ids.get(0), me, page);
            case "POST /android/question/#/follow":
                return follow(mustQuestion(ids.get(0)), login(me), body.optString("action"));
            case "POST /android/question/#/answer":
                return addAnswer(mustQuestion(ids.get(0)), login(me), body);
            case "POST /android/question/add":
                return addQuestion(login(me), body);
            case "POST /android/comment/#/vote":
                return vote(answer(ids.get(0)), login(me), body.optString("vote"));
            case "POST /android/comment/#/prove":
                return prove(answer(ids.get(0)), login(me), body.optString("type"));
            case "POST /android/comment/#/edit":
                return editAnswer(answer(ids.get(0)), login(me), body);
            case "GET /android/user/#":
                return profile(user(ids.get(0)));
            case "GET /android/user/#/bookmarks": {
                JSONArray out = new JSONArray();
                for (JSONObject n : nodes(list(self(me, ids.get(0)), "bookmarks")))
                    if (n.getString("type").equals(q.get("type")))
                        out.put(item(n));
                return out;
            }
            case "POST /android/user/#/bookmarks":
                return bookmark(self(me, ids.get(0)), node(body.optInt("nid")), body.optString("action"));
            case "GET /android/user/#/purchases": {
                JSONObject user = self(me, ids.get(0));
                JSONArray out = new JSONArray();
                for (JSONObject n : nodes(list(user, "purchases")))
                    if (n.getString("type").equals(q.getOrDefault("type", "publication")))
                        out.put(item(n).put("filename", n.getString("file")));
                return out;
            }
            case "POST /android/user/login":
                return login(body.optString("username"), body.optString("password"));
            case "POST /android/user/register":
                return register(body);
            case "POST /android/user/request_new_password":
                if (userBy("mail", body.optString("name")) == null)
                    throw new Fail(406, "name", "No account uses this email address.");
                return new JSONObject();
            case "POST /android/push_token":
                pushTokens.put(login(me).getInt("uid"), body.optString("token"));
                return new JSONObject();
            default:
                throw new Fail(404, "path", "No such endpoint: " + method + " " + path);
        }
    }

    // ---- users and sessions

    /** The user whose session the Cookie header names; a POST must also carry its X-CSRF-Token. */
    JSONObject me(HttpExchange ex) throws JSONException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null)
            return null;
        for (String part : cookie.split(";")) {
            JSONObject session = sessions.get(part.trim());
            if (session != null && (!ex.getRequestMethod().equals("POST")
                    || session.getString("token").equals(ex.getRequestHeaders().getFirst("X-CSRF-Token"))))
                return user(session.getInt("uid"));
        }
        return null;
    }

    static JSONObject login(JSONObject me) {
        if (me == null)
            throw new Fail(403, "session", "Log in first.");
        return me;
    }

    /** The session user, who must be the user of the path. */
    JSONObject self(JSONObject me, int uid) throws JSONException {
        if (login(me).getInt("uid") != uid)
            throw new Fail(403, "uid", "Only the user may see or change this.");
        return me;
    }

    JSONObject user(int uid) throws JSONException {
        for (JSONObject u : each(data.getJSONArray("users")))
            if (u.getInt("uid") == uid)
                return u;
        throw new Fail(404, "uid", "No such user.");
    }

    JSONObject userBy(String field, String value) throws JSONException {
        for (JSONObject u : each(data.getJSONArray("users")))
            if (u.optString(field).equalsIgnoreCase(value) && !value.isEmpty())
                return u;
        return null;
    }

    JSONObject login(String username, String password) throws JSONException {
        JSONObject u = userBy("name", username);
        if (u == null)
            u = userBy("mail", username);
        if (u == null)
            throw new Fail(406, "name", "Unknown user name.");
        if (!u.getString("pass").equals(password))
            throw new Fail(406, "pass", "Wrong password.");
        String name = "SESS" + hex(8);
        String sessid = hex(16);
        String token = hex(16);
        sessions.put(name + "=" + sessid, new JSONObject().put("uid", u.getInt("uid")).put("token", token));
        JSONObject user = new JSONObject().put("uid", u.getInt("uid")).put("name", u.getString("name"))
                .put("full_name", u.getString("full_name")).put("mail", u.getString("mail")).put("picture", url(u.opt("picture")))
                .put("roles", u.getJSONObject("roles")).put("userpoint", u.getString("userpoint"));
        return new JSONObject().put("sessid", sessid).put("session_name", name).put("token", token)
                .put("ebook_key", u.getString("ebook_key")).put("user", user);
    }

    JSONObject register(JSONObject body) throws JSONException {
        String name = body.optString("name").trim();
        String mail = body.optString("mail").trim();
        if (name.isEmpty() || userBy("name", name) != null)
            throw new Fail(406, "name", name.isEmpty() ? "The user name is required." : "The user name is taken.");
        if (!mail.matches("[^@\\s]+@[^@\\s]+") || userBy("mail", mail) != null)
            throw new Fail(406, "mail", "The email address is not valid or is taken.");
        if (body.optString("pass").length() < 6)
            throw new Fail(406, "pass", "The password needs at least 6 characters.");
        JSONArray users = data.getJSONArray("users");
        int uid = 0;
        for (JSONObject u : each(users))
            uid = Math.max(uid, u.getInt("uid"));
        users.put(new JSONObject().put("uid", uid + 1).put("name", name).put("pass", body.optString("pass")).put("mail", mail)
                .put("full_name", body.optString("full_name")).put("phone", body.optString("phone")).put("picture", JSONObject.NULL)
                .put("roles", new JSONObject().put("2", "authenticated user")).put("advisor", false).put("experts", new JSONArray())
                .put("userpoint", "0").put("ebook_key", hex(8)));
        return new JSONObject().put("uid", uid + 1);
    }

    JSONObject profile(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject().put("uid", u.getInt("uid"));
        for (String field : new String[]{"full_name", "name", "education_degree", "education_field", "university", "job", "about_me", "roles"})
            out.put(field, u.opt(field) == null ? JSONObject.NULL : u.opt(field));
        JSONArray experts = new JSONArray();
        for (int tid : ints(u.getJSONArray("experts")))
            experts.put(new JSONObject().put("" + tid, termName(tid)));
        return out.put("picture", url(u.opt("picture"))).put("experts", experts);
    }

    JSONObject bookmark(JSONObject me, JSONObject node, String action) throws JSONException {
        JSONArray marks = list(me, "bookmarks");
        List<Integer> nids = ints(marks);
        int at = nids.indexOf(node.getInt("nid"));
        if (action.equals("bookmark") && at < 0)
            marks.put(node.getInt("nid"));
        else if (action.equals("unbookmark") && at >= 0)
            marks.remove(at);
        else if (!action.equals("bookmark") && !action.equals("unbookmark"))
            throw new Fail(406, "action", "The action is bookmark or unbookmark.");
        return new JSONObject();
    }

    // ---- content

    JSONObject node(int nid) throws JSONException {
        for (JSONObject n : each(data.getJSONArray("nodes")))
            if (n.getInt("nid") == nid)
                return n;
        throw new Fail(404, "nid", "No such content.");
    }

    List<JSONObject> nodes(JSONArray nids) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int nid : ints(nids))
            out.add(node(nid));
        return out;
    }

    List<JSONObject> films(int tid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : each(data.getJSONArray("nodes")))
            if (n.getString("type").equals("film") && n.optInt("playlist") == tid)
                out.add(n);
        return out;
    }

    static int price(JSONObject n) {
        return n.optInt("price", n.optInt("sell_price"));
    }

    JSONArray contentList(String type, String sort, String filter, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        List<String> kinds = type.equals("homepage") ? Arrays.asList("college", "education", "product_kit") : Arrays.asList(type);
        List<String> keep = filter == null || filter.isEmpty() ? null : Arrays.asList(filter.split(","));
        for (JSONObject n : each(data.getJSONArray("nodes")))
            if (kinds.contains(n.getString("type")) && (keep == null || !n.has("college_type") || keep.contains(n.getString("college_type"))))
                found.add(n);
        Comparator<JSONObject> order = "cheap".equals(sort) ? Comparator.comparingInt(Backend::price)
                : "expensive".equals(sort) ? Comparator.comparingInt(Backend::price).reversed()
                : Comparator.comparingInt((JSONObject n) -> n.optInt("changed")).reversed();
        found.sort(order);
        JSONArray out = new JSONArray();
        for (JSONObject n : page(found, page))
            out.put(type.equals("homepage") ? new JSONObject().put("nid", n.getInt("nid")).put("title", n.getString("title"))
                    .put("picture", url(n.opt("picture"))).put("type", n.getString("type")) : item(n));
        return out;
    }

    /** A node as the lists show it (ContentLoader's fields for its type). */
    JSONObject item(JSONObject n) throws JSONException {
        String type = n.getString("type");
        JSONObject o = new JSONObject().put("nid", n.getInt("nid")).put("title", n.getString("title")).put("uid", n.getInt("uid"))
                .put("changed", n.getInt("changed")).put("picture", url(n.opt("picture")))
                .put("author_name", user(n.getInt("uid")).getString("full_name"));
        if (type.equals("publication"))
            o.put("price", n.getInt("price"));
        if (type.equals("podcast"))
            o.put("audio", url(n.getString("audio"))).put("audio_size", Media.mp3().length);
        if (n.has("picture_s"))
            o.put("picture_s", n.isNull("picture_s") ? JSONObject.NULL : n.getString("picture_s").isEmpty() ? "" : url(n.getString("picture_s")));
        if (n.has("sell_price"))
            o.put("sell_price", n.getInt("sell_price")).put("list_price", n.getInt("list_price"));
        if (n.has("college_step"))
            o.put("college_step", n.getJSONObject("college_step"));
        if (n.has("discount"))
            o.put("discount", n.getJSONObject("discount"));
        return o;
    }

    /** One node with everything its detail screen reads. */
    JSONObject detail(JSONObject n, JSONObject me) throws JSONException {
        JSONObject author = user(n.getInt("uid"));
        JSONObject o = item(n).put("type", n.getString("type")).put("body", n.getString("body"))
                .put("author", new JSONObject().put("uid", author.getInt("uid")).put("name", author.getString("full_name"))
                        .put("picture", url(author.opt("picture"))).put("about", author.opt("about_me") == null ? JSONObject.NULL : author.opt("about_me")));
        int nid = n.getInt("nid");
        if (me != null)
            o.put("bookmark", ints(list(me, "bookmarks")).contains(nid) ? 1 : 0);
        for (String field : new String[]{"start", "college_step", "webinar", "model", "film_time", "page_number"})
            if (n.has(field))
                o.put(field, n.get(field));
        if (n.has("film"))
            o.put("film", n.getString("type").equals("film") && !vip(me) ? JSONObject.NULL : url(n.opt("film")));
        if (n.has("film_link"))
            o.put("film_link", url(n.opt("film_link")));
        if (n.has("products")) {
            JSONArray products = new JSONArray();
            for (JSONObject p : each(n.getJSONArray("products")))
                products.put(new JSONObject(p.toString()).put("picture", url(p.getString("picture"))));
            o.put("products", products);
        }
        if (n.has("file")) {
            boolean bought = me != null && ints(list(me, "purchases")).contains(nid);
            o.put("bought", bought);
            o.put("file", me != null && (bought || n.getInt("price") == 0)
                    ? files + "ebooks/" + me.getInt("uid") + "/" + n.getString("file") : JSONObject.NULL);
        }
        return o;
    }

    boolean vip(JSONObject me) throws JSONException {
        return me != null && me.getJSONObject("roles").has("8");
    }

    JSONArray search(String value, String types, int page) throws JSONException {
        List<String> kinds = types.isEmpty() ? null : Arrays.asList(types.split(","));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : each(data.getJSONArray("nodes")))
            if (!n.getString("type").equals("film") && (kinds == null || kinds.contains(n.getString("type")))
                    && (contains(n.getString("title"), value) || contains(n.getString("body"), value)))
                found.add(n);
        found.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("changed")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject n : page(found, page))
            out.put(new JSONObject().put("nid", n.getInt("nid")).put("type", n.getString("type"))
                    .put("title", n.getString("title")).put("picture", url(n.opt("picture"))));
        return out;
    }

    // ---- the encyclopedia

    JSONArray pediaList(List<JSONObject> terms, int page) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : page(terms, page))
            out.put(new JSONObject().put("tid", t.getInt("tid")).put("name", t.getString("name")).put("image", url(t.opt("image"))));
        return out;
    }

    JSONObject pedia(int tid) throws JSONException {
        for (JSONObject t : each(data.getJSONArray("pedia"))) {
            if (t.getInt("tid") != tid)
                continue;
            JSONArray advisors = new JSONArray();
            for (int uid : ints(t.getJSONArray("advisors"))) {
                JSONObject u = user(uid);
                advisors.put(new JSONObject().put("uid", uid).put("name", u.getString("name"))
                        .put("full_name", u.getString("full_name")).put("image", url(u.opt("picture"))));
            }
            return new JSONObject().put("pedia", new JSONObject().put("name", t.getString("name"))
                    .put("description", t.getString("description")).put("image", url(t.opt("image")))).put("advisors", advisors);
        }
        throw new Fail(404, "tid", "No such term.");
    }

    String termName(int tid) throws JSONException {
        for (JSONObject t : each(data.getJSONArray("taxonomy")))
            if (t.getInt("tid") == tid)
                return t.getString("name");
        throw new Fail(406, "tid", "No such subject.");
    }

    // ---- questions and answers

    JSONObject question(int nid) throws JSONException {
        for (JSONObject q : each(data.getJSONArray("questions")))
            if (q.getInt("nid") == nid)
                return q;
        return null;
    }

    JSONObject mustQuestion(int nid) throws JSONException {
        JSONObject q = question(nid);
        if (q == null)
            throw new Fail(404, "nid", "No such question.");
        return q;
    }

    JSONObject answer(int cid) throws JSONException {
        for (JSONObject a : each(data.getJSONArray("answers")))
            if (a.getInt("cid") == cid)
                return a;
        throw new Fail(404, "cid", "No such answer.");
    }

    List<JSONObject> answersOf(int nid) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : each(data.getJSONArray("answers")))
            if (a.getInt("nid") == nid)
                out.add(a);
        return out;
    }

    JSONArray questionList(String domain, String value, JSONObject me, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : each(data.getJSONArray("questions")))
            if (inDomain(q, domain, me) && (contains(q.getString("title"), value) || contains(q.getString("body"), value)))
                found.add(q);
        found.sort(Comparator.comparingLong((JSONObject q) -> q.optLong("created")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject q : page < 0 ? found : page(found, page))
            out.put(questionJson(q, me));
        return out;
    }

    boolean inDomain(JSONObject q, String domain, JSONObject me) throws JSONException {
        if (domain.equals("all"))
            return true;
        if (me == null)
            return false;
        int uid = me.getInt("uid");
        switch (domain) {
            case "my_question":
                return q.getInt("uid") == uid;
            case "following":
                return ints(q.getJSONArray("followers")).contains(uid);
            case "my_response":
                for (JSONObject a : answersOf(q.getInt("nid")))
                    if (a.getInt("uid") == uid)
                        return true;
                return false;
            case "related":
                for (int tid : ints(q.getJSONArray("tids")))
                    if (ints(me.getJSONArray("experts")).contains(tid))
                        return true;
                return false;
            default:
                throw new Fail(406, "domain", "No such domain.");
        }
    }

    JSONObject questionJson(JSONObject q, JSONObject me) throws JSONException {
        JSONObject author = user(q.getInt("uid"));
        JSONArray experts = new JSONArray();
        for (int tid : ints(q.getJSONArray("tids")))
            experts.put(new JSONObject().put("tid", tid).put("name", termName(tid)));
        int byExpert = 0, byAsker = 0, byAdvisor = 0;
        List<JSONObject> answers = answersOf(q.getInt("nid"));
        for (JSONObject a : answers) {
            byExpert += user(a.getInt("uid")).optBoolean("advisor") ? 1 : 0;
            byAsker += a.optInt("prove_by_asker");
            byAdvisor += a.optInt("prove_by_advisor");
        }
        return new JSONObject().put("nid", q.getInt("nid")).put("uid", q.getInt("uid")).put("title", q.getString("title"))
                .put("created", q.getLong("created")).put("author_pic", url(author.opt("picture")))
                .put("author_name", author.getString("full_name")).put("experts", experts).put("answers_count", answers.size())
                .put("answer_by_expert_count", byExpert).put("prove_answer_by_asker_count", byAsker)
                .put("prove_answer_by_advisor_count", byAdvisor).put("vote_points", q.optInt("vote_points"))
                .put("user_follow", me != null && ints(q.getJSONArray("followers")).contains(me.getInt("uid")));
    }

    /** The answers in order, each followed by its replies, a page of 20; user_vote null where the user may not vote, no files without attachments. */
    JSONArray answers(int nid, JSONObject me, int page) throws JSONException {
        mustQuestion(nid);
        List<JSONObject> all = answersOf(nid);
        all.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("created")));
        List<JSONObject> ordered = new ArrayList<>();
        for (JSONObject a : all) {
            if (a.getInt("pid") != 0)
                continue;
            ordered.add(a);
            for (JSONObject r : all)
                if (r.getInt("pid") == a.getInt("cid"))
                    ordered.add(r);
        }
        JSONArray out = new JSONArray();
        for (JSONObject a : page(ordered, page)) {
            JSONObject author = user(a.getInt("uid"));
            JSONObject votes = a.getJSONObject("votes");
            int points = 0;
            for (java.util.Iterator<String> it = votes.keys(); it.hasNext(); )
                points += votes.getInt(it.next());
            JSONArray attached = new JSONArray();
            for (int i = 0; i < a.getJSONArray("files").length(); i++)
                attached.put(new JSONObject().put("uri", url(a.getJSONArray("files").getString(i))));
            out.put(new JSONObject().put("cid", a.getInt("cid")).put("pid", a.getInt("pid")).put("uid", a.getInt("uid"))
                    .put("author_name", author.getString("full_name")).put("author_pic", url(author.opt("picture")))
                    .put("created", a.getLong("created")).put("body", a.getString("body")).put("vote_points", points)
                    .put("user_vote", me == null || me.getInt("uid") == a.getInt("uid") ? JSONObject.NULL : votes.optInt("" + me.getInt("uid")))
                    .put("prove_by_advisor", a.getInt("prove_by_advisor")).put("prove_by_asker", a.getInt("prove_by_asker"))
                    .putOpt("files", attached.length() > 0 ? attached : null));
        }
        return out;
    }

    JSONObject follow(JSONObject q, JSONObject me, String action) throws JSONException {
        JSONArray followers = q.getJSONArray("followers");
        int at = ints(followers).indexOf(me.getInt("uid"));
        if (action.equals("follow") && at < 0)
            followers.put(me.getInt("uid"));
        else if (action.equals("unfollow") && at >= 0)
            followers.remove(at);
        else if (!action.equals("follow") && !action.equals("unfollow"))
            throw new Fail(406, "action", "The action is follow or unfollow.");
        return new JSONObject().put("user_follow", action.equals("follow"));
    }

    int nextId(String array, String field, int floor) throws JSONException {
        int max = floor;
        for (JSONObject o : each(data.getJSONArray(array)))
            max = Math.max(max, o.getInt(field));
        return max + 1;
    }

    JSONObject addAnswer(JSONObject q, JSONObject me, JSONObject body) throws JSONException {
        if (body.optString("body").trim().isEmpty())
            throw new Fail(406, "body", "The answer is empty.");
        int pid = body.optInt("pid");
        if (pid != 0 && (answer(pid).getInt("nid") != q.getInt("nid") || answer(pid).getInt("pid") != 0))
            throw new Fail(406, "pid", "Replies go to an answer of this question.");
        int cid = nextId("answers", "cid", 0);
        data.getJSONArray("answers").put(new JSONObject().put("cid", cid).put("nid", q.getInt("nid")).put("pid", pid)
                .put("uid", me.getInt("uid")).put("body", body.getString("body")).put("created", System.currentTimeMillis() / 1000)
                .put("votes", new JSONObject()).put("prove_by_advisor", 0).put("prove_by_asker", 0).put("files", new JSONArray()));
        return new JSONObject().put("cid", cid);
    }

    JSONObject editAnswer(JSONObject a, JSONObject me, JSONObject body) throws JSONException {
        if (a.getInt("uid") != me.getInt("uid"))
            throw new Fail(403, "cid", "Only its author edits an answer.");
        if (body.optString("body").trim().isEmpty())
            throw new Fail(406, "body", "The answer is empty.");
        a.put("body", body.getString("body"));
        JSONArray kept = new JSONArray();
        JSONArray sent = body.optJSONArray("files");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String uri = sent.getJSONObject(i).getString("uri");
            kept.put(uri.substring(uri.lastIndexOf('/') + 1));
        }
        a.put("files", kept);
        return new JSONObject().put("cid", a.getInt("cid"));
    }

    JSONObject addQuestion(JSONObject me, JSONObject body) throws JSONException {
        if (body.optString("title").trim().isEmpty())
            throw new Fail(406, "title", "The title is empty.");
        termName(body.optInt("tid"));
        int nid = Math.max(nextId("questions", "nid", 0), nextId("nodes", "nid", 0));
        data.getJSONArray("questions").put(new JSONObject().put("nid", nid).put("uid", me.getInt("uid"))
                .put("title", body.getString("title")).put("body", body.optString("body")).put("created", System.currentTimeMillis() / 1000)
                .put("tids", new JSONArray().put(body.optInt("tid"))).put("vote_points", 0).put("followers", new JSONArray()));
        return new JSONObject().put("nid", nid);
    }

    /** One vote a user: up or down moves it by one within -1..1; the author does not vote. */
    JSONObject vote(JSONObject a, JSONObject me, String direction) throws JSONException {
        if (a.getInt("uid") == me.getInt("uid"))
            throw new Fail(403, "vote", "Nobody votes on their own answer.");
        if (!direction.equals("up") && !direction.equals("down"))
            throw new Fail(406, "vote", "The vote is up or down.");
        JSONObject votes = a.getJSONObject("votes");
        String key = "" + me.getInt("uid");
        int vote = Math.max(-1, Math.min(1, votes.optInt(key) + (direction.equals("up") ? 1 : -1)));
        votes.put(key, vote);
        int points = 0;
        for (java.util.Iterator<String> it = votes.keys(); it.hasNext(); )
            points += votes.getInt(it.next());
        return new JSONObject().put("vote_points", points).put("user_vote", vote);
    }

    /** The asker proves one answer of their question, an advisor one; nobody their own answer, and no reply. */
    JSONObject prove(JSONObject a, JSONObject me, String kind) throws JSONException {
        JSONObject q = mustQuestion(a.getInt("nid"));
        String field = "prove_by_" + kind;
        boolean allowed = a.getInt("uid") != me.getInt("uid") && (kind.equals("asker") ? q.getInt("uid") == me.getInt("uid")
                : kind.equals("advisor") && me.optBoolean("advisor"));
        if (!allowed || a.getInt("pid") != 0)
            throw new Fail(403, "type", "This user may not prove this answer so.");
        for (JSONObject other : answersOf(q.getInt("nid")))
            if (other.optInt(field) == 1)
                throw new Fail(403, "type", "An answer of this question is proved already.");
        a.put(field, 1);
        return new JSONObject().put(field, 1);
    }

    // ---- files

    /** A file named in the data, generated: pictures, audio, video, attachments, and ebooks for their user. */
    byte[] file(String name) throws Exception {
        if (name.startsWith("ebooks/")) {
            String[] parts = name.split("/");
            JSONObject user = user(Integer.parseInt(parts[1]));
            for (JSONObject n : each(data.getJSONArray("nodes"))) {
                if (!n.optString("file").equals(parts[2]))
                    continue;
                if (n.getInt("price") != 0 && !ints(list(user, "purchases")).contains(n.getInt("nid")))
                    throw new Fail(403, "file", "The ebook is not bought.");
                return Media.encrypt(Media.pdf("Ebook " + n.getInt("nid"), n.optInt("page_number", 3)), user.getString("ebook_key"));
            }
        } else if (!name.contains("/") && data.toString().contains("\"" + name + "\"")) {
            if (name.endsWith(".png"))
                return Media.png(name);
            if (name.endsWith(".mp3"))
                return Media.mp3();
            if (name.endsWith(".mp4"))
                return Media.mp4();
            if (name.endsWith(".pdf"))
                return Media.pdf(name, 2);
        }
        throw new Fail(404, "file", "No such file.");
    }

    // ---- small helpers

    Object url(Object name) {
        return name == null || name == JSONObject.NULL ? JSONObject.NULL : files + name;
    }

    static boolean contains(String text, String value) {
        return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
    }

    static <T> List<T> page(List<T> all, int page) {
        return all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE));
    }

    static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getJSONObject(i));
        return out;
    }

    static List<Integer> ints(JSONArray array) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getInt(i));
        return out;
    }

    /** The user's array of that name, made empty when missing. */
    static JSONArray list(JSONObject user, String name) throws JSONException {
        if (!user.has(name))
            user.put(name, new JSONArray());
        return user.getJSONArray(name);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }
}
