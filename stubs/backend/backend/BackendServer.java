// Stands in for the app's backend (the server behind interfaces.ApiInterface), which cannot be had:
// a small in-memory server seeded from seed.json. Run: BackendServer [port] (default 8089).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final String INQUIRY = "GENERAL_INQUIRY", MESSAGE = "MESSAGE";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static JsonObject apartment, staff;
    private static List<JsonObject> residents, messages, announcements;
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<String, JsonObject> attachments = new HashMap<>();
    private static final Map<String, byte[]> fileBytes = new HashMap<>();
    private static int nextId;
    private static String base;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend replacement listening on http://localhost:" + port + "/");
    }

    /** Seeds the state afresh and serves it; port 0 picks a free port. Answers the port. */
    public static int start(int port) throws Exception {
        stop();
        synchronized (BackendServer.class) {
            seed();
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
            return server.getAddress().getPort();
        }
    }

    /** Lets go of the lock before stopping: a request in progress needs it to finish, and stop waits for it. */
    public static void stop() {
        HttpServer running;
        synchronized (BackendServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    // ---- seed ----

    private static void seed() throws Exception {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("seed.json");
        String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                : new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        tokens.clear(); attachments.clear(); fileBytes.clear(); nextId = 1;
        apartment = seed.getAsJsonObject("apartment");
        staff = seed.getAsJsonObject("staff");
        residents = list(seed.getAsJsonArray("residents"));
        apartment.add("logoPath", storeFile(apartment.get("logo").getAsString(),
                png(Color.decode(apartment.get("bgColor").getAsString())), 0).get("path"));
        long now = System.currentTimeMillis();
        messages = new ArrayList<>();
        for (String box : new String[]{"inbox", "sent"}) {
            JsonObject spec = seed.getAsJsonObject(box);
            JsonObject resident = resident(spec.get("residentId").getAsInt());
            List<JsonObject> items = list(spec.getAsJsonArray("items"));
            for (int i = 0; i < spec.get("count").getAsInt(); i++) {
                JsonObject t = items.get(i % items.size()), m = new JsonObject();
                boolean firstRound = i < items.size();
                long updated = now - (i * 9L + 1) * 3600_000L;
                m.addProperty("id", "msg-" + nextId++);
                m.addProperty("box", box);
                m.addProperty("residentId", resident.get("id").getAsInt());
                m.addProperty("subject", t.get("subject").getAsString() + (firstRound ? "" : " (" + (i / items.size() + 1) + ")"));
                m.add("message", t.get("message"));
                m.add("isRead", t.get("isRead"));
                m.addProperty("createDate", date(updated - (firstRound && t.has("replies") ? 86400_000L : 0)));
                m.addProperty("updateDate", date(updated));
                if (box.equals("inbox")) {
                    m.addProperty("messageModel", MESSAGE);
                    m.add("messageType", t.get("messageType"));
                    m.addProperty("isUrgent", t.get("messageType").getAsString().equals("ALERTURGENT"));
                    m.addProperty("senderId", staff.get("senderId").getAsInt());
                    m.addProperty("senderName", staff.get("senderFirstName").getAsString() + " " + staff.get("senderLastName").getAsString());
                } else {
                    m.addProperty("messageModel", INQUIRY);
                    m.addProperty("messageType", INQUIRY);
                    m.addProperty("isUrgent", t.get("isUrgent").getAsInt() == 1);
                    m.addProperty("senderId", resident.get("id").getAsInt());
                    m.addProperty("senderName", resident.get("firstname").getAsString() + " " + resident.get("lastname").getAsString());
                }
                m.add("attachments", seedFiles(firstRound ? t.get("attachments") : null, updated));
                JsonArray replies = new JsonArray();
                if (firstRound && t.has("replies")) {
                    List<JsonObject> rs = list(t.getAsJsonArray("replies"));
                    for (int r = 0; r < rs.size(); r++) {
                        long at = updated - (rs.size() - 1 - r) * 3600_000L;
                        replies.add(reply(rs.get(r).get("from").getAsString().equals("staff") ? null : resident,
                                rs.get(r).get("text").getAsString(), seedFiles(rs.get(r).get("attachments"), at), date(at)));
                    }
                }
                m.add("replies", replies);
                messages.add(m);
            }
        }
        announcements = new ArrayList<>();
        JsonObject spec = seed.getAsJsonObject("announcements");
        List<JsonObject> items = list(spec.getAsJsonArray("items"));
        for (int i = 0; i < spec.get("count").getAsInt(); i++) {
            JsonObject t = items.get(i % items.size()), a = new JsonObject();
            a.addProperty("id", "ann-" + nextId++);
            a.addProperty("subject", t.get("subject").getAsString() + (i < items.size() ? "" : " (" + (i / items.size() + 1) + ")"));
            a.add("message", t.get("message"));
            a.addProperty("createDate", date(now - (i * 26L + 2) * 3600_000L));
            a.addProperty("rentalSiteId", apartment.get("rentalSiteId").getAsInt());
            announcements.add(a);
        }
    }

    private static JsonArray seedFiles(JsonElement names, long time) {
        JsonArray out = new JsonArray();
        if (names != null)
            for (JsonElement n : names.getAsJsonArray()) {
                String name = n.getAsString();
                out.add(storeFile(name, name.endsWith(".pdf") ? pdf(name) : png(new Color(name.hashCode() & 0xFFFFFF)), time));
            }
        return out;
    }

    /** A reply by the resident given, or by the property's staff when it is null. */
    private static JsonObject reply(JsonObject resident, String text, JsonArray files, String date) {
        JsonObject r = new JsonObject();
        if (resident == null) {
            for (String k : new String[]{"senderId", "senderFirstName", "senderLastName", "senderRole"}) r.add(k, staff.get(k));
        } else {
            r.add("senderId", resident.get("id"));
            r.add("senderFirstName", resident.get("firstname"));
            r.add("senderLastName", resident.get("lastname"));
            r.add("senderRole", resident.get("role"));
        }
        r.addProperty("replyMessage", text);
        r.addProperty("createDate", date);
        r.add("replyAttachments", files);
        return r;
    }

    private static JsonObject storeFile(String name, byte[] bytes, long time) {
        String id = "att-" + nextId++;
        int dot = name.lastIndexOf('.');
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("fileName", name);
        a.addProperty("fileType", dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
        a.addProperty("fileSizeKB", (bytes.length + 1023) / 1024);
        a.addProperty("createDate", date(time));
        a.addProperty("path", "files/" + id + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        a.addProperty("isRead", false);
        attachments.put(id, a);
        fileBytes.put(id, bytes);
        return a;
    }

    private static byte[] png(Color color) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF showing the given text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 20 70 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- requests ----

    private static synchronized void handle(HttpExchange ex) {
        try {
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String method = ex.getRequestMethod();
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String route = method + " " + p[0] + (p.length > 1 ? "/" + p[1] : "") + (p.length > 2 ? "/" + p[2] : "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();

            if (route.startsWith("GET files/")) {
                byte[] bytes = p.length == 3 ? fileBytes.get(p[1]) : null;
                if (bytes == null) { send(ex, 404, error(404, "No such file")); return; }
                String name = p[2];
                ex.getResponseHeaders().add("Content-Type", name.endsWith(".pdf") ? "application/pdf"
                        : name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
                return;
            }
            switch (route) {
                case "POST auth/login": login(ex, json(body)); return;
                case "POST residents/validate-email": validateEmail(ex, json(body)); return;
                case "PUT residents": tenantUpdate(ex, json(body)); return;
            }
            Integer uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            if (uid == null) { send(ex, 401, error(401, "Missing or unknown token")); return; }
            JsonObject user = resident(uid);
            if (route.equals("POST residents/fcm-token")) {
                JsonObject t = json(body);
                if (!t.has("token") || t.get("token").isJsonNull()) { send(ex, 400, error(400, "No token")); return; }
                user.add("fcmToken", t.get("token"));
                send(ex, 200, "{\"status\":\"OK\"}");
            } else if (method.equals("GET") && p.length == 2 && p[0].equals("apartments")) {
                if (!p[1].equals(apartment.get("rentalSiteId").getAsString())) { send(ex, 404, error(404, "No such rental site")); return; }
                JsonObject a = pick(apartment, "rentalSiteId", "name", "textColor", "accentColor", "bgColor", "phone");
                a.addProperty("logoUrl", base + apartment.get("logoPath").getAsString());
                send(ex, 200, a);
            } else if (route.equals("GET dashboard")) {
                send(ex, 200, dashboard(user));
            } else if (route.equals("GET announcements")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : announcements)
                    if (a.get("rentalSiteId").equals(user.get("rentalSiteId"))) list.add(pick(a, "id", "subject", "message", "createDate"));
                list.sort(Comparator.comparing((JsonObject a) -> a.get("createDate").getAsString()).reversed());
                page(ex, q, list);
            } else if (route.equals("GET messages/inbox") || route.equals("GET messages/sent")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : userMessages(uid)) if (m.get("box").getAsString().equals(p[1])) list.add(listItem(m));
                page(ex, q, list);
            } else if (route.equals("POST attachments")) {
                upload(ex, body);
            } else if (method.equals("PUT") && p.length == 3 && p[0].equals("attachments") && p[2].equals("read")) {
                JsonObject a = attachments.get(p[1]);
                if (a == null) { send(ex, 404, error(404, "No such attachment")); return; }
                a.addProperty("isRead", true);
                send(ex, 200, "{\"status\":\"READ\"}");
            } else if (route.equals("POST messages")) {
                newMessage(ex, user, json(body));
            } else if (p[0].equals("messages") || p[0].equals("inquiries")) {
                JsonObject m = p.length > 1 ? message(uid, p[1]) : null;
                if (m == null) { send(ex, 404, error(404, "No such message")); return; }
                if (method.equals("DELETE") && p.length == 2 && p[0].equals("messages")) {
                    messages.remove(m);
                    send(ex, 202, "{\"status\":\"DELETED\"}");
                } else if (method.equals("PUT") && p.length == 3 && p[2].equals("read") && p[0].equals("messages")) {
                    m.addProperty("isRead", true);
                    m.addProperty("readDate", date(System.currentTimeMillis()));
                    send(ex, 200, "{\"status\":\"READ\"}");
                } else if (route.startsWith("GET inquiries/") && p.length == 2) {
                    send(ex, 200, inquiry(m));
                } else if (method.equals("GET") && p.length == 2) {
                    send(ex, 200, summary(m));
                } else if (method.equals("GET") && p.length == 3 && p[2].equals("replies")) {
                    send(ex, 200, rendered(m.getAsJsonArray("replies")));
                } else send(ex, 404, error(404, "No such call"));
            } else send(ex, 404, error(404, "No such call"));
        } catch (BadRequest e) {
            send(ex, 400, error(400, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(500, String.valueOf(e)));
        }
    }

    private static void login(HttpExchange ex, JsonObject body) {
        String email = str(body, "emailAddress"), password = str(body, "password");
        JsonObject r = byEmail(email);
        if (r == null || !r.get("password").getAsString().equals(password)) {
            send(ex, 401, error(401, "Invalid email or password")); return;
        }
        ex.getResponseHeaders().add("Authorization", issueToken(r));
        send(ex, 200, userJson(r));
    }

    private static void validateEmail(HttpExchange ex, JsonObject body) {
        JsonObject r = byEmail(str(body, "email"));
        if (r == null) send(ex, 404, error(404, "User does not exist"));
        else send(ex, 200, userJson(r));
    }

    /** Completes a first-time resident's sign-up: names, phone and a new password. */
    private static void tenantUpdate(HttpExchange ex, JsonObject body) {
        JsonObject r = body.has("id") && !body.get("id").isJsonNull() ? resident(body.get("id").getAsInt()) : null;
        String first = str(body, "firstname"), last = str(body, "lastname"), password = str(body, "password");
        if (r == null || !r.get("emailAddress").getAsString().equalsIgnoreCase(str(body, "emailAddress"))
                || r.get("isFirstUser").getAsInt() != 1 || !r.get("role").getAsString().equals("RESIDENT")
                || first.isEmpty() || last.isEmpty() || password.isEmpty()) {
            send(ex, 406, error(406, "Not acceptable")); return;
        }
        r.addProperty("firstname", first);
        r.addProperty("lastname", last);
        r.addProperty("phone", str(body, "phone"));
        r.addProperty("password", password);
        r.addProperty("isFirstUser", 0);
        ex.getResponseHeaders().add("Authorization", issueToken(r));
        send(ex, 202, userJson(r));
    }

    private static JsonObject dashboard(JsonObject user) {
        JsonObject d = new JsonObject();
        JsonArray anns = new JsonArray(), msgs = new JsonArray();
        List<JsonObject> list = new ArrayList<>(announcements);
        list.sort(Comparator.comparing((JsonObject a) -> a.get("createDate").getAsString()).reversed());
        for (JsonObject a : list)
            if (anns.size() < 5 && a.get("rentalSiteId").equals(user.get("rentalSiteId"))) anns.add(pick(a, "id", "subject", "message", "createDate"));
        for (JsonObject m : userMessages(user.get("id").getAsInt())) if (msgs.size() < 5) msgs.add(listItem(m));
        d.add("announcements", anns);
        d.add("messages", msgs);
        d.add("payments", new JsonArray());
        d.add("maintenanceRequests", new JsonArray());
        return d;
    }

    private static void upload(HttpExchange ex, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) throw new BadRequest("Expected multipart/form-data");
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + b.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find() || name.group(1).isEmpty()) continue;
            String data = part.substring(split + 4, part.lastIndexOf("\r\n"));
            JsonObject a = storeFile(new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    data.getBytes(StandardCharsets.ISO_8859_1), System.currentTimeMillis());
            send(ex, 201, rendered(a));
            return;
        }
        throw new BadRequest("No file part");
    }

    /** Stores the resident's new general inquiry, first in the sent list and the dashboard. */
    private static void newMessage(HttpExchange ex, JsonObject user, JsonObject body) {
        String subject = str(body, "subject"), text = str(body, "message");
        if (subject.isEmpty() && text.isEmpty()) throw new BadRequest("Subject or message required");
        JsonArray files = new JsonArray();
        if (body.has("attachments") && body.get("attachments").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("attachments")) {
                JsonObject a = e.isJsonObject() ? attachments.get(str(e.getAsJsonObject(), "id")) : null;
                if (a == null) throw new BadRequest("Unknown attachment");
                files.add(a);
            }
        long now = System.currentTimeMillis();
        JsonObject m = new JsonObject();
        m.addProperty("id", "msg-" + nextId++);
        m.addProperty("box", "sent");
        m.add("residentId", user.get("id"));
        m.addProperty("subject", subject);
        m.addProperty("message", text);
        m.addProperty("isRead", true);
        m.addProperty("createDate", date(now));
        m.addProperty("updateDate", date(now));
        m.addProperty("messageModel", INQUIRY);
        m.addProperty("messageType", body.has("messageType") && !str(body, "messageType").isEmpty() ? str(body, "messageType") : INQUIRY);
        m.addProperty("isUrgent", body.has("isUrgent") && !body.get("isUrgent").isJsonNull() && body.get("isUrgent").getAsInt() == 1);
        m.add("senderId", user.get("id"));
        m.addProperty("senderName", user.get("firstname").getAsString() + " " + user.get("lastname").getAsString());
        m.add("attachments", files);
        m.add("replies", new JsonArray());
        messages.add(m);
        send(ex, 201, inquiry(m));
    }

    // ---- views in the app's model shapes ----

    private static JsonObject userJson(JsonObject r) {
        JsonObject u = pick(r, "id", "emailAddress", "firstname", "lastname", "phone", "role", "isFirstUser", "rentalSiteId", "leaseholderId");
        u.add("email", r.get("emailAddress"));
        return u;
    }

    /** paging.Message2 and attachment.MessageItem. */
    private static JsonObject listItem(JsonObject m) {
        JsonObject o = pick(m, "id", "subject", "message", "messageModel", "messageType", "isRead", "isUrgent",
                "createDate", "updateDate", "readDate", "senderName");
        int files = m.getAsJsonArray("attachments").size();
        o.addProperty("hasAttachment", files > 0);
        o.addProperty("attachmentSize", files);
        o.addProperty("replyCount", m.getAsJsonArray("replies").size());
        o.addProperty("isArchivedByResident", false);
        return o;
    }

    /** parcel.reply.MessageSummary. */
    private static JsonObject summary(JsonObject m) {
        JsonObject o = pick(m, "id", "message", "subject", "messageType", "senderId", "senderName", "createDate", "isRead");
        o.add("type", m.get("messageModel"));
        o.add("companyId", staff.get("companyId"));
        o.add("companyName", staff.get("companyName"));
        o.addProperty("hasAttachment", m.getAsJsonArray("attachments").size() > 0);
        o.addProperty("isArchivedByResident", false);
        o.add("attachments", rendered(m.getAsJsonArray("attachments")));
        return o;
    }

    /** parcel.message.ResidentMessage (also answers the new message). */
    private static JsonObject inquiry(JsonObject m) {
        JsonObject r = resident(m.get("residentId").getAsInt());
        JsonObject o = pick(m, "id", "message", "subject", "residentId", "messageType", "createDate", "readDate", "isRead");
        o.addProperty("isUrgent", m.get("isUrgent").getAsBoolean() ? 1 : 0);
        o.add("read", m.get("isRead"));
        o.add("rentalSiteId", r.get("rentalSiteId"));
        o.add("firstName", r.get("firstname"));
        o.add("lastName", r.get("lastname"));
        o.add("attachments", rendered(m.getAsJsonArray("attachments")));
        o.add("inquiryReplies", rendered(m.getAsJsonArray("replies")));
        return o;
    }

    /** A deep copy with each stored file's path turned into a URL this server serves. */
    private static <T extends JsonElement> T rendered(T e) {
        @SuppressWarnings("unchecked") T copy = (T) e.deepCopy();
        fixUrls(copy);
        return copy;
    }

    private static void fixUrls(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) fixUrls(c);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("path")) {
            o.addProperty("url", base + o.remove("path").getAsString());
            o.remove("isRead");
        }
        for (Map.Entry<String, JsonElement> c : o.entrySet()) fixUrls(c.getValue());
    }

    private static void page(HttpExchange ex, Map<String, String> q, List<JsonObject> all) {
        int page, size;
        try {
            page = Integer.parseInt(q.getOrDefault("page", "0"));
            size = Integer.parseInt(q.getOrDefault("size", "10"));
        } catch (NumberFormatException e) {
            throw new BadRequest("page and size must be numbers");
        }
        if (page < 0 || size < 1) throw new BadRequest("page >= 0 and size >= 1");
        int from = Math.min(all.size(), page * size), to = Math.min(all.size(), from + size);
        JsonArray content = new JsonArray();
        for (JsonObject o : all.subList(from, to)) content.add(o);
        JsonObject sort = new JsonObject();
        sort.addProperty("sorted", true);
        sort.addProperty("unsorted", false);
        JsonObject pageable = new JsonObject();
        pageable.addProperty("offset", page * size);
        pageable.addProperty("pageNumber", page);
        pageable.addProperty("pageSize", size);
        pageable.addProperty("paged", true);
        pageable.addProperty("unpaged", false);
        pageable.add("sort", sort);
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.add("pageable", pageable);
        o.addProperty("last", to >= all.size());
        o.addProperty("first", page == 0);
        o.addProperty("number", page);
        o.addProperty("size", size);
        o.addProperty("numberOfElements", content.size());
        o.addProperty("totalElements", all.size());
        o.addProperty("totalPages", (all.size() + size - 1) / size);
        o.add("sort", sort);
        send(ex, 200, o);
    }

    // ---- state helpers ----

    /** The resident's messages, most recently updated first. */
    private static List<JsonObject> userMessages(int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) if (m.get("residentId").getAsInt() == uid) list.add(m);
        list.sort(Comparator.comparing((JsonObject m) -> m.get("updateDate").getAsString()).reversed());
        return list;
    }

    private static JsonObject message(int uid, String id) {
        for (JsonObject m : messages) if (m.get("id").getAsString().equals(id) && m.get("residentId").getAsInt() == uid) return m;
        return null;
    }

    private static JsonObject resident(int id) {
        for (JsonObject r : residents) if (r.get("id").getAsInt() == id) return r;
        return null;
    }

    private static JsonObject byEmail(String email) {
        for (JsonObject r : residents) if (r.get("emailAddress").getAsString().equalsIgnoreCase(email.trim())) return r;
        return null;
    }

    private static String issueToken(JsonObject r) {
        String token = "Bearer " + UUID.randomUUID();
        tokens.put(token, r.get("id").getAsInt());
        return token;
    }

    // ---- plumbing ----

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) { super(message); }
    }

    private static JsonObject json(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new BadRequest("Expected a JSON object");
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange ex, int status, Object body) {
        try {
            byte[] bytes = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
