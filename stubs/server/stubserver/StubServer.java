// Stands in for the app's REST server: the endpoints the app calls under /api/, a plain sign-in page standing in
// for the SSO service under /sso/ and placeholder images under /img/, all served from the in-memory Store.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Store.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;

public final class StubServer {
    private static final String CF = "tarmac.change_flight", CT = "tarmac.change_turnaround", VR = "tarmac.view_turnaroundclosereportformat";

    private record Token(String user, Instant expiry) {}

    private record Res(int code, String type, byte[] body, Map<String, String> headers) {}

    private static final class Err extends RuntimeException {
        final int code;

        Err(int code, String detail) { super(detail); this.code = code; }
    }

    private final Store db;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<Integer, Set<String>> players = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long accessLifetime = 3600;
    private String minimum, latest;

    /** Loads stubs/server/seed.json (relative to the working directory) and listens on the port (0: a free one). */
    public static StubServer start(int port) throws IOException { return new StubServer(port, new Store(Path.of("stubs/server/seed.json"))); }

    private StubServer(int port, Store db) throws IOException {
        this.db = db;
        setVersions(str(obj(db.seed, "versions"), "minimum"), str(obj(db.seed, "versions"), "latest"));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    public synchronized void setAccessTokenLifetimeSeconds(long s) { accessLifetime = s; }

    public synchronized void expireAccessTokens() { access.replaceAll((k, t) -> new Token(t.user(), Instant.EPOCH)); }

    /** Versions like "0.11.0", or "0.11.0+161" to compare the build number too. */
    public synchronized void setVersions(String minimum, String latest) { this.minimum = minimum; this.latest = latest; }

    public synchronized void revokeRefreshTokens() { refresh.clear(); }

    public static void main(String[] args) throws Exception {
        System.out.println("Serving http://localhost:" + start(8765).port() + "/api/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Res r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            synchronized (this) { r = route(ex, body); }
        } catch (Err e) {
            r = reply(e.code, o("detail", e.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException | ClassCastException e) {
            r = reply(400, o("detail", "Malformed request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            r = reply(500, o("detail", "Server error: " + e));
        }
        if (r.headers() != null) r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body() == null ? -1 : r.body().length);
        if (r.body() != null) ex.getResponseBody().write(r.body());
        ex.close();
    }

    private Res route(HttpExchange ex, String raw) throws IOException {
        String m = ex.getRequestMethod(), auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] s = ex.getRequestURI().getRawPath().replaceAll("/+$", "").split("/"); // "", "api", resource, id, action
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        if (s.length > 2 && s[1].equals("img")) return new Res(200, "image/png", png(ex.getRequestURI().getPath()), null);
        if (s.length > 2 && s[1].equals("sso")) return sso(m, s[2], m.equals("POST") ? query(raw) : q);
        if (s.length < 3 || !s[1].equals("api")) throw new Err(404, "Not found.");
        String id = s.length > 3 ? URLDecoder.decode(s[3], UTF_8) : null;
        boolean item = id != null && !Set.of("user", "token").contains(s[2]);
        String key = m + " " + s[2] + (id == null ? "" : item ? "/*" : "/" + id) + (s.length > 4 ? "/" + s[4] : "");
        JsonObject in = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
        switch (key) {
            case "POST login": return login(auth);
            case "POST token/refresh": {
                Token t = refresh.get(String.valueOf(str(in, "refresh")));
                if (t == null || t.expiry().isBefore(Instant.now())) throw new Err(401, "Token is invalid or expired");
                return reply(200, tokens(t.user(), str(in, "refresh")));
            }
            case "POST sso": {
                String u = blank(str(in, "username")), host = str(in, "host");
                if (u == null || host == null) throw bad("username and host are required.");
                boolean sso = bool(db.users.get(u), "_sso");
                return reply(200, o("use_tarmac_auth_system", !sso, "authentication_url", sso ? "http://localhost:" + port() + "/sso/login?username=" + enc(u) + "&next=" + enc(host) : null));
            }
            case "GET mobile_allowed_version": return version(q);
        }
        JsonObject me = bearer(auth), x = !item ? null : switch (s[2]) {
            case "turnaround", "sync_turnaround" -> find(db.turnarounds, id, "Turnaround");
            case "task" -> find(db.tasks, id, "Task");
            case "task_comment" -> find(db.comments, id, "Comment");
            case "task_additional_information" -> find(db.infos, id, "Additional information");
            case "flight" -> view(find(db.flights, id, "Flight"));
            case "channel" -> Optional.ofNullable(db.channels.get(id)).filter(c -> chat(me, c)).orElseThrow(() -> new Err(404, "Channel not found."));
            default -> throw new Err(404, "Not found.");
        };
        List<String> aps = q.getOrDefault("airports[]", List.of());
        Instant from = date(first(q, "from_date")), to = date(first(q, "to_date"));
        List<Runnable> ops = new ArrayList<>();
        return switch (key) {
            case "GET user" -> ok(me);
            case "POST user/reset_password_with_check" -> {
                need(me, "users.change_customuser");
                String pw = str(in, "password");
                if (!str(me, "_password").equals(str(in, "old_password"))) throw bad("The current password is incorrect.");
                if (pw == null || pw.length() < 8) throw bad("The new password must have at least 8 characters.");
                if (!pw.equals(str(in, "password_confirmation"))) throw bad("The two passwords do not match.");
                put(me, "_password", pw);
                yield new Res(204, null, null, null);
            }
            case "GET airports" -> ok(GSON.toJsonTree(db.airports.values()));
            case "GET vendors" -> ok(list(db.vendors.stream().filter(v -> aps.isEmpty() || aps.contains(str(obj(obj(v, "vendor_company"), "airport"), "iata_code")))));
            case "GET turnarounds" -> ok(list(db.turnarounds.values().stream().filter(t -> (aps.isEmpty() || aps.contains(str(t, "_airport"))) && inRange(t, from, to))
                    .sorted(Comparator.comparing(Store::sortTime)).map(this::view)));
            case "GET turnaround/*", "GET task/*" -> ok(view(x));
            case "PUT turnaround/*", "PUT sync_turnaround/*" -> {
                JsonObject f = Optional.ofNullable(obj(in, "turnaround")).orElse(new JsonObject());
                if (f.size() == 0 && s[2].equals("turnaround")) throw bad("Nothing to update.");
                for (String k : f.keySet()) turnaroundField(me, x, k, f.get(k), ops);
                if (s[2].equals("sync_turnaround")) sync(me, x, in, f.has(ATA) ? !f.get(ATA).isJsonNull() : null, ops);
                yield apply(ops, x);
            }
            case "POST turnaround/*/register_for_notification" -> {
                String player = blank(str(in, "one_signal_player_id"));
                if (player == null) throw bad("one_signal_player_id is required.");
                players.computeIfAbsent(num(x, "id"), k -> new LinkedHashSet<>()).add(player);
                yield new Res(204, null, null, null);
            }
            case "GET turnaround/*/close_report_format" -> {
                need(me, VR);
                yield ok(db.seed.get("close_report_format"));
            }
            case "POST turnaround/*/close" -> close(me, x, in, "true".equalsIgnoreCase(first(q, "only_saving")));
            case "GET turnaround/*/view_report", "GET turnaround/*/view_flyer" -> report(me, x, s[4].equals("view_flyer"));
            case "GET flight/*/timings" -> ok(db.timings(x));
            case "GET flight/*/type_b_messages" -> ok(db.typeB(x));
            case "GET flight/*/aircraft_configuration" -> ok(db.aircraftConfiguration(x));
            case "GET flight/*/airport_infrastructure" -> ok(infrastructure(x));
            case "POST task/*", "PATCH task/*" -> {
                JsonObject body = m.equals("POST") ? Optional.ofNullable(obj(in, "task")).orElse(new JsonObject()) : in, f = new JsonObject();
                for (String n : m.equals("POST") ? List.of(START, END) : List.of("is_applicable")) if (body.has(n)) f.add(n, body.get(n));
                if (f.size() == 0) throw bad("Nothing to update.");
                taskUpdate(x, f, null, ops);
                yield apply(ops, x);
            }
            case "PATCH task_additional_information/*" -> ok(infoUpdate(x, in));
            case "GET task/*/comments" -> ok(list(byDate(x.getAsJsonArray("_comments"))));
            case "POST task/*/comment" -> {
                String text = blank(str(obj(in, "comment"), "comment")), pic = base64(blank(str(obj(in, "comment"), "picture")));
                if (text == null && pic == null) throw bad("A comment or a picture is required.");
                db.addComment(x, me, text, pic, Instant.now(), null);
                yield ok(view(x));
            }
            case "DELETE task_comment/*" -> {
                if (num(x, "_by") != num(me, "id")) need(me, CT);
                JsonObject k = db.owner.get(x);
                k.getAsJsonArray("_comments").remove(x);
                db.comments.remove(num(x, "id"));
                yield ok(view(k));
            }
            case "GET task_comment/*/picture" -> ok(o("picture", x.get("picture")));
            case "GET task_comment/*/pictures" -> {
                if (str(x, "picture") == null) throw new Err(404, "This comment has no picture.");
                List<JsonObject> p = byDate(db.owner.get(x).getAsJsonArray("_comments")).filter(c -> str(c, "picture") != null).toList();
                int i = p.indexOf(x);
                yield ok(o("picture_position", i + 1, "number_of_pictures", p.size(), "previous_picture", i > 0 ? p.get(i - 1).get("id") : 0,
                        "next_picture", i + 1 < p.size() ? p.get(i + 1).get("id") : 0, "picture", x.get("picture")));
            }
            case "GET task/*/messages" -> ok(list(byDate(x.getAsJsonArray("_messages"))));
            case "POST task/*/message" -> {
                String text = blank(str(obj(in, "message"), "message"));
                if (text == null) throw bad("A message is required.");
                if (obj(x, "vendors") == null) throw bad("No vendor can be messaged for this task.");
                db.addMessage(x, me, text, obj(in, "message").has("priority") ? num(obj(in, "message"), "priority") : 1, Instant.now());
                yield ok(view(x));
            }
            case "GET channels" -> ok(list(db.channels.values().stream().filter(c -> chat(me, c) && inRange(db.turnarounds.get(num(c, "turnaround_id")), from, to)
                    && (aps.isEmpty() || aps.contains(str(db.turnarounds.get(num(c, "turnaround_id")), "_airport")))).map(StubServer::channel)));
            case "GET channel/*" -> ok(channel(x));
            case "PUT channel/*" -> {
                String text = blank(str(in, in.has("text") ? "text" : "message"));
                if (text == null) throw bad("A message is required.");
                channelMessage(x, me, text, Instant.now());
                yield ok(channel(x));
            }
            default -> throw new Err(404, "Not found.");
        };
    }

    // ---- authentication ----

    private Res login(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) throw new Err(401, "Authentication credentials were not provided.");
        String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8).split(":", 2);
        JsonObject u = db.users.get(up[0]);
        if (u == null || up.length < 2 || !up[1].equals(str(u, "_password")) || !bool(u, "is_active")) throw new Err(401, "No active account found with the given credentials");
        if (bool(u, "_sso")) throw new Err(401, "This account signs in through single sign-on.");
        return reply(200, tokens(up[0], null));
    }

    private JsonObject tokens(String user, String refreshToken) {
        String r = refreshToken != null ? refreshToken : newRefresh(user), a = newToken();
        access.put(a, new Token(user, Instant.now().plusSeconds(accessLifetime)));
        return o("access_token", a, "access_token_expiry", access.get(a).expiry(), "refresh_token", r, "refresh_token_expiry", refresh.get(r).expiry());
    }

    private String newRefresh(String user) {
        String r = newToken();
        refresh.put(r, new Token(user, Instant.now().plus(Duration.ofDays(30))));
        return r;
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private JsonObject bearer(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) throw new Err(401, "Authentication credentials were not provided.");
        Token t = access.get(auth.substring(7).trim());
        if (t == null || !t.expiry().isAfter(Instant.now())) throw new Err(401, "Given token not valid for any token type");
        return db.users.get(t.user());
    }

    /** The stand-in for the sign-in service: a form that, for an SSO user, sets the refresh_token cookie and redirects to next. */
    private Res sso(String method, String page, Map<String, List<String>> f) {
        if (page.equals("done")) return html(200, "<p>Signed in. You can go back to the app.</p>");
        if (!page.equals("login")) throw new Err(404, "Not found.");
        String u = Objects.toString(first(f, "username"), ""), next = Objects.toString(first(f, "next"), "/sso/done");
        boolean post = method.equals("POST");
        if (post && bool(db.users.get(u), "_sso") && str(db.users.get(u), "_password").equals(first(f, "password")))
            return new Res(302, null, null, Map.of("Location", next, "Set-Cookie", "refresh_token=" + newRefresh(u) + "; Path=/"));
        return html(post ? 401 : 200, (post ? "<p>Wrong username or password.</p>" : "") + "<form method='post' action='/sso/login'><input name='username' value='" + esc(u)
                + "'><input name='password' type='password'><input type='hidden' name='next' value='" + esc(next) + "'><button type='submit'>Sign in</button></form>");
    }

    private Res version(Map<String, List<String>> q) {
        String v = first(q, "version"), b = first(q, "build");
        if (!Set.of("ANDROID", "IOS").contains(String.valueOf(first(q, "platform")).toUpperCase()) || v == null) throw bad("platform and version are required.");
        int build = b == null ? 0 : Integer.parseInt(b);
        String status = older(v, build, minimum) ? "MANDATORY_UPDATE" : older(v, build, latest) ? "OPTIONAL_UPDATE" : "UP_TO_DATE";
        return reply(200, o("status", status, "message", status.equals("UP_TO_DATE") ? "Your version is up to date."
                : status.equals("OPTIONAL_UPDATE") ? "Version " + latest + " is available." : "This version is no longer supported, please update to " + latest + "."));
    }

    private static boolean older(String v, int build, String configured) {
        String[] c = configured.split("\\+"), x = v.split("\\."), y = c[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? digits(x[i]) : 0, i < y.length ? digits(y[i]) : 0);
            if (d != 0) return d < 0;
        }
        return c.length > 1 && build < Integer.parseInt(c[1]);
    }

