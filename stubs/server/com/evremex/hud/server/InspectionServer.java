/*
 * Stand-in for the inspection server: a small working replacement of the server that the app's
 * ServerApi talks to, for tests and local runs. It is not the real server. It reads its users,
 * properties and inspections from a JSON data file when it starts and keeps everything sent to
 * it in memory.
 *
 * Protocol (ServerApi's): POST <url><operation> with form-encoded parameters and the session
 * token in "token"; the answer is JSON {"ok":true, ..., "expires":ms} or {"ok":false,
 * "error":reason}, with "expired":true when the session is unknown or has lapsed. Uploaded
 * photos are served back at GET <url>photo/<photoId>.
 */
package com.evremex.hud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class InspectionServer {

    static final String DEFAULT_DATA = "stubs/server/data.json";
    static final int PAGE_SIZE = 10;
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The inspection keys of the 158 positional fields of updateInspection; an add sends 156
     * (see toUpdateLayout). Unnamed slots are unused; 11 is the submit flag and 156 the photos.
     */
    static final String[] FIELDS = new String[158];
    static {
        String[] named = {
            "4", "type", "6", "assigndate", "7", "fsmassignedndate", "12", "inspectorname",
            "13", "inspectiondate", "14", "routine", "15", "vacant",
            "20", "exteriorsignsspinner", "21", "exteriorgaragespinner",
            "22", "exteriorlandscapespinner", "23", "exteriorlockboxspinner",
            "24", "exteriorlockboxtext", "25", "exteriorboardedspinner",
            "26", "exteriorboardedtext", "27", "exteriorwindowsspinner",
            "28", "exteriorwindowstext", "29", "exteriordoorsspinner", "30", "exteriordoorstext",
            "31", "exteriorunlockedspinner", "32", "exteriorunlockedtext",
            "37", "exteriorvandalismspinner", "38", "exteriorvandalismtext",
            "39", "interiorsigninspinner", "40", "interiorwinterizedspinner",
            "41", "interiorbroomspinner", "42", "interiorrepairspinner", "43", "interiorrepairtext",
            "44", "interiorvandalismspinner", "45", "interiorvandalismtext",
            "48", "interiorleaksspinner", "49", "interiorleakstext",
            "50", "healthandsafetydefectsspinner", "51", "healthandsafetydefectstext",
            "52", "healthandsafetywirespinner", "53", "healthandsafetywiretext",
            "54", "healthandsafetyelecspinner", "55", "healthandsafetyelectext",
            "56", "healthandsafetygasspinner", "57", "healthandsafetygastext",
            "58", "healthandsafetyinpoolspinner", "59", "healthandsafetyinpooltext",
            "60", "healthandsafetydeckspinner", "61", "healthandsafetydecktext",
            "62", "healthandsafetytrippingspinner", "63", "healthandsafetytrippingtext",
            "64", "healthandsafetyrailingspinner", "65", "healthandsafetyrailingtext",
            "66", "healthandsafetystepsspinner", "67", "healthandsafetystepstext",
            "68", "healthandsafetyabovepoolspinner", "69", "healthandsafetyabovepooltext",
            "70", "healthandsafetyremovedspinner", "71", "healthandsafetyotherspinner",
            "72", "healthandsafetyothertext"};
        for (int i = 0; i < named.length; i += 2) {
            FIELDS[Integer.parseInt(named[i])] = named[i + 1];
        }
    }

    /** A refusal: the server's reason goes back to the client as the error. */
    static final class Refusal extends RuntimeException {
        final boolean expired;

        Refusal(String reason, boolean expired) {
            super(reason);
            this.expired = expired;
        }

        Refusal(String reason) {
            this(reason, false);
        }
    }

    /** A logged-in user and the time of the session's last request. */
    static final class Session {
        final JSONObject user;
        long lastSeen;

        Session(JSONObject user) {
            this.user = user;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    private final String dataFile;
    private long lapse = 30 * 60 * 1000L;
    private HttpServer http;

    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final List<JSONObject> properties = new ArrayList<JSONObject>();
    private final List<JSONObject> inspections = new ArrayList<JSONObject>();
    private final List<JSONObject> attachments = new ArrayList<JSONObject>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, String> photoOwners = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private long nextHmy = 1;

    public InspectionServer() {
        this(DEFAULT_DATA);
    }

    public InspectionServer(String dataFile) {
        this.dataFile = dataFile;
    }

    /** How long a session stays valid after its last request. */
    public void setSessionLapse(long millis) {
        lapse = millis;
    }

    /** Reads the data file and listens on 127.0.0.1; port 0 takes a free port. */
    public void start(int port) throws IOException, JSONException {
        load(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as its server url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: port (default 8085), then optionally the data file. */
    public static void main(String[] args) throws IOException, JSONException {
        InspectionServer server = new InspectionServer(args.length > 1 ? args[1] : DEFAULT_DATA);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Inspection server stand-in at " + server.url());
    }

    private void load(String text) throws JSONException {
        JSONObject data = new JSONObject(text);
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getString("username").toUpperCase(Locale.US), user);
        }
        list = data.getJSONArray("properties");
        for (int i = 0; i < list.length(); i++) {
            properties.add(list.getJSONObject(i));
        }
        list = data.getJSONArray("inspections");
        for (int i = 0; i < list.length(); i++) {
            JSONObject inspection = list.getJSONObject(i);
            inspections.add(inspection);
            nextHmy = Math.max(nextHmy, inspection.getLong("hmy") + 1);
        }
    }

    // Requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/photo/") && photos.containsKey(path.substring(7))) {
            send(exchange, 200, "image/jpeg", photos.get(path.substring(7)));
            return;
        }
        int status = 200;
        String answer;
        try {
            answer = answer(path.substring(1), form(exchange)).put("ok", true).toString();
        } catch (Refusal refusal) {
            answer = "{\"ok\":false,\"error\":" + JSONObject.quote(refusal.getMessage())
                + (refusal.expired ? ",\"expired\":true}" : "}");
        } catch (RuntimeException | JSONException e) {
            status = 500;
            answer = "{\"ok\":false,\"error\":" + JSONObject.quote("Server error: " + e) + "}";
        }
        send(exchange, status, "application/json; charset=UTF-8",
            answer.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String operation, Map<String, String> p) throws JSONException {
        if (operation.equals("login")) {
            return login(p.get("username"), p.get("password"));
        }
        JSONObject user = session(p.get("token"));
        JSONObject answer;
        switch (operation) {
            case "logout":
                sessions.remove(p.get("token"));
                return new JSONObject();
            case "keepAlive":
                answer = new JSONObject();
                break;
            case "search":
                answer = search(p);
                break;
            case "inspections":
                answer = inspections(user, p);
                break;
            case "contractor":
                answer = new JSONObject()
                    .put("contractor", contractor(property(p.get("propertyId"))));
                break;
            case "types":
                answer = new JSONObject().put("types", types(property(p.get("propertyId"))));
                break;
            case "newInspection":
            case "fetchInspection":
                answer = inspection(user, p);
                break;
            case "addInspection":
                answer = new JSONObject().put("result", add(user, toUpdateLayout(fields(p, 156))));
                break;
            case "updateInspection":
                answer = new JSONObject().put("result", update(user, fields(p, 158)));
                break;
            case "attachments":
                answer = new JSONObject().put("attachments", attachmentsOf(stored(p.get("hmy"))));
                break;
            case "uploadPhoto":
                upload(user, p.get("name"), p.get("data"));
                answer = new JSONObject();
                break;
            case "createAttachment":
                link(user, stored(p.get("hmy")), p.get("photos"));
                answer = new JSONObject().put("attachments", attachmentsOf(stored(p.get("hmy"))));
                break;
            default:
                throw new Refusal("Unknown operation " + operation);
        }
        return answer.put("expires", lapse);
    }

    private JSONObject login(String username, String password) throws JSONException {
        JSONObject user = users.get(String.valueOf(username).trim().toUpperCase(Locale.US));
        if (user == null || !user.getString("password").equals(password)) {
            throw new Refusal("Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user));
        return new JSONObject().put("token", token).put("expires", lapse)
            .put("firstName", user.getString("firstName"))
            .put("lastName", user.getString("lastName"))
            .put("writeAccess", user.optBoolean("writeAccess"));
    }

    private JSONObject session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Refusal("Not logged in", true);
        }
        long now = System.currentTimeMillis();
        if (now - session.lastSeen > lapse) {
            sessions.remove(token);
            throw new Refusal("Session expired. Please log in again", true);
        }
        session.lastSeen = now;
        return session.user;
    }

    // Cases

    private JSONObject search(Map<String, String> p) throws JSONException {
        boolean propertySearch = "Property Search".equals(p.get("searchType"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject property : properties) {
            boolean match = contains(property, "address", p.get("address"))
                && contains(property, "city", p.get("city"))
                && same(property.optString("state"), p.get("state"))
                && property.optString("zip").startsWith(text(p.get("zip")))
                && property.optString("casenumber").startsWith(text(p.get("caseNumber")))
                && same(property.optString("status"), p.get("caseStatus"));
            if (match && propertySearch) {
                match = (text(p.get("inspectionType")).isEmpty()
                        || types(property).has(typeKey(p.get("inspectionType"))))
                    && dueWithin(property, day(p.get("dueFrom")), day(p.get("dueTo")));
            } else if (match && !(text(p.get("inspectionType")) + text(p.get("category"))
                    + text(p.get("inspectionStatus")) + text(p.get("createdFrom"))
                    + text(p.get("createdTo"))).isEmpty()) {
                match = !inspectionsOf(property, p.get("inspectionType"), p.get("category"),
                    p.get("inspectionStatus"), p.get("createdFrom"), p.get("createdTo")).isEmpty();
            }
            if (match) {
                found.add(property);
            }
        }
        int page = text(p.get("page")).isEmpty() ? 0 : Integer.parseInt(p.get("page"));
        JSONArray cases = new JSONArray();
        for (int i = page * PAGE_SIZE; i < found.size() && i < (page + 1) * PAGE_SIZE; i++) {
            cases.put(caseOf(found.get(i)));
        }
        return new JSONObject().put("total", found.size()).put("cases", cases);
    }

    private JSONObject property(String id) {
        for (JSONObject property : properties) {
            if (property.optString("propertyid").equals(id)) {
                return property;
            }
        }
        throw new Refusal("Unknown property " + id);
    }

    private static JSONObject caseOf(JSONObject property) throws JSONException {
        return new JSONObject(property, new String[] {
            "propertyid", "casenumber", "step", "address", "city", "state", "zip"});
    }

    private static JSONObject contractor(JSONObject property) throws JSONException {
        JSONObject info = new JSONObject();
        for (String role : new String[] {"fsm", "am"}) {
            JSONObject contact = property.optJSONObject(role);
            for (String key : new String[] {"Company", "Contact", "Address", "City", "State",
                    "ZipCode", "Phone", "Fax", "Email", "Website"}) {
                String lower = key.substring(0, 1).toLowerCase(Locale.US) + key.substring(1);
                info.put(role + key, contact == null ? "" : contact.optString(lower));
            }
            if (info.getString(role + "Address").isEmpty()) {
                info.put(role + "Address", "N/A");
            }
        }
        return info;
    }

    /** The types allowed for a property, e.g. "fsminspectiontype": "FSM". */
    private static JSONObject types(JSONObject property) throws JSONException {
        JSONObject types = new JSONObject();
        JSONArray allowed = property.optJSONArray("inspectionTypes");
        for (int i = 0; allowed != null && i < allowed.length(); i++) {
            types.put(typeKey(allowed.getString(i)), allowed.getString(i));
        }
        return types;
    }

    private static String typeKey(String type) {
        return type.toLowerCase(Locale.US) + "inspectiontype";
    }

    private static boolean dueWithin(JSONObject property, Date from, Date to) throws JSONException {
        if (from == null && to == null) {
            return true;
        }
        JSONArray routines = property.optJSONArray("routines");
        for (int i = 0; routines != null && i < routines.length(); i++) {
            if (within(day(routines.getJSONObject(i).getString("due")), from, to)) {
                return true;
            }
        }
        return false;
    }

    // Inspections

    private JSONObject inspections(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject property = property(p.get("propertyId"));
        JSONArray list = new JSONArray();
        for (JSONObject inspection : inspectionsOf(property, p.get("type"), p.get("category"),
                p.get("status"), p.get("createdFrom"), p.get("createdTo"))) {
            list.put(out(inspection, property));
        }
        return new JSONObject().put("inspections", list)
            .put("canEdit", user.optBoolean("writeAccess")
                && same(property.optString("status"), "A"));
    }

    private List<JSONObject> inspectionsOf(JSONObject property, String type, String category,
            String status, String createdFrom, String createdTo) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject inspection : inspections) {
            if (inspection.optString("propertyid").equals(property.optString("propertyid"))
                    && same(inspection.optString("type"), type)
                    && same(inspection.optString("inspectioncategory"), category)
                    && same(inspection.optString("inspectionstatus"), status)
                    && within(day(inspection.optString("creationdate")), day(createdFrom),
                        day(createdTo))) {
                list.add(inspection);
            }
        }
        return list;
    }

    private JSONObject stored(String hmy) {
        for (JSONObject inspection : inspections) {
            if (inspection.optString("hmy").equals(hmy)) {
                return inspection;
            }
        }
        return null;
    }

    /**
     * newInspection and fetchInspection: the stored inspection with that key, else a new one of
     * the given type for the property; with the permissions for it.
     */
    private JSONObject inspection(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject property = property(p.get("propertyId"));
        JSONObject inspection = stored(p.get("hmy"));
        if (inspection == null && "edit".equals(p.get("action"))) {
            throw new Refusal("Inspection " + p.get("hmy") + " was not found");
        }
        if (inspection == null) {
            String type = text(p.get("type")).isEmpty() ? "FSM" : p.get("type");
            if (!types(property).has(typeKey(type))) {
                throw new Refusal("Cannot add " + type + " inspections to this property");
            }
            String today = format("MM/dd/yyyy", new Date());
            inspection = new JSONObject().put("hmy", -1).put("type", type)
                .put("inspectioncategory", text(p.get("category")))
                .put("inspectorname", (user.getString("firstName") + " "
                    + user.getString("lastName")).toUpperCase(Locale.US))
                .put("assigndate", today).put("inspectiondate", today)
                .put("fsmassignedndate", property.optString("fsmAssignedDate", today))
                .put("creationdate", format("MM/dd/yyyy HH:mm:ss", new Date()))
                .put("dtupdated", format("MM/dd/yyyy HH:mm:ss", new Date()));
        }
        boolean editable = user.optBoolean("writeAccess") && same(property.optString("status"), "A")
            && !locked(inspection);
        // A stored inspection is in progress on the server; a new one is not yet
        return new JSONObject().put("inspection", out(inspection, property)
                .put("progress", inspection.getLong("hmy") > 0))
            .put("editable", editable)
            .put("assignDateEditable", editable && user.optBoolean("editAssignDate"))
            .put("inspectionDateEditable", editable && user.optBoolean("editInspectionDate"));
    }

    /**
     * An inspection as answered: its fields, its property's case fields and routines, and the
     * due date of its routine.
     */
    private static JSONObject out(JSONObject inspection, JSONObject property) throws JSONException {
        JSONObject out = new JSONObject(inspection.toString());
        for (Iterator<String> keys = caseOf(property).keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, property.get(key));
        }
        JSONArray routines = property.optJSONArray("routines");
        for (int i = 0; routines != null && i < routines.length(); i++) {
            if (routines.getJSONObject(i).optString("id").equals(inspection.optString("routine"))) {
                out.put("duedate", routines.getJSONObject(i).getString("due"));
            }
        }
        return out.put("routines", routines);
    }

    private static boolean locked(JSONObject inspection) {
        String status = inspection.optString("inspectionstatus");
        return status.equalsIgnoreCase("Approved") || status.equalsIgnoreCase("Pending");
    }

    private static String[] fields(Map<String, String> p, int count) {
        if (!p.containsKey("f" + (count - 1)) || p.containsKey("f" + count)) {
            throw new Refusal("Expected " + count + " inspection fields");
        }
        String[] fields = new String[count];
        for (int i = 0; i < count; i++) {
            fields[i] = p.containsKey("f" + i) ? p.get("f" + i) : "";
        }
        return fields;
    }

    /** An add puts the type first and has no key or update time: shift it to update's layout. */
    private static String[] toUpdateLayout(String[] add) {
        String[] update = new String[158];
        update[0] = "";
        System.arraycopy(add, 1, update, 1, 3);
        update[4] = add[0];
        System.arraycopy(add, 4, update, 5, 150);
        update[155] = "";
        update[156] = add[154];
        update[157] = add[155];
        return update;
    }

    private JSONObject add(JSONObject user, String[] fields) throws JSONException {
        JSONObject property = property(fields[1]);
        if (!user.optBoolean("writeAccess")) {
            throw new Refusal("Your P260 user group cannot save inspections");
        }
        if (!types(property).has(typeKey(fields[4]))) {
            throw new Refusal("Cannot add " + fields[4] + " inspections to this property");
        }
        int number = 0;
        for (JSONObject inspection : inspectionsOf(property, "", "", "", "", "")) {
            number = Math.max(number, inspection.optInt("inspectionnumber"));
        }
        JSONObject inspection = new JSONObject().put("hmy", nextHmy++)
            .put("propertyid", property.get("propertyid")).put("inspectionnumber", number + 1)
            .put("inspectioncategory", "").put("reasoninspectionwasnotapproved", "")
            .put("inspector", user.getString("username"))
            .put("creationdate", format("MM/dd/yyyy HH:mm:ss", new Date()));
        store(user, inspection, fields);
        inspections.add(inspection);
        return new JSONObject().put("inspectionHmy", inspection.getString("hmy"))
            .put("inspectionNumber", inspection.getString("inspectionnumber"))
            .put("inspectionStatus", inspection.getString("inspectionstatus"));
    }

    private JSONObject update(JSONObject user, String[] fields) throws JSONException {
        JSONObject inspection = stored(fields[0]);
        if (inspection == null) {
            throw new Refusal("Inspection " + fields[0] + " was not found");
        }
        if (!user.optBoolean("writeAccess")) {
            throw new Refusal("Your P260 user group cannot save inspections");
        }
        if (locked(inspection)) {
            throw new Refusal("Inspection #" + inspection.optString("inspectionnumber") + " is "
                + inspection.getString("inspectionstatus") + " and can no longer be edited");
        }
        store(user, inspection, fields);
        // The submit score: 3 within 30 minutes of creation, 2 within an hour, 1 within a day.
        long minutes = (System.currentTimeMillis()
            - time("MM/dd/yyyy HH:mm:ss", inspection.getString("creationdate")).getTime()) / 60000;
        int score = minutes <= 30 ? 3 : minutes <= 60 ? 2 : minutes <= 24 * 60 ? 1 : 0;
        return new JSONObject().put("inspectionStatus", inspection.getString("inspectionstatus"))
            .put("g_analytics_value", String.valueOf(score));
    }

    private void store(JSONObject user, JSONObject inspection, String[] fields)
            throws JSONException {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] != null) {
                inspection.put(FIELDS[i], fields[i]);
            }
        }
        inspection.put("inspectionstatus", "Y".equals(fields[11]) ? "Pending" : "In progress");
        inspection.put("dtupdated", format("MM/dd/yyyy HH:mm:ss", new Date()));
        link(user, inspection, fields[156]);
    }

    // Photos and attachments

    private void upload(JSONObject user, String name, String data) throws JSONException {
        if (text(name).isEmpty()) {
            throw new Refusal("A photo needs a name");
        }
        try {
            photos.put(name, Base64.getMimeDecoder().decode(text(data)));
        } catch (IllegalArgumentException e) {
            throw new Refusal("Photo " + name + " is not base64");
        }
        photoOwners.put(name, user.getString("firstName") + " " + user.getString("lastName"));
    }

    /** Links uploaded photos, listed in the escaped photos XML, to an inspection. */
    private void link(JSONObject user, JSONObject inspection, String xml) throws JSONException {
        if (inspection == null) {
            throw new Refusal("Inspection was not found");
        }
        if (text(xml).isEmpty()) {
            return;
        }
        NodeList list;
        try {
            list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(unescape(xml))))
                .getElementsByTagName("photo");
        } catch (Exception e) {
            throw new Refusal("The photos are not well-formed");
        }
        for (int i = 0; i < list.getLength(); i++) {
            Element photo = (Element) list.item(i);
            String id = photo.getElementsByTagName("photoId").item(0).getTextContent();
            if (!photos.containsKey(id)) {
                throw new Refusal("Photo " + id + " was not uploaded");
            }
            attachments.add(new JSONObject().put("hmy", inspection.getString("hmy"))
                .put("photoId", id)
                .put("description", photo.getElementsByTagName("description").item(0).getTextContent())
                .put("owner", photoOwners.get(id))
                .put("createdDate", format("MM/dd/yyyy", new Date())));
        }
    }

    /** One level of character entities: the photos' markup as the server reads it. */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&");
    }

    private JSONArray attachmentsOf(JSONObject inspection) throws JSONException {
        if (inspection == null) {
            throw new Refusal("Inspection was not found");
        }
        JSONObject property = property(inspection.optString("propertyid"));
        JSONArray list = new JSONArray();
        for (JSONObject attachment : attachments) {
            if (attachment.getString("hmy").equals(inspection.getString("hmy"))) {
                String photo = attachment.getString("photoId").replace(" ", "%20");
                list.put(new JSONObject(attachment.toString()).put("url", url() + "photo/" + photo)
                    .put("address", property.optString("address"))
                    .put("state", property.optString("state")));
            }
        }
        return list;
    }

    // Helpers

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                    URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    /** An empty filter matches anything; otherwise the values are equal, ignoring case. */
    private static boolean same(String value, String filter) {
        return text(filter).isEmpty() || value.equalsIgnoreCase(text(filter));
    }

    private static boolean contains(JSONObject property, String key, String filter) {
        return property.optString(key).toLowerCase(Locale.US)
            .contains(text(filter).toLowerCase(Locale.US));
    }

    private static boolean within(Date date, Date from, Date to) {
        return (from == null || (date != null && !date.before(from)))
            && (to == null || (date != null && date.getTime() < to.getTime() + DAY));
    }

    /** A day as the app writes it ("MMM d, yyyy" on the search form, else MM/dd/yyyy). */
    private static Date day(String value) {
        for (String pattern : new String[] {"MMM d, yyyy", "MM/dd/yyyy"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text(value));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static Date time(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new Refusal("Bad date " + value);
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
