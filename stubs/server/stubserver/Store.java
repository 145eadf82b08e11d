// Stands in for the app's REST server: its in-memory state, loaded from stubs/server/seed.json, and the
// placeholder PNGs and PDF reports it serves.
package stubserver;

import com.google.gson.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;

final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String ATA = "actual_gate_arrival_datetime", ATD = "actual_gate_departure_datetime", STA = "scheduled_time_arrival_datetime",
            STD = "scheduled_time_departure_datetime", START = "actual_start_datetime", END = "actual_end_datetime", GREY = "#9E9E9E";
    private static final Pattern OFFSET = Pattern.compile("(now)?((?:[+-]\\d+[dhm])+)"), PART = Pattern.compile("([+-]\\d+)([dhm])");
    private static final DateTimeFormatter IN = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd'T'HH:mm[:ss]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd().optionalStart().appendOffset("+HHMM", "Z").optionalEnd().toFormatter();

    final Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES), day = now.atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant();
    final JsonObject seed;
    final Map<String, JsonObject> airports = new LinkedHashMap<>(), places = new HashMap<>(), users = new HashMap<>(), channels = new LinkedHashMap<>();
    final Map<Integer, JsonObject> turnarounds = new LinkedHashMap<>(), tasks = new HashMap<>(), infos = new HashMap<>(), flights = new HashMap<>(),
            comments = new HashMap<>();
    final Map<JsonObject, JsonObject> owner = new IdentityHashMap<>(); // flight, task -> turnaround; information, comment -> task
    final List<JsonObject> vendors;
    private int nextId = 90000;

    Store(Path file) throws IOException {
        seed = (JsonObject) resolve(JsonParser.parseString(Files.readString(file)));
        objs(seed.getAsJsonArray("airports")).forEach(a -> airports.put(str(a, "iata_code"), a));
        places.putAll(airports);
        objs(seed.getAsJsonArray("stations")).forEach(a -> places.put(str(a, "iata_code"), a));
        objs(seed.getAsJsonArray("users")).forEach(u -> users.put(str(u, "username"), u));
        vendors = objs(seed.getAsJsonArray("vendors"));
        vendors.forEach(v -> put(obj(v, "vendor_company"), "airport", airports.get(str(obj(v, "vendor_company"), "airport"))));
        for (JsonObject t : objs(seed.getAsJsonArray("turnarounds"))) build(t);
        for (JsonObject c : objs(seed.getAsJsonArray("channels"))) {
            objs(put(c, "messages", new JsonArray()).getAsJsonArray("_msgs")).forEach(m -> channelMessage(c, users.get(str(m, "by")), str(m, "text"), time(m, "at")));
            channels.put(str(c, "channel_id"), c);
        }
    }

    /** Replaces the date offsets ("+1d+8h" from today's midnight, "now-40m" from now but kept within today) and "@png:" markers. */
    private JsonElement resolve(JsonElement e) throws IOException {
        if (e.isJsonObject()) for (String k : new ArrayList<>(e.getAsJsonObject().keySet())) e.getAsJsonObject().add(k, resolve(e.getAsJsonObject().get(k)));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        if (e.getAsString().startsWith("@png:")) return json(Base64.getEncoder().encodeToString(png(e.getAsString())));
        Matcher m = OFFSET.matcher(e.getAsString());
        if (!m.matches()) return e;
        Instant t = m.group(1) != null ? now : day;
        for (Matcher p = PART.matcher(m.group(2)); p.find(); )
            t = t.plus(Long.parseLong(p.group(1)), p.group(2).equals("d") ? ChronoUnit.DAYS : p.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
        return json(m.group(1) == null ? t : max(day.plusSeconds(60), t.isAfter(day.plusSeconds(86340)) ? day.plusSeconds(86340) : t));
    }

    private void build(JsonObject s) throws IOException {
        JsonObject t = merge("turnaround", s);
        int id = num(t, "id");
        JsonObject a = flight(t, id * 10 + 1, obj(t, "_arr"), "arrival"), d = flight(t, id * 10 + 2, obj(t, "_dep"), "departure");
        Instant sta = a != null ? time(a, STA) : plus(time(d, STD), -60), std = d != null ? time(d, STD) : plus(sta, 60);
        Instant ata = bool(t, "_cancelled") ? null : a != null ? time(a, ATA) : time(t, "any_door_opened_datetime");
        put(t, "scheduled_any_door_opened_datetime", a == null ? null : plus(sta, 5), "all_doors_closed_target_datetime", d == null ? null : plus(std, -10));
        int n = 0;
        for (JsonObject k : objs(seed.getAsJsonArray("tasks"))) {
            k = merge("task", k);
            int tid = id * 100 + ++n, late = n % 3 == 0 ? 1 : 0;
            Instant ref = str(k, "_ref").equals("std") ? std : sta, ps = k.has("_start") ? plus(ref, num(k, "_start")) : null, pe = plus(ref, num(k, "_end")), as = null, ae = null;
            if (ata != null && !pe.isAfter(now)) { // seeded progress: what was planned before now is done, every third task late
                as = ps == null ? null : max(ata, plus(ps, 3 * late));
                ae = max(as != null ? as : ata, plus(pe, 5 * late - 1).isAfter(now) ? now : plus(pe, 5 * late - 1));
            } else if (ata != null && ps != null && !ps.isAfter(now)) as = max(ata, ps);
            put(k, "id", tid, "order", n, "planned_start_datetime", ps, "planned_end_datetime", pe, START, as, END, ae,
                    "duration", ps == null ? null : Duration.between(ps, pe).toMinutes(), "_comments", new JsonArray(), "_messages", new JsonArray());
            JsonArray list = k.getAsJsonArray("task_additional_information");
            for (JsonObject i : objs(arr(k, "_info"))) {
                i = merge("info", i);
                String v = ae == null ? null : str(i, "_v");
                JsonArray pics = new JsonArray();
                if (v != null) pics.add(o("id", newId(), "picture", Base64.getEncoder().encodeToString(png(str(k, "name")))));
                list.add(put(i, "id", tid * 10 + list.size() + 1, "order", list.size() + 1, "value", str(i, "information_type").equals("PICTURE") ? pics : "@end".equals(v) ? ae : v));
                infos.put(num(i, "id"), i);
                owner.put(i, k);
            }
            for (JsonObject v : vendors)
                if (!k.has("vendors") && obj(v, "vendor_company").get("airport") == airports.get(str(t, "_airport")) && v.getAsJsonArray("tasks").contains(k.get("name"))) k.add("vendors", v);
            t.getAsJsonArray("normal_tasks_" + str(k, "_wing") + "_wing").add(k);
            tasks.put(tid, k);
            owner.put(k, t);
        }
        for (JsonObject c : objs(arr(t, "_comments"))) addComment(taskNamed(t, str(c, "task")), users.get(str(c, "by")), str(c, "comment"), str(c, "picture"), time(c, "at"), null);
        for (JsonObject m : objs(arr(t, "_messages"))) addMessage(taskNamed(t, str(m, "task")), users.get(str(m, "by")), str(m, "message"), 1, time(m, "at"));
        turnarounds.put(id, t);
    }

    private JsonObject flight(JsonObject t, int id, JsonObject f, String side) {
        if (f == null) return null;
        boolean arr = side.equals("arrival");
        JsonObject o = merge("flight", new JsonObject()), here = airports.get(str(t, "_airport")), there = places.get(str(f, arr ? "from" : "to"));
        String[] ac = str(f, "ac").split("/");
        int block = f.has("block") ? num(f, "block") : 90;
        Instant sched = time(f, arr ? "sta" : "std"), act = time(f, arr ? "ata" : "atd");
        put(o, "id", id, "carrier_code", str(f, "cc"), "flight_number", str(f, "no"), STA, arr ? sched : plus(sched, block), STD, arr ? plus(sched, -block) : sched,
                "estimated_gate_" + side + "_datetime", time(f, arr ? "eta" : "etd"), "actual_gate_" + side + "_datetime", act,
                "aircraft", put(obj(seed, "aircraft").getAsJsonObject(ac[0]).deepCopy(), "tail_number", ac[1]));
        if (arr) put(o, "actual_runway_arrival_datetime", plus(act, -4), ATD, plus(act, -block), "actual_runway_departure_datetime", plus(act, 10 - block));
        else put(o, "actual_runway_departure_datetime", plus(act, 8));
        for (String p : List.of("", "actual_")) put(o, p + "arrival_airport", arr ? here : there, p + "departure_airport", arr ? there : here);
        for (JsonObject x : List.of(o, t)) put(x, side + "_terminal", f.get("terminal"), side + "_gate", f.get("gate"), "parking_stand_" + side, f.get("stand"));
        put(t, side + "_flight", put(o, "departure_reference", o.get(STD)));
        flights.put(id, o);
        owner.put(o, t);
        return o;
    }

    private JsonObject merge(String kind, JsonObject s) {
        JsonObject r = obj(obj(seed, "defaults"), kind).deepCopy();
        s.entrySet().forEach(e -> r.add(e.getKey(), e.getValue().deepCopy()));
        return r;
    }

    private JsonObject taskNamed(JsonObject t, String name) { return tasksOf(t).stream().filter(k -> name.equals(str(k, "name"))).findFirst().orElseThrow(); }

    static List<JsonObject> tasksOf(JsonObject t) {
        List<JsonObject> l = objs(t.getAsJsonArray("normal_tasks_above_wing"));
        l.addAll(objs(t.getAsJsonArray("normal_tasks_below_wing")));
        return l;
    }

    /** The turnaround that holds a flight, task, information or comment (or the turnaround itself). */
    JsonObject top(JsonObject x) {
        while (!x.has("delays")) x = owner.get(x);
        return x;
    }

    int newId() { return nextId++; }

    void addComment(JsonObject task, JsonObject user, String text, String picture, Instant at, String uuid) {
        JsonObject c = o("id", newId(), "username", str(user, "username"), "comment", text, "date", at, "picture", picture, "_by", num(user, "id"), "_uuid", uuid);
        task.getAsJsonArray("_comments").add(c);
        comments.put(num(c, "id"), c);
        owner.put(c, task);
    }

    void addMessage(JsonObject task, JsonObject user, String text, int priority, Instant at) {
        task.getAsJsonArray("_messages").add(o("id", newId(), "username", str(user, "username"), "message", text, "date", at, "_priority", priority));
    }

    static void channelMessage(JsonObject c, JsonObject user, String text, Instant at) {
        JsonArray l = c.getAsJsonArray("messages");
        l.add(o("message_id", str(c, "channel_id") + "-" + (l.size() + 1), "sent_at", at, "sent_by_id", num(user, "id"), "sent_by_username", str(user, "username"), "text", text));
    }

    /** Recomputes the task statuses, the turnaround status and the flight statuses from the stored times. */
    void refresh(JsonObject t) {
        Instant clock = Instant.now();
        boolean cancelled = bool(t, "_cancelled"), late = false, started = false;
        for (JsonObject k : tasksOf(t)) {
            Instant ps = time(k, "planned_start_datetime"), pe = time(k, "planned_end_datetime"), s = time(k, START), e = time(k, END), due = ps != null ? ps : pe;
            boolean app = bool(k, "is_applicable"), l = app && (e != null ? pe != null && e.isAfter(pe)
                    : s != null ? ps != null && s.isAfter(ps) || pe != null && clock.isAfter(pe) : !cancelled && due != null && clock.isAfter(due));
            String done = null;
            boolean all = true, required = true;
            for (JsonObject i : objs(k.getAsJsonArray("task_additional_information"))) {
                JsonElement v = i.get("value");
                boolean filled = !bool(i, "is_applicable") || !(v == null || v.isJsonNull() || (v.isJsonArray() ? v.getAsJsonArray().isEmpty() : v.getAsString().isEmpty()));
                all &= filled;
                required &= filled || !bool(i, "is_required");
                done = all ? "ALL_COMPLETED" : required ? "REQUIRED_ADD_INFO_COMPLETED" : "ADD_INFO_NOT_COMPLETED";
            }
            put(k, "status", !app ? "Not applicable" : e != null ? (l ? "Completed late" : "Completed on time") : s != null ? "In progress" : "Not started",
                    "status_color", l ? "#F44336" : !app ? GREY : e != null ? "#4CAF50" : s != null ? "#2196F3" : GREY, "task_additional_information_completion_status", done,
                    "number_of_comments", k.getAsJsonArray("_comments").size(), "number_of_messages", k.getAsJsonArray("_messages").size());
            late |= l;
            started |= s != null || e != null;
        }
        JsonObject a = obj(t, "arrival_flight"), d = obj(t, "departure_flight");
        boolean arrived = a != null && time(a, ATA) != null;
        int c = cancelled ? 3 : (d != null ? time(d, ATD) != null : arrived && time(t, "all_doors_closed_datetime") != null) ? 2
                : arrived || started || time(t, "any_door_opened_datetime") != null ? 1 : 0;
        put(t, "status", o("label", List.of("Incoming", "In progress", "Completed", "Cancelled").get(c), "category", List.of("incoming", "in_progress", "completed", "cancelled").get(c),
                "color", List.of("#2196F3", "#FF9800", "#4CAF50", GREY).get(c)), "has_any_late_task", !cancelled && late);
        if (a != null) put(a, "status", cancelled ? "C" : arrived ? "ARR" : "SCH");
        if (d != null) put(d, "status", cancelled ? "C" : time(d, ATD) != null ? "DEP" : "SCH");
    }

    /** Whether a turnaround's scheduled (or rescheduled) arrival or departure falls in the range. */
    static boolean inRange(JsonObject t, Instant from, Instant to) {
        for (String side : List.of("arrival", "departure")) {
            JsonObject f = obj(t, side + "_flight");
            Instant i = f == null ? null : Optional.ofNullable(time(f, "rescheduled_time_" + side + "_datetime")).orElse(time(f, "scheduled_time_" + side + "_datetime"));
            if (i != null && (from == null || !i.isBefore(from)) && (to == null || !i.isAfter(to))) return true;
        }
        return false;
    }

    static Instant sortTime(JsonObject t) { return obj(t, "arrival_flight") != null ? time(obj(t, "arrival_flight"), STA) : time(obj(t, "departure_flight"), STD); }

    JsonObject timings(JsonObject f) {
        JsonObject t = top(f);
        JsonArray l = new JsonArray();
        String[] rows = {"STD", STD, "ETD", "estimated_gate_departure_datetime", "ATD", ATD, "ATOT", "actual_runway_departure_datetime",
                "STA", STA, "ETA", "estimated_gate_arrival_datetime", "ALDT", "actual_runway_arrival_datetime", "ATA", ATA};
        for (int i = 0; i < rows.length; i += 2) {
            JsonArray codes = new JsonArray();
            if (i == 4 && f == obj(t, "departure_flight")) objs(t.getAsJsonArray("delays")).forEach(d -> codes.add(d.get("code")));
            if (time(f, rows[i + 1]) != null) l.add(o("label", rows[i], "value", f.get(rows[i + 1]), "direction", i < 8 ? "departure" : "arrival", "delay_codes", codes));
        }
        return o("service_type", "J", "status", f.get("status"), "timings", l);
    }

    /** The type B messages of a flight received by now, made from the seed's templates. */
    JsonObject typeB(JsonObject f) {
        JsonObject out = new JsonObject();
        for (JsonObject m : objs(seed.getAsJsonArray("type_b"))) {
            Instant at = plus(time(f, f == obj(top(f), "arrival_flight") ? STA : STD), num(m, "at"));
            if (!out.has(str(m, "type"))) out.add(str(m, "type"), new JsonArray());
            if (!at.isAfter(Instant.now())) out.getAsJsonArray(str(m, "type"))
                    .add(o("message", str(m, "text").replace("{flight}", str(f, "carrier_code") + str(f, "flight_number")).replace("{reg}", str(obj(f, "aircraft"), "tail_number")), "received_at", at));
        }
        return out;
    }

    JsonObject aircraftConfiguration(JsonObject f) {
        JsonObject craft = obj(f, "aircraft");
        JsonArray[] l = {new JsonArray(), new JsonArray(), new JsonArray()}; // configuration, booked, on board
        for (JsonElement e : obj(obj(seed, "aircraft"), str(craft, "icao_code")).getAsJsonArray("_pax"))
            for (int i = 0; i < 3; i++) {
                JsonArray p = e.getAsJsonArray();
                l[i].add(o("cabin_code", p.get(0), "cabin_class", p.get(1), "quantity", i == 0 ? p.get(2).getAsInt() : p.get(2).getAsInt() * 85 / 100 - 2 * (i - 1)));
            }
        boolean c = "C".equals(str(f, "status"));
        return o("aircraft_registration", craft.get("tail_number"), "aircraft_type", craft.get("icao_code"), "aircraft_pax_configuration", l[0],
                "booked_pax", c ? null : l[1], "onboard_pax", time(f, ATD) != null ? l[2] : null, "error", c ? "The flight is cancelled." : null);
    }

    static JsonObject infrastructure(JsonObject f) {
        JsonObject r = new JsonObject();
        for (String k : List.of("terminal", "gate", "parking_stand"))
            r.add(k, o("departure", f.get(k.equals("parking_stand") ? "parking_stand_departure" : "departure_" + k), "arrival", f.get(k.equals("parking_stand") ? "parking_stand_arrival" : "arrival_" + k)));
        return r;
    }

    /** A small solid-colour PNG whose colour follows the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 1024; p++) img.setRGB(p % 32, p / 32, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An A4 PDF of text lines, 50 a page. */
    static byte[] pdf(List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < lines.size(); i += 50) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                    cs.setLeading(15);
                    cs.newLineAtOffset(50, 790);
                    for (String l : lines.subList(i, Math.min(i + 50, lines.size()))) {
                        cs.showText(l.replace("→", "->").replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?")); // what the standard Helvetica encodes
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    // ---- JSON and time helpers ----

    /** A deep copy without the keys that start with "_" (the server's own data). */
    static JsonElement strip(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray r = new JsonArray();
            e.getAsJsonArray().forEach(x -> r.add(strip(x)));
            return r;
        }
        if (!e.isJsonObject()) return e;
        JsonObject r = new JsonObject();
        e.getAsJsonObject().entrySet().forEach(m -> { if (!m.getKey().startsWith("_")) r.add(m.getKey(), strip(m.getValue())); });
        return r;
    }

    static JsonElement json(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j : v instanceof Instant i ? new JsonPrimitive(DateTimeFormatter.ISO_INSTANT.format(i.truncatedTo(ChronoUnit.SECONDS))) : GSON.toJsonTree(v);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** Reads 2024-01-05T10:42:00Z, +01:00 or +0100, with or without seconds and fraction; no zone means the JVM's zone. */
    static Instant parse(String s) {
        TemporalAccessor a = IN.parse(s.trim().replace(' ', '+'));
        return a.isSupported(ChronoField.OFFSET_SECONDS) ? OffsetDateTime.from(a).toInstant() : LocalDateTime.from(a).atZone(ZoneId.systemDefault()).toInstant();
    }

    static Instant plus(Instant i, long minutes) { return i == null ? null : i.plusSeconds(60 * minutes); }

    static Instant max(Instant a, Instant b) { return a.isAfter(b) ? a : b; }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) { return Boolean.parseBoolean(str(o, k)); }

    static int num(JsonObject o, String k) { return o.get(k).getAsInt(); }

    static Instant time(JsonObject o, String k) { return str(o, k) == null ? null : parse(str(o, k)); }

    static JsonObject obj(JsonObject o, String k) { return o.get(k) instanceof JsonObject j ? j : null; }

    static JsonArray arr(JsonObject o, String k) { return o.get(k) instanceof JsonArray j ? j : new JsonArray(); }
}