    private static int digits(String s) { return s.replaceAll("\\D.*", "").isEmpty() ? 0 : Integer.parseInt(s.replaceAll("\\D.*", "")); }

    // ---- changes: each is checked first, then all are applied by apply() ----

    private void turnaroundField(JsonObject me, JsonObject t, String k, JsonElement v, List<Runnable> ops) {
        need(me, CT);
        if (bool(t, "_cancelled")) throw bad("The turnaround is cancelled.");
        String side = k.contains("arrival") ? "arrival" : "departure";
        JsonObject fl = obj(t, side + "_flight");
        switch (k) {
            case ATA, ATD, "rescheduled_time_arrival_datetime", "rescheduled_time_departure_datetime" -> {
                need(me, CF);
                if (fl == null) throw bad("This turnaround has no " + side + " flight.");
                Instant i = date(v);
                ops.add(() -> put(fl, k, i));
            }
            case "any_door_opened_datetime", "all_doors_closed_datetime" -> {
                Instant i = date(v);
                ops.add(() -> put(t, k, i));
            }
            case "parking_stand_arrival", "parking_stand_departure" -> {
                String stand = v.isJsonNull() ? null : blank(v.getAsString());
                if (stand != null && stand.length() > 10) throw bad("A stand has at most 10 characters.");
                ops.add(() -> { put(t, k, stand); if (fl != null) put(fl, k, stand); });
            }
            case "apply_special_operation" -> {
                if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) throw bad("apply_special_operation must be true or false.");
                if (v.getAsBoolean() && arr(t, "available_special_operation_types").isEmpty()) throw bad("No special operation applies to this turnaround.");
                ops.add(() -> put(t, k, v.getAsBoolean()));
            }
            default -> throw bad("Unknown field: " + k);
        }
    }

    /** Checks a task change against the task as it would then be; arrived: the arrival a sync sets at the same time, or null. */
    private void taskUpdate(JsonObject k, JsonObject f, Boolean arrived, List<Runnable> ops) {
        JsonObject t = db.top(k), a = obj(t, "arrival_flight");
        if (bool(t, "_cancelled")) throw bad("The turnaround is cancelled.");
        boolean app = f.has("is_applicable") ? f.get("is_applicable").getAsBoolean() : bool(k, "is_applicable");
        Instant s = f.has(START) ? date(f.get(START)) : time(k, START), e = f.has(END) ? date(f.get(END)) : time(k, END);
        boolean setting = f.has(START) && s != null || f.has(END) && e != null;
        if (!app && setting) throw bad("This task is not applicable.");
        if (!app) s = e = null;
        if (bool(k, "is_punctual") && s != null) throw bad("A punctual task has no start.");
        if (!bool(k, "is_punctual") && e != null && s == null) throw bad("The task has not been started.");
        if (s != null && e != null && e.isBefore(s)) throw bad("The end must not be before the start.");
        if (setting && bool(k, "requires_arrival") && a != null && !(arrived != null ? arrived : time(a, ATA) != null)) throw bad("The aircraft has not arrived yet.");
        Instant fs = s, fe = e;
        ops.add(() -> put(k, "is_applicable", app, START, fs, END, fe));
    }

    private JsonObject infoUpdate(JsonObject i, JsonObject in) {
        if (bool(db.top(i), "_cancelled")) throw bad("The turnaround is cancelled.");
        boolean pic = str(i, "information_type").equals("PICTURE"), app = in.has("is_applicable") ? in.get("is_applicable").getAsBoolean() : bool(i, "is_applicable");
        if (!in.has("value") && !in.has("is_applicable")) throw bad("value or is_applicable is required.");
        if (!app && in.has("value")) throw bad("This information is not applicable.");
        JsonElement value = !app ? (pic ? new JsonArray() : JsonNull.INSTANCE) : in.has("value") && !pic ? valueOf(i, in.get("value")) : i.get("value");
        if (in.has("value") && pic) { // [{picture} to add | {id, picture: null} to remove]
            JsonArray next = value.getAsJsonArray().deepCopy();
            for (JsonObject p : objs(in.getAsJsonArray("value"))) {
                String b64 = base64(blank(str(p, "picture")));
                if (str(p, "id") != null && !next.asList().removeIf(e -> e.getAsJsonObject().get("id").equals(p.get("id")))) throw bad("Unknown picture " + p.get("id") + ".");
                if (str(p, "id") == null && b64 == null) throw bad("A picture is required.");
                if (str(p, "id") == null) next.add(o("id", db.newId(), "picture", b64));
            }
            value = next;
        }
        put(i, "is_applicable", app, "value", value);
        return view(i);
    }

    /** Checks and normalises a value: a number, "true"/"false", a date or a text. */
    private static JsonElement valueOf(JsonObject i, JsonElement v) {
        String s = v == null || v.isJsonNull() ? null : blank(v.getAsString()), type = str(i, "information_type"), label = str(i, "custom_label") + ": ";
        if (s != null && type.equals("NUMBER") && !s.replace(',', '.').matches("-?\\d+(\\.\\d+)?")) throw bad(label + "a number is required.");
        if (s != null && type.equals("CHECKBOX") && !s.matches("true|false")) throw bad(label + "true or false is required.");
        if (s != null && s.length() > 2000) throw bad(label + "at most 2000 characters.");
        return json(s == null ? null : type.equals("DATETIME") ? date(s) : type.equals("NUMBER") ? s.replace(',', '.') : s);
    }

    private void sync(JsonObject me, JsonObject t, JsonObject in, Boolean arrived, List<Runnable> ops) {
        for (JsonObject f : objs(arr(in, "turnaround_tasks"))) {
            JsonObject g = f.deepCopy();
            taskUpdate(own(t, db.tasks, g.remove("id")), g, arrived, ops);
        }
        for (JsonObject f : objs(arr(in, "task_additional_information"))) {
            JsonObject i = own(t, db.infos, f.get("id"));
            JsonElement v = str(i, "information_type").equals("PICTURE") ? i.get("value") : valueOf(i, f.get("value"));
            ops.add(() -> put(i, "value", v));
        }
        for (JsonObject f : objs(arr(in, "turnaround_task_comments"))) {
            JsonObject k = own(t, db.tasks, f.get("id"));
            String text = blank(str(f, "comment")), pic = base64(blank(str(f, "picture"))), uuid = str(f, "uuid");
            Instant at = Optional.ofNullable(date(f.get("date"))).orElse(Instant.now());
            boolean seen = objs(k.getAsJsonArray("_comments")).stream().anyMatch(c -> uuid != null && uuid.equals(str(c, "_uuid")));
            if ((text != null || pic != null) && !seen) ops.add(() -> db.addComment(k, me, text, pic, at, uuid));
        }
    }

    private JsonObject own(JsonObject t, Map<Integer, JsonObject> m, JsonElement id) {
        JsonObject x = id == null ? null : m.get(id.getAsInt());
        if (x == null || db.top(x) != t) throw bad("Item " + id + " does not belong to this turnaround.");
        return x;
    }

    private Res apply(List<Runnable> ops, JsonObject x) {
        ops.forEach(Runnable::run);
        return ok(view(x));
    }

    private Res close(JsonObject me, JsonObject t, JsonObject in, boolean onlySaving) {
        need(me, CF, CT, "tarmac.change_turnaroundclosereportformat");
        if (bool(t, "_cancelled")) throw bad("The turnaround is cancelled.");
        JsonArray delays = new JsonArray();
        for (JsonObject d : objs(arr(in, "delay_codes"))) {
            int minutes = str(d, "duration") == null ? 0 : num(d, "duration");
            if (blank(str(d, "code")) == null || minutes < 0) throw bad("Each delay needs a code and a duration of 0 minutes or more.");
            delays.add(o("id", delays.size() + 1, "code", blank(str(d, "code")), "duration", minutes, "comment", blank(str(d, "comment"))));
        }
        JsonObject given = Optional.ofNullable(obj(in, "free_forms")).orElse(new JsonObject()), forms = new JsonObject();
        for (JsonObject f : objs(obj(db.seed, "close_report_format").getAsJsonArray("free_form_fields"))) {
            String name = str(f, "field_name"), type = str(f, "field_type"), v = blank(str(given, name));
            if (v == null && !onlySaving && bool(f, "is_compulsory")) throw bad("The field \"" + name + "\" is required.");
            if (v != null && type.equals("number") && !v.replace(',', '.').matches("-?\\d+(\\.\\d+)?")) throw bad(name + ": a number is required.");
            if (v != null && type.equals("checkbox") && !v.matches("true|false")) throw bad(name + ": true or false is required.");
            if (v != null) forms.addProperty(name, v);
            given.remove(name);
        }
        if (given.size() > 0) throw bad("Unknown free-form field: " + given.keySet().iterator().next());
        String remark = blank(str(in, "comment"));
        if (remark != null && remark.length() > 2000) throw bad("Remarks have at most 2000 characters.");
        JsonArray remarks = new JsonArray();
        if (remark != null) remarks.add(o("id", 1, "username", str(me, "username"), "comment", remark, "date", Instant.now()));
        put(t, "delays", delays, "close_information", forms, "comments", remarks);
        if (!onlySaving) put(t, "is_close_report_sent", true, "is_turnaround_flyer_sent", true);
        return ok(view(t));
    }

    private Res report(JsonObject me, JsonObject t, boolean flyer) throws IOException {
        if (!flyer) need(me, VR);
        else if (!bool(t, "is_turnaround_flyer_sent")) throw new Err(404, "No flyer has been sent for this turnaround.");
        JsonObject ap = db.airports.get(str(view(t), "_airport"));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd MMM HH:mm", Locale.ENGLISH).withZone(ZoneId.of(str(ap, "zone_name")));
        List<String> l = new ArrayList<>(List.of("Turnaround " + (flyer ? "flyer" : "report") + " #" + t.get("id") + ", " + str(ap, "name") + ": " + str(obj(t, "status"), "label"),
                "Doors opened " + at(f, t, "any_door_opened_datetime") + ", closed " + at(f, t, "all_doors_closed_datetime")));
        for (String side : List.of("arrival", "departure"))
            if (t.get(side + "_flight") instanceof JsonObject fl) l.add(side + " " + str(fl, "carrier_code") + str(fl, "flight_number") + " " + str(obj(fl, "aircraft"), "tail_number")
                    + ": scheduled " + at(f, fl, "scheduled_time_" + side + "_datetime") + ", actual " + at(f, fl, "actual_gate_" + side + "_datetime"));
        objs(t.getAsJsonArray("delays")).forEach(d -> l.add("Delay " + str(d, "code") + " (" + str(d, "duration") + " min) " + Objects.toString(str(d, "comment"), "")));
        if (!flyer) {
            t.getAsJsonObject("close_information").entrySet().forEach(e -> l.add(e.getKey() + ": " + e.getValue().getAsString()));
            objs(t.getAsJsonArray("comments")).forEach(c -> l.add("Remarks: " + str(c, "comment")));
            tasksOf(t).forEach(k -> l.add(str(k, "name") + ": " + str(k, "status") + ", planned " + at(f, k, "planned_start_datetime") + " - " + at(f, k, "planned_end_datetime")
                    + ", actual " + at(f, k, START) + " - " + at(f, k, END)));
        }
        return new Res(200, "application/pdf", pdf(l), null);
    }

    // ---- helpers ----

    /** Refreshes the statuses of the turnaround holding x before x is shown. */
    private JsonObject view(JsonObject x) {
        db.refresh(db.top(x));
        return x;
    }

    private static JsonObject channel(JsonObject c) {
        JsonArray m = c.getAsJsonArray("messages");
        return put(c, "messages_count", m.size(), "last_message_at", m.isEmpty() ? null : m.get(m.size() - 1).getAsJsonObject().get("sent_at"));
    }

    private boolean chat(JsonObject me, JsonObject channel) {
        String airport = str(db.turnarounds.get(num(channel, "turnaround_id")), "_airport");
        return objs(me.getAsJsonArray("feature_access_references")).stream().anyMatch(e -> "chat".equals(str(e, "feature_name")) && airport.equals(str(e, "airport_iata_code")));
    }

    private static JsonObject find(Map<Integer, JsonObject> m, String id, String what) {
        JsonObject o = id.matches("\\d{1,9}") ? m.get(Integer.parseInt(id)) : null;
        if (o == null) throw new Err(404, what + " not found.");
        return o;
    }

    private static void need(JsonObject me, String... perms) {
        for (String p : perms) if (!me.getAsJsonArray("permissions").contains(new JsonPrimitive(p))) throw new Err(403, "You do not have permission to perform this action.");
    }

    private static Stream<JsonObject> byDate(JsonArray a) { return objs(a).stream().sorted(Comparator.comparing(c -> time(c, "date"))); }

    private static JsonArray list(Stream<JsonObject> s) {
        JsonArray r = new JsonArray();
        s.forEach(r::add);
        return r;
    }

    private static Instant date(JsonElement e) { return e == null || e.isJsonNull() ? null : date(e.getAsString()); }

    private static Instant date(String s) {
        try {
            return blank(s) == null ? null : parse(s);
        } catch (DateTimeException e) {
            throw bad("Invalid date: " + s);
        }
    }

    private static String base64(String s) {
        try {
            if (s != null) Base64.getDecoder().decode(s.replaceAll("\\s", ""));
            return s;
        } catch (IllegalArgumentException e) {
            throw bad("The picture is not valid base64.");
        }
    }

    private static String blank(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    private static Err bad(String detail) { return new Err(400, detail); }

    private static Res ok(JsonElement e) { return reply(200, strip(e)); }

    private static Res reply(int code, JsonElement e) { return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF_8), null); }

    private static Res html(int code, String body) { return new Res(code, "text/html; charset=utf-8", ("<!doctype html><html><body>" + body + "</body></html>").getBytes(UTF_8), null); }

    private static String at(DateTimeFormatter f, JsonObject o, String k) { return time(o, k) == null ? "-" : f.format(time(o, k)); }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;"); }

    private static String first(Map<String, List<String>> q, String k) { return q.getOrDefault(k, List.of()).stream().findFirst().orElse(null); }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) q.computeIfAbsent(URLDecoder.decode(kv.replaceAll("=.*", ""), UTF_8), k -> new ArrayList<>())
                .add(URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), UTF_8));
        return q;
    }
}
