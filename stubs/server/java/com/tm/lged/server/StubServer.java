/*
 * STUB: the stand-in for the app's remote JSON API (not the real server), compiled as test code
 * only. It answers every path the app calls, whatever host the app named, from the seed data in
 * stubs/server/seed.json (system property lged.seed) and from what the app submits during the run
 * (inspections, random inspections, paper cuttings, sent reports, locations, form data, files),
 * kept in memory. Run alone: StubServer [host [port]] (default 127.0.0.1 8080).
 */
package com.tm.lged.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final int PAGE = 20;

    /** One stored inspection (scheme, random or event report) or paper cutting. */
    private static class Report {
        int id;
        String date;
        String time;
        String userId = "";
        String userName = "";
        String des = "";
        String off = "";
        String div = "";
        String dis = "";
        String upz = "";
        String project = "";
        String contract = "";
        String scheme = "";
        String roadCode = "";
        String component = "";
        String comments = "";
        String locName = "";
        String locLat = "";
        String locLong = "";
        String reporter = "";
        /** inspection_id, form_id, title, raw_data */
        final List<String[]> forms = new ArrayList<>();
        final List<Media> media = new ArrayList<>();

        /** Random inspections and event reports are kept under scheme "000". */
        boolean random() {
            return scheme.equals("000");
        }
    }

    private static class Media {
        String fileId;
        String lat = "";
        String lng = "";
        String comment = "";
        String type = "1";
    }

    private static class StoredFile {
        String name;
        String type;
        byte[] data;
    }

    /** A report sent from one user to another (inspreportsend). */
    private static class Message {
        int id;
        int reportId;
        String title;
        String fromUserId;
        String fromName;
        String toUserId;
        String toName;
        String dateTime;
        boolean read;
    }

    private static class Reply {
        int status = 200;
        String type;
        byte[] body;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final HttpServer server;
    private final ExecutorService executor;

    private final List<Report> reports = new ArrayList<>();
    private final List<Report> cuttings = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Map<String, String>> locations = new ArrayList<>();
    private final List<Map<String, Object>> formData = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();

    private StubServer(JsonObject seed, HttpServer server) {
        this.seed = seed;
        this.server = server;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(String host, int port) throws IOException {
        String seedPath = System.getProperty("lged.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        return new StubServer(seed, HttpServer.create(new InetSocketAddress(host, port), 0));
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    /** The questionnaire answers saved through /api/from-data-save in this run. */
    public List<Map<String, Object>> savedFormData() {
        return formData;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StubServer stub = start(host, port);
        System.out.println("Stand-in API server at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            FormData form = FormData.read(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/app_api/public/")) {
                path = path.substring("/app_api/public".length());
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            synchronized (this) {
                reply = route(path, form, base);
            }
        } catch (Exception e) {
            Map<String, Object> error = failure("message", "Server error: " + e);
            error.put("mgs", error.get("message"));
            reply = json(error);
            reply.status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, FormData f, String base) throws IOException {
        switch (path) {
            case "/api/login": return login(f);
            case "/api/area": return area(f, base);
            case "/api/contact": return contracts(f);
            case "/api/inspection": return inspectionForms(f);
            case "/api/ispectionsavedata": return saveInspection(f);
            case "/api/randominspsave": return saveRandomInspection(f);
            case "/api/papercutingsavedata": return savePaperCutting(f);
            case "/api/papercutinglist": return paperCuttingList(f);
            case "/api/inspectiondatareport": return inspectionReports(f);
            case "/api/inspreportsend": return sendReport(f);
            case "/api/officelist": return officeList(f);
            case "/api/teamlist": return teamList(f);
            case "/api/inbox": return inbox(f, true);
            case "/api/sent": return inbox(f, false);
            case "/api/reportone": return reportOne(f);
            case "/api/inspectionlist": return inspectionList(f);
            case "/api/dashboard": return dashboard(f, false);
            case "/api/dashboardinsp": return dashboard(f, true);
            case "/api/from-data-save": return saveFormData(f);
            case "/api/store-location": return storeLocation(f);
            case "/files/user_list.json": return userFile();
            default: break;
        }
        String[] prefixes = {"/api/contact/", "/api/scheme/", "/api/inspection/", "/api/papercutinglist/",
                "/api/pdfconvertpapercutting/", "/api/inspectiondatareport/", "/api/pdfconvert/", "/files/"};
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                String id = path.substring(prefix.length());
                switch (prefix) {
                    case "/api/contact/": return contractDetails(id);
                    case "/api/scheme/": return schemeDetails(id);
                    case "/api/inspection/": return questionnaire(id);
                    case "/api/papercutinglist/": return reportPage(find(cuttings, id), true, base);
                    case "/api/pdfconvertpapercutting/": return pdf(find(cuttings, id), true, base);
                    case "/api/inspectiondatareport/": return reportPage(find(reports, id), false, base);
                    case "/api/pdfconvert/": return pdf(find(reports, id), false, base);
                    default: return storedFile(id);
                }
            }
        }
        Reply reply = json(failure("message", "Unknown path " + path));
        reply.status = 404;
        return reply;
    }

    private Reply json(Object body) {
        Reply reply = new Reply();
        reply.type = "application/json; charset=utf-8";
        reply.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Reply bytes(String type, byte[] body) {
        Reply reply = new Reply();
        reply.type = type;
        reply.body = body;
        return reply;
    }

    private static Map<String, Object> success() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        return body;
    }

    private static Map<String, Object> failure(String key, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", false);
        body.put(key, message);
        return body;
    }

    // ---------------------------------------------------------------- seed access

    private JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    static String str(JsonElement o, String key) {
        JsonElement value = o.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonElement o, String key) {
        return Integer.parseInt(str(o, key));
    }

    private JsonObject byId(String key, String id) {
        for (JsonElement e : list(key)) {
            if (str(e, "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String name(String key, String id, String field) {
        JsonObject o = byId(key, id);
        return o == null ? "" : str(o, field);
    }

    /** A user by login name, display name or e-mail (the app sends each of them in places). */
    private JsonObject user(String ref) {
        for (JsonElement u : list("users")) {
            if (!ref.isEmpty() && (ref.equalsIgnoreCase(str(u, "login")) || ref.equalsIgnoreCase(str(u, "name"))
                    || ref.equalsIgnoreCase(str(u, "email")))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject form(String inspectionId) {
        for (JsonElement e : list("forms")) {
            if (str(e, "inspection_id").equals(inspectionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "" and "0" mean no filter; for district and upazila "1" (ALL) too. */
    private static boolean match(String filter, String value, boolean oneIsAll) {
        return filter.isEmpty() || filter.equals("0") || (oneIsAll && filter.equals("1")) || filter.equals(value);
    }

    private static boolean inDates(String date, String from, String to) {
        from = normalDate(from);
        to = normalDate(to);
        return (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
    }

    private static String normalDate(String date) {
        String[] parts = date.split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]));
        } catch (Exception e) {
            return date;
        }
    }

    /** Rows from offset on; size 0 = all of them. */
    private static <T> List<T> page(List<T> rows, String offset, int size) {
        int from;
        try {
            from = Math.max(0, Integer.parseInt(offset));
        } catch (NumberFormatException e) {
            from = 0;
        }
        from = Math.min(from, rows.size());
        int to = size == 0 ? rows.size() : Math.min(rows.size(), from + size);
        return rows.subList(from, to);
    }

    private static Map<String, Object> nameValue(String name, String value) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("value", value);
        return row;
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    // ---------------------------------------------------------------- login, area, users

    private Reply login(FormData f) {
        JsonObject u = user(f.get("email"));
        if (f.get("email").isEmpty() || f.get("password").isEmpty()) {
            return json(failure("message", "User name and password are required"));
        }
        if (u == null || !str(u, "password").equals(f.get("password"))) {
            return json(failure("message", "Invalid user name or password"));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", num(u, "id"));
        user.put("email", str(u, "email"));
        user.put("name", str(u, "name"));
        user.put("designation_id", str(u, "designation_id"));
        user.put("office_type_id", str(u, "office_type_id"));
        Map<String, Object> body = success();
        body.put("user", user);
        body.put("UserLocations", u.get("locations"));
        return json(body);
    }

    private Reply area(FormData f, String base) {
        JsonObject u = user(f.get("userName"));
        if (u == null) {
            return json(failure("message", "User not found"));
        }
        int unread = 0;
        for (Message m : messages) {
            if (m.toUserId.equals(str(u, "id")) && !m.read) {
                unread++;
            }
        }
        String version = str(seed, "area_version");
        Map<String, Object> body = success();
        body.put("version", f.get("ver").equals(version) ? "cashData" : version);
        body.put("inbox_count", "" + unread);
        if (!f.get("ver").equals(version)) {
            body.put("user_list", base + "/files/user_list.json");
            for (String key : new String[]{"division", "district", "upazila", "project_list", "component_list",
                    "office_type_list", "designation_list"}) {
                body.put(key, list(key));
            }
        }
        return json(body);
    }

    /** The users file named by /api/area's user_list (served for GET and POST). */
    private Reply userFile() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement u : list("users")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Email", str(u, "email"));
            row.put("LoginName", str(u, "login"));
            row.put("Name", str(u, "name"));
            row.put("OfficeTypeId", str(u, "office_type_id"));
            row.put("DesignationId", str(u, "designation_id"));
            rows.add(row);
        }
        return json(rows);
    }

    private Reply officeList(FormData f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String div = f.get("div_id");
        String dis = f.get("dis_id");
        String upz = f.get("upz_id");
        boolean anyArea = match(div, "", false) && match(dis, "", true) && match(upz, "", true);
        String search = f.get("search_text").toLowerCase();
        for (JsonElement u : list("users")) {
            boolean inArea = anyArea;
            for (JsonElement l : u.getAsJsonObject().getAsJsonArray("locations")) {
                inArea |= match(div, str(l, "DivisionId"), false) && match(dis, str(l, "DistrictId"), true)
                        && match(upz, str(l, "UpazilaId"), true);
            }
            String text = (str(u, "login") + " " + str(u, "name") + " " + str(u, "email")).toLowerCase();
            if (inArea && match(f.get("office_id"), str(u, "office_type_id"), false)
                    && match(f.get("designation_id"), str(u, "designation_id"), false) && text.contains(search)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_name", str(u, "login"));
                row.put("name", str(u, "name"));
                row.put("email", str(u, "email"));
                row.put("office_name", name("office_type_list", str(u, "office_type_id"), "name"));
                row.put("designation", name("designation_list", str(u, "designation_id"), "name"));
                rows.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("count", rows.size());
        body.put("user_list", rows);
        return json(body);
    }

    private Reply teamList(FormData f) {
        for (JsonElement team : list("teams")) {
            JsonArray members = team.getAsJsonObject().getAsJsonArray("members");
            boolean mine = false;
            for (JsonElement m : members) {
                mine |= !f.get("user_id").isEmpty() && str(m, "user_id").equals(f.get("user_id"));
            }
            if (mine) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonElement m : members) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", num(m, "id"));
                    row.put("name", str(m, "name"));
                    row.put("designation", str(m, "designation"));
                    rows.add(row);
                }
                Map<String, Object> body = success();
                body.put("count", rows.size());
                body.put("team_name", str(team, "name"));
                body.put("result", rows);
                return json(body);
            }
        }
        return json(failure("message", "No team found for this user"));
    }

    // ---------------------------------------------------------------- contracts, schemes, forms

    private Reply contracts(FormData f) {
        if (byId("users", f.get("user_id")) == null) {
            return json(failure("message", "User not found"));
        }
        String search = f.get("search_text").toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement c : list("contracts")) {
            String text = (str(c, "name") + " " + str(c, "title") + " " + str(c, "code")).toLowerCase();
            if (match(f.get("div_id"), str(c, "division"), false) && match(f.get("dis_id"), str(c, "district"), true)
                    && match(f.get("upz_id"), str(c, "upazila"), true) && match(f.get("pro_id"), str(c, "project"), false)
                    && text.contains(search)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", num(c, "id"));
                row.put("contact_name", str(c, "name"));
                row.put("contact_tite", str(c, "title"));
                row.put("contact_code", str(c, "code"));
                row.put("project_name", name("project_list", str(c, "project"), "project_title"));
                row.put("date", str(c, "date"));
                row.put("time", str(c, "time"));
                rows.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("count", rows.size());
        body.put("result", page(rows, f.get("offset"), 0));
        return json(body);
    }

    private Reply contractDetails(String id) {
        JsonObject c = byId("contracts", id);
        if (c == null) {
            return json(failure("message", "Contract not found"));
        }
        List<Map<String, Object>> details = new ArrayList<>();
        details.add(nameValue("Contract", str(c, "name")));
        details.add(nameValue("Title", str(c, "title")));
        details.add(nameValue("Code", str(c, "code")));
        details.add(nameValue("Project", name("project_list", str(c, "project"), "project_title")));
        details.add(nameValue("Division", name("division", str(c, "division"), "eng_name")));
        details.add(nameValue("District", name("district", str(c, "district"), "eng_name")));
        details.add(nameValue("Upazila", name("upazila", str(c, "upazila"), "eng_name")));
        details.add(nameValue("Date", str(c, "date")));
        List<Map<String, Object>> schemes = new ArrayList<>();
        for (JsonElement s : list("schemes")) {
            if (str(s, "contract").equals(id)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", num(s, "id"));
                row.put("scheme_name", str(s, "name"));
                row.put("scheme_tite", str(s, "title"));
                row.put("component_name", name("component_list", str(s, "component"), "name"));
                schemes.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("result", details);
        body.put("scheme_count", "" + schemes.size());
        body.put("scheme", schemes);
        return json(body);
    }

    private Reply schemeDetails(String id) {
        JsonObject s = byId("schemes", id);
        if (s == null) {
            return json(failure("message", "Scheme not found"));
        }
        JsonObject c = byId("contracts", str(s, "contract"));
        List<Map<String, Object>> details = new ArrayList<>();
        details.add(nameValue("Scheme", str(s, "name")));
        details.add(nameValue("Title", str(s, "title")));
        details.add(nameValue("Component", name("component_list", str(s, "component"), "name")));
        details.add(nameValue("Contract", str(c, "name")));
        details.add(nameValue("Project", name("project_list", str(c, "project"), "project_title")));
        for (JsonElement d : s.getAsJsonArray("details")) {
            details.add(nameValue(str(d, "name"), str(d, "value")));
        }
        Map<String, Object> body = success();
        body.put("result", details);
        return json(body);
    }

    /** The forms for a scheme's component (or, with scheme_id "000", for component_id). */
    private Reply inspectionForms(FormData f) {
        String schemeId = f.get("scheme_id");
        String component = f.get("component_id");
        if (!schemeId.equals("000")) {
            JsonObject s = byId("schemes", schemeId);
            if (s == null) {
                return json(failure("message", "Scheme not found"));
            }
            component = str(s, "component");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement form : list("forms")) {
            JsonArray components = form.getAsJsonObject().getAsJsonArray("components");
            boolean fits = components.size() == 0 || component.isEmpty() || component.equals("0");
            for (JsonElement c : components) {
                fits |= c.getAsString().equals(component);
            }
            if (!fits) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("inspection_id", num(form, "inspection_id"));
            row.put("form_id", str(form, "form_id"));
            row.put("inspection_title", str(form, "title"));
            if (str(form, "form_id").equals("2")) {
                teamForm(row, schemeId);
            } else {
                row.put("from_details", FormPage.render(form.getAsJsonObject()));
            }
            rows.add(row);
        }
        Map<String, Object> body = success();
        body.put("result", rows);
        return json(body);
    }

    private void teamForm(Map<String, Object> row, String schemeId) {
        List<Map<String, Object>> teams = new ArrayList<>();
        List<Map<String, Object>> members = new ArrayList<>();
        for (JsonElement team : list("teams")) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("ID", num(team, "id"));
            t.put("TEAM_NAME", str(team, "name"));
            teams.add(t);
            for (JsonElement m : team.getAsJsonObject().getAsJsonArray("members")) {
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("ID", num(m, "id"));
                member.put("TEAM_ID", str(team, "id"));
                member.put("NAME", str(m, "name"));
                member.put("DESIGNATION", str(m, "designation"));
                member.put("SSO_LOGIN_ID", str(m, "sso_login_id"));
                member.put("CONVENOR", num(m, "convenor"));
                member.put("OFFICE_NAME", str(m, "office_name"));
                members.add(member);
            }
        }
        List<Map<String, Object>> defects = new ArrayList<>();
        for (JsonElement d : list("defects")) {
            if (str(d, "scheme").equals(schemeId)) {
                Map<String, Object> defect = new LinkedHashMap<>();
                defect.put("ITEM", str(d, "item"));
                defect.put("DESIGN", str(d, "design"));
                defect.put("FIELD", str(d, "field"));
                defect.put("STATUS", str(d, "status"));
                defect.put("QUALITY_INSPECTION_ID", num(d, "quality_inspection_id"));
                defects.add(defect);
            }
        }
        row.put("team_list", teams);
        row.put("team_member_list", members);
        row.put("defict_list", defects);
    }

    /** The questionnaire of one form, in the item shape QuestionariesActivity draws. */
    private Reply questionnaire(String inspectionId) {
        JsonObject form = form(inspectionId);
        if (form == null || !form.has("items")) {
            return json(failure("mgs", "Inspection form not found"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement item : form.getAsJsonArray("items")) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"column_name", "lable", "lable_color", "lable_text_size", "lable_text_width",
                    "description", "type", "type_option", "type_length", "your_value"}) {
                row.put(key, str(item, key));
            }
            JsonElement options = item.getAsJsonObject().get("options");
            row.put("options", options == null ? new JsonArray() : options);
            items.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("items", items);
        Map<String, Object> body = success();
        body.put("result", result);
        return json(body);
    }

    // ---------------------------------------------------------------- what the app submits

    private String keepFile(FormData.Upload upload) {
        StoredFile file = new StoredFile();
        file.name = upload.fileName.isEmpty() ? "file" : upload.fileName;
        String lower = file.name.toLowerCase();
        file.type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".3gp") ? "video/3gpp"
                : upload.contentType.isEmpty() ? "application/octet-stream" : upload.contentType;
        file.data = upload.data;
        String id = "" + (files.size() + 1);
        files.put(id, file);
        return id;
    }

    private String fileUrl(String base, String id) throws IOException {
        return base + "/files/" + id + "/" + URLEncoder.encode(files.get(id).name, "UTF-8").replace("+", "%20");
    }

    /** Area, project and contract come from the scheme's contract when the scheme is known. */
    private boolean placeReport(Report r, String schemeId) {
        r.scheme = schemeId;
        if (schemeId.equals("000")) {
            return true;
        }
        JsonObject s = byId("schemes", schemeId);
        if (s == null) {
            return false;
        }
        JsonObject c = byId("contracts", str(s, "contract"));
        r.contract = str(c, "id");
        r.project = str(c, "project");
        r.div = str(c, "division");
        r.dis = str(c, "district");
        r.upz = str(c, "upazila");
        r.component = str(s, "component");
        return true;
    }

    private void stamp(Report r, List<Report> into) {
        r.id = into.size() + 1;
        r.date = now("yyyy-MM-dd");
        r.time = now("HH:mm:ss");
        into.add(r);
    }

    private Reply saveInspection(FormData f) {
        JsonObject u = byId("users", f.get("user_id"));
        Report r = new Report();
        r.div = f.get("div");
        r.dis = f.get("dis");
        r.upz = f.get("upz");
        r.project = f.get("project_id");
        r.contract = f.get("contact_id");
        if (u == null || !placeReport(r, f.get("scheme_id"))) {
            return json(failure("message", u == null ? "User not found" : "Scheme not found"));
        }
        r.userId = str(u, "id");
        r.userName = str(u, "name");
        r.des = str(u, "designation_id");
        r.off = str(u, "office_type_id");
        r.roadCode = f.get("roadCode");
        r.locName = f.get("loc_name");
        r.locLat = f.get("loc_lat");
        r.locLong = f.get("loc_long");
        for (int n = 1; f.has("form_id" + n); n++) {
            JsonObject form = form(f.get("form_id" + n));
            r.forms.add(new String[]{f.get("form_id" + n), form == null ? "" : str(form, "form_id"),
                    form == null ? "Inspection form " + f.get("form_id" + n) : str(form, "title"),
                    f.fields.getOrDefault("raw_data" + n, "")});
        }
        for (int n = 1; f.files.containsKey("file" + n); n++) {
            Media m = new Media();
            m.fileId = keepFile(f.files.get("file" + n));
            m.lat = f.get("lat" + n);
            m.lng = f.get("long" + n);
            m.comment = f.get("comment" + n);
            m.type = f.get("type" + n).isEmpty() ? "1" : f.get("type" + n);
            r.media.add(m);
        }
        stamp(r, reports);
        return json(success());
    }

    /** An event report (EventReportingActivity): kept as a random inspection with its photo. */
    private Reply saveRandomInspection(FormData f) {
        if (!f.files.containsKey("photo")) {
            return json(failure("message", "Photo is required"));
        }
        Report r = new Report();
        r.scheme = "000";
        r.contract = "000";
        r.div = f.get("div_id");
        r.dis = f.get("dis_id");
        r.upz = f.get("up_id");
        r.project = f.get("project_id");
        r.component = f.get("component_id");
        r.roadCode = f.get("road_code");
        r.comments = f.get("comments");
        r.locName = f.get("loc_name");
        r.locLat = f.get("loc_lat");
        r.locLong = f.get("loc_long");
        r.reporter = f.get("name") + ", " + f.get("email") + ", " + f.get("mobile");
        JsonObject u = user(f.get("email"));
        r.userId = u == null ? "" : str(u, "id");
        r.userName = u == null ? f.get("name") : str(u, "name");
        r.des = u == null ? "" : str(u, "designation_id");
        r.off = u == null ? "" : str(u, "office_type_id");
        Media m = new Media();
        m.fileId = keepFile(f.files.get("photo"));
        m.lat = r.locLat;
        m.lng = r.locLong;
        m.comment = r.comments;
        r.media.add(m);
        stamp(r, reports);
        return json(success());
    }

    private Reply savePaperCutting(FormData f) {
        JsonObject u = byId("users", f.get("user_id"));
        if (u == null || !f.files.containsKey("file1")) {
            return json(failure("message", u == null ? "User not found" : "Photo is required"));
        }
        Report r = new Report();
        r.userId = str(u, "id");
        r.userName = str(u, "name");
        r.div = f.get("div");
        r.dis = f.get("dis");
        r.upz = f.get("upz");
        r.project = f.get("project_id");
        r.component = f.get("component_id");
        r.comments = f.get("comments");
        r.roadCode = f.get("roadCode");
        for (int n = 1; f.files.containsKey("file" + n); n++) {
            Media m = new Media();
            m.fileId = keepFile(f.files.get("file" + n));
            m.comment = f.get("comment" + n);
            r.media.add(m);
        }
        stamp(r, cuttings);
        return json(success());
    }

    private Reply saveFormData(FormData f) {
        JsonObject form = form(f.get("inspection_id"));
        if (form == null || !form.has("items") || byId("users", f.get("user_id")) == null) {
            return json(failure("mgs", form == null || !form.has("items") ? "Inspection form not found" : "User not found"));
        }
        JsonElement items;
        try {
            items = JsonParser.parseString(f.get("data")).getAsJsonObject().get("items");
        } catch (Exception e) {
            items = null;
        }
        if (items == null || !items.isJsonArray()) {
            return json(failure("mgs", "Form data is not readable"));
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("inspection_id", f.get("inspection_id"));
        saved.put("user_id", f.get("user_id"));
        saved.put("items", items);
        saved.put("date", now("yyyy-MM-dd"));
        formData.add(saved);
        return json(success());
    }

    private Reply storeLocation(FormData f) {
        try {
            Double.parseDouble(f.get("latitude"));
            Double.parseDouble(f.get("longitude"));
        } catch (NumberFormatException e) {
            return json(failure("message", "Latitude and longitude are required"));
        }
        if (byId("schemes", f.get("scheme_id")) == null) {
            return json(failure("message", "Scheme not found"));
        }
        Map<String, String> location = new LinkedHashMap<>(f.fields);
        location.put("date", now("yyyy-MM-dd"));
        locations.add(location);
        return json(success());
    }

    private Reply sendReport(FormData f) {
        JsonObject from = user(f.get("to_user_name"));
        Report report = find(reports, f.get("inspection_id"));
        if (from == null || report == null) {
            return json(failure("message", from == null ? "Sender not found" : "Report not found"));
        }
        JsonArray users;
        try {
            users = JsonParser.parseString(f.get("user_list")).getAsJsonObject().getAsJsonArray("users");
        } catch (Exception e) {
            users = new JsonArray();
        }
        List<Message> sent = new ArrayList<>();
        for (JsonElement to : users == null ? new JsonArray() : users) {
            JsonObject u = user(str(to, "user_name"));
            if (u == null) {
                u = user(str(to, "email"));
            }
            if (u == null && str(to, "email").isEmpty()) {
                continue;
            }
            Message m = new Message();
            m.reportId = report.id;
            m.title = title(report);
            m.fromUserId = str(from, "id");
            m.fromName = str(from, "name");
            m.toUserId = u == null ? "" : str(u, "id");
            m.toName = u == null ? str(to, "email") : str(u, "name");
            m.dateTime = now("yyyy-MM-dd HH:mm:ss");
            sent.add(m);
        }
        if (sent.isEmpty()) {
            return json(failure("message", "No recipient given"));
        }
        for (Message m : sent) {
            m.id = messages.size() + 1;
            messages.add(m);
        }
        return json(success());
    }

    // ---------------------------------------------------------------- lists from stored data

    private static Report find(List<Report> from, String id) {
        for (Report r : from) {
            if (("" + r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static List<Report> newestFirst(List<Report> rows) {
        List<Report> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    private String title(Report r) {
        List<String> titles = new ArrayList<>();
        for (String[] form : r.forms) {
            titles.add(form[2]);
        }
        return !titles.isEmpty() ? String.join(", ", titles) : !r.reporter.isEmpty() ? "Event report" : "Inspection photos";
    }

    private String schemeName(Report r) {
        if (r.random()) {
            return "Random inspection" + (r.roadCode.isEmpty() ? "" : " (road " + r.roadCode + ")");
        }
        return name("schemes", r.scheme, "name");
    }

    private Reply inspectionReports(FormData f) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Report r : newestFirst(reports)) {
            boolean hasForm = match(f.get("from_id"), "", false);
            for (String[] form : r.forms) {
                hasForm |= form[1].equals(f.get("from_id"));
            }
            String isRandom = f.get("is_random");
            if (hasForm && match(f.get("project_id"), r.project, false) && match(f.get("contact_id"), r.contract, false)
                    && match(f.get("scheme_id"), r.scheme, false)
                    && (isRandom.isEmpty() || isRandom.equals(r.random() ? "1" : "0"))
                    && inDates(r.date, f.get("from_date"), f.get("to_date"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("inspection_id", r.id);
                row.put("date", r.date);
                row.put("inspecs_title", title(r));
                rows.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("result", page(rows, f.get("offset"), PAGE));
        return json(body);
    }

    private Reply paperCuttingList(FormData f) {
        if (byId("users", f.get("user_id")) == null) {
            return json(failure("message", "User not found"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Report r : newestFirst(cuttings)) {
            if (r.userId.equals(f.get("user_id")) && inDates(r.date, f.get("from_date"), f.get("to_date"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ID", r.id);
                row.put("District", areaObject("district", r.dis));
                row.put("Upazila", areaObject("upazila", r.upz));
                row.put("COMMENTS", r.comments);
                row.put("TIME_AT", r.date + " " + r.time);
                rows.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("result", page(rows, f.get("offset"), PAGE));
        return json(body);
    }

    private Map<String, Object> areaObject(String level, String id) {
        JsonObject area = byId(level, id);
        if (area == null) {
            return null;
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("NAME", str(area, "eng_name"));
        return o;
    }

    private Reply inbox(FormData f, boolean incoming) {
        JsonObject u = user(f.get("user_name"));
        if (u == null) {
            return json(failure("mgs", "User not found"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Message> listed = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if ((incoming ? m.toUserId : m.fromUserId).equals(str(u, "id"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", m.id);
                row.put("inspection_id", m.reportId);
                row.put("inspection_title", m.title);
                // Named as the app posts them: to_user_name carried the sender's name.
                row.put(incoming ? "to_user_name" : "from_user_name", incoming ? m.fromName : m.toName);
                row.put("date_time", m.dateTime);
                row.put("read_status", m.read ? 1 : 0);
                rows.add(row);
                listed.add(m);
            }
        }
        Map<String, Object> body = success();
        body.put("count", rows.size());
        body.put("result", page(rows, f.get("offset"), 0));
        if (incoming) {
            for (Message m : page(listed, f.get("offset"), 0)) {
                m.read = true;
            }
        }
        return json(body);
    }

    private Reply reportOne(FormData f) {
        if (user(f.get("user_name")) == null) {
            return json(failure("mgs", "User not found"));
        }
        JsonObject by = user(f.get("user_id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Report r : newestFirst(reports)) {
            if (areaMatch(r, f.get("div_id"), f.get("dis_id"), f.get("upz_id"))
                    && match(f.get("proj_id"), r.project, false) && match(f.get("cont_id"), r.contract, false)
                    && match(f.get("scheme_id"), r.scheme, false) && match(f.get("office_id"), r.off, false)
                    && match(f.get("designation_id"), r.des, false)
                    && (f.get("user_id").isEmpty() || (by != null && str(by, "id").equals(r.userId)))
                    && inDates(r.date, f.get("from_date"), f.get("to_date"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", "" + r.id);
                row.put("district", name("district", r.dis, "eng_name"));
                row.put("upazila", name("upazila", r.upz, "eng_name"));
                row.put("scheme_name", schemeName(r));
                row.put("contract", name("contracts", r.contract, "name"));
                row.put("project", name("project_list", r.project, "project_title"));
                row.put("user_name", r.userName);
                row.put("date_", r.date);
                rows.add(row);
            }
        }
        Map<String, Object> body = success();
        body.put("result", page(rows, f.get("offset"), 0));
        return json(body);
    }

    private static boolean areaMatch(Report r, String div, String dis, String upz) {
        return match(div, r.div, false) && match(dis, r.dis, true) && match(upz, r.upz, true);
    }

    /** Forms of a scheme that have stored reports. */
    private Reply inspectionList(FormData f) {
        Map<String, Map<String, Object>> forms = new LinkedHashMap<>();
        for (Report r : reports) {
            if (r.scheme.equals(f.get("scheme_id")) && match(f.get("project_id"), r.project, false)
                    && match(f.get("contact_id"), r.contract, false)) {
                for (String[] form : r.forms) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("form_id", form[1]);
                    row.put("inspection_id", Integer.parseInt(form[0]));
                    row.put("inspection_title", form[2]);
                    forms.put(form[0], row);
                }
            }
        }
        Map<String, Object> body = success();
        body.put("result", new ArrayList<>(forms.values()));
        return json(body);
    }

    /** Inspections per scheme (random ones per road code): visits and the last visit date. */
    private Reply dashboard(FormData f, boolean schemeTab) {
        JsonObject by = user(f.get("user_name"));
        if (!schemeTab && !match(f.get("user_name"), "", false) && by == null) {
            return json(failure("message", "User not found"));
        }
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Report r : reports) {
            boolean fits = areaMatch(r, f.get("div"), f.get("dis"), f.get("upz")) && match(f.get("pro"), r.project, false)
                    && inDates(r.date, f.get("start_date"), f.get("end_date"));
            if (schemeTab) {
                fits &= match(f.get("contact"), r.contract, false) && match(f.get("scheme_id"), r.scheme, false);
            } else {
                fits &= match(f.get("office"), r.off, false) && match(f.get("des"), r.des, false)
                        && (by == null || str(by, "id").equals(r.userId));
            }
            if (!fits) {
                continue;
            }
            Map<String, Object> row = groups.computeIfAbsent(r.random() ? "road " + r.roadCode : r.scheme, k -> {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("scheme_name", schemeName(r));
                g.put("date_visit", "");
                g.put("visit", "0");
                return g;
            });
            row.put("date_visit", r.date);
            row.put("visit", "" + (Integer.parseInt((String) row.get("visit")) + 1));
        }
        List<Map<String, Object>> rows = new ArrayList<>(groups.values());
        rows.sort((a, b) -> ((String) b.get("date_visit")).compareTo((String) a.get("date_visit")));
        Map<String, Object> body = success();
        body.put("result", rows);
        return json(body);
    }

    // ---------------------------------------------------------------- report pages, PDF, files

    private List<String[]> facts(Report r, boolean cutting) {
        List<String[]> rows = new ArrayList<>();
        if (!cutting) {
            rows.add(new String[]{"Scheme", schemeName(r)});
            rows.add(new String[]{"Contract", name("contracts", r.contract, "name")});
        }
        rows.add(new String[]{"Component", name("component_list", r.component, "name")});
        rows.add(new String[]{"Project", name("project_list", r.project, "project_title")});
        rows.add(new String[]{"Division", name("division", r.div, "eng_name")});
        rows.add(new String[]{"District", name("district", r.dis, "eng_name")});
        rows.add(new String[]{"Upazila", name("upazila", r.upz, "eng_name")});
        rows.add(new String[]{"Road code", r.roadCode});
        rows.add(new String[]{"Submitted by", r.userName});
        rows.add(new String[]{"Reporter", r.reporter});
        rows.add(new String[]{"Date", r.date + " " + r.time});
        rows.add(new String[]{"Comments", r.comments});
        rows.add(new String[]{"Location", r.locName});
        rows.add(new String[]{"Latitude, longitude", r.locLat.isEmpty() ? "" : r.locLat + ", " + r.locLong});
        rows.removeIf(row -> row[1].isEmpty());
        return rows;
    }

    private Reply reportPage(Report r, boolean cutting, String base) throws IOException {
        String kind = cutting ? "Paper cutting" : "Inspection report";
        if (r == null) {
            Reply reply = bytes("text/html; charset=utf-8", ("<!DOCTYPE html><html><body><p>" + kind
                    + " not found</p></body></html>").getBytes(StandardCharsets.UTF_8));
            reply.status = 404;
            return reply;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + kind + " " + r.id
                + "</title><style>body{font-family:sans-serif;margin:12px}th{text-align:left;padding-right:12px}"
                + "img{max-width:100%}figure{margin:8px 0}</style></head><body><h2>" + kind + " #" + r.id + "</h2>");
        if (!cutting) {
            html.append("<h3>").append(FormPage.esc(title(r))).append("</h3>");
        }
        html.append("<table>");
        for (String[] row : facts(r, cutting)) {
            html.append("<tr><th>").append(FormPage.esc(row[0])).append("</th><td>").append(FormPage.esc(row[1]))
                    .append("</td></tr>");
        }
        html.append("</table>");
        for (String[] form : r.forms) {
            html.append("<h3>").append(FormPage.esc(form[2])).append("</h3><div class=\"form\">").append(form[3])
                    .append("</div>");
        }
        if (!r.media.isEmpty()) {
            html.append("<h3>Photos</h3>");
        }
        for (Media m : r.media) {
            String url = FormPage.esc(fileUrl(base, m.fileId));
            html.append(m.type.equals("2") ? "<figure><a href=\"" + url + "\">Video</a>"
                    : "<figure><img src=\"" + url + "\" alt=\"photo\">");
            String where = m.lat.isEmpty() ? "" : " (" + m.lat + ", " + m.lng + ")";
            html.append("<figcaption>").append(FormPage.esc(m.comment + where)).append("</figcaption></figure>");
        }
        html.append("</body></html>");
        return bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply pdf(Report r, boolean cutting, String base) throws IOException {
        if (r == null) {
            return json(failure("message", (cutting ? "Paper cutting" : "Report") + " not found"));
        }
        PdfReport pdf = new PdfReport().heading((cutting ? "Paper cutting #" : "Inspection report #") + r.id);
        if (!cutting) {
            pdf.text(title(r));
        }
        for (String[] row : facts(r, cutting)) {
            pdf.text(row[0] + ": " + row[1]);
        }
        for (String[] form : r.forms) {
            pdf.heading(form[2]);
            for (String line : PdfReport.htmlLines(form[3])) {
                pdf.text(line);
            }
        }
        if (!r.media.isEmpty()) {
            pdf.heading("Photos");
        }
        for (Media m : r.media) {
            StoredFile file = files.get(m.fileId);
            if (m.type.equals("2")) {
                pdf.text("Video: " + file.name);
            } else {
                pdf.image(file.data, file.name);
            }
            pdf.text(m.comment + (m.lat.isEmpty() ? "" : " (" + m.lat + ", " + m.lng + ")"));
        }
        FormData.Upload upload = new FormData.Upload();
        upload.fileName = (cutting ? "papercutting_" : "inspection_") + r.id + ".pdf";
        upload.contentType = "application/pdf";
        upload.data = pdf.toBytes();
        Map<String, Object> body = success();
        body.put("url", fileUrl(base, keepFile(upload)));
        return json(body);
    }

    private Reply storedFile(String path) {
        StoredFile file = files.get(path.split("/")[0]);
        if (file == null) {
            Reply reply = json(failure("message", "File not found"));
            reply.status = 404;
            return reply;
        }
        return bytes(file.type, file.data);
    }
}
