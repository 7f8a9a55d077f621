/*
 * Keeps one process-wide client holding the session token, its expiry, the user's permissions and
 * the current inspection's attachment list, all cleared together by endSession. Each operation
 * builds name and value pairs and goes through call, which puts the token first, and then post.
 * post sends the form and reads the JSON, updating expiry, token, lastError and the unavailable
 * flag as side effects. Typed results come out through toMap, toCase and toInspection;
 * toInspection converts each field to the type that Inspection's own blank JSON holds under the
 * same key. Several public names forward to another member.
 */
package com.evremex.hud.inspections.attachments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evremex.hud.inspections.Inspection;
import com.evremex.hud.inspections.InspectionCase;
import com.evremex.hud.inspections.InspectionSummary;
import com.evremex.hud.inspections.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerApi {

    /* This class is the app's client of the inspection server. Every operation is a POST of
     * form-encoded parameters to <server url><operation>, with the session token in "token".
     * The server answers JSON: {"ok":true, ...} or {"ok":false, "error":reason}. An answer may
     * carry "expires", the milliseconds the session stays valid from now, and "expired":true
     * when the server no longer knows the session. The server url is the preference
     * "pref_server_url", by default the string resource server_url.
     * Members called from background tasks return null or false on failure; the callers then
     * check the unavailable flag and otherwise show getLastError().
     */

    private static ServerApi instance = null; // singleton instance

    // Set when the last request could not reach the server, cleared by any answer.
    private static volatile boolean unavailable = false;

    private final Context context; // The application context.

    /**
     * Null when there is no session; post also sets it to null when an answer has "expired" true.
     */
    private volatile String token;
    /**
     * Wall-clock milliseconds, 0 without a session; isLoggedIn compares it with the current time.
     */
    private volatile long expiry;
    private volatile String user;
    /**
     * Empty after a successful answer; otherwise the reason for the last failure.
     */
    private volatile String lastError = "";

    // Permissions of the logged-in user.
    private volatile boolean writeAccess;
    // Set by getInspections: inspections of that property may be added or edited.
    private volatile boolean propertyEditable;
    // Set by the last addInspection(6) or fetchInspection.
    private volatile boolean editable;
    /**
     * Both date flags are set together with editable, by readInspection.
     */
    private volatile boolean assignDateEditable;
    private volatile boolean inspectionDateEditable;

    /**
     * Replaced by each successful search with its "total"; a total of 42 gives "42 results".
     */
    private volatile String resultCount = "0 results";
    // Server attachments of the current inspection, as InspectionSummary.
    private final ArrayList attachments = new ArrayList();

    private ServerApi(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context and return the first instance. The application context is
     * kept rather than the caller's, so the singleton holds no activity.
     */
    public static ServerApi getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApi(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager counts the same as no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // The last request failed because the server could not be reached.
    public static boolean isServerUnavailable() {
        return unavailable;
    }

    public static boolean isUnavailable() {
        return isServerUnavailable();
    }

    public static boolean isConnectionLost() {
        return isServerUnavailable();
    }

    // Session

    public boolean login(String username, String password) {
        // The old session and all permissions are cleared before the request, so a failed login
        // leaves the app logged out.
        endSession();
        // call still sends a "token" parameter, as an empty value, since endSession has just
        // nulled the token.
        JSONObject answer = call("login", "username", username, "password", password);
        if (answer == null) {
            return false;
        }
        // An accepted answer with no "token" leaves token null and login returns false, though the
        // names and write access below are still saved.
        token = answer.optString("token", null);
        user = username;
        writeAccess = answer.optBoolean("writeAccess");
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Keys are the user name followed by the constant; for user "u1" the first name goes under
        // "u1" + "com.evremex.hud.mobinsp.firstname". Offline, hasWriteAccess reads the
        // writeaccess key the same way.
        editor.putString(username + "com.evremex.hud.mobinsp.firstname",
            answer.optString("firstName"));
        editor.putString(username + "com.evremex.hud.mobinsp.lastname",
            answer.optString("lastName"));
        editor.putBoolean(username + "com.evremex.hud.mobinsp.writeaccess", writeAccess);
        // commit writes synchronously, so the values are stored before login returns.
        editor.commit();
        // isLoggedIn also needs the expiry that post took from the answer's "expires"; without it
        // expiry stays 0 and the new session counts as logged out.
        return token != null;
    }

    // Ends the session here at once; the server is told on a background thread.
    public void logout() {
        // The token is captured before endSession clears it, so the background request can still
        // name the ended session.
        final String ended = token;
        endSession();
        if (ended != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // post is used, not call, because call would send the now-null token; the
                    // answer is not read.
                    post("logout", "token", ended);
                }
            }).start();
        }
    }

    public void clearSession() {
        logout();
    }

    // Clears the session and the error state.
    public void reset() {
        logout();
        lastError = "";
        unavailable = false;
    }

    // A local check: a token the server gave and its time not yet run out. Offline mode needs no session.
    public boolean isLoggedIn() {
        // This reads as offline OR (token present AND not expired), since && binds before ||.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("HUDMobileInspections_gone_offline", false)
            || token != null && System.currentTimeMillis() < expiry;
    }

    public boolean checkLogin() {
        return isLoggedIn();
    }

    // Renews the session on a background thread; the answer moves the expiry on.
    public void keepAlive() {
        // With no token nothing is sent, so keepAlive never starts a session.
        if (token != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The answer is discarded; post has already moved the expiry from its
                    // "expires" or nulled the token if it reported "expired".
                    call("keepAlive");
                }
            }).start();
        }
    }

    public void refresh() {
        keepAlive();
    }

    public String getLastError() {
        return lastError;
    }

    public String getErrorMessage() {
        return getLastError();
    }

    // Online unless the user chose offline mode or the device has no network.
    public boolean isOnline() {
        return !PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("HUDMobileInspections_gone_offline", false) && isNetworkAvailable(context);
    }

    // Permissions

    // Offline, what the active user's last login said.
    public boolean hasWriteAccess() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("HUDMobileInspections_gone_offline", false)) {
            // The key is the active user's name followed by the writeaccess suffix that login
            // saved, so a user who never logged in on this device reads false.
            return prefs.getBoolean(prefs.getString("com.evremex.hud.mobinsp.activeuser", "")
                + "com.evremex.hud.mobinsp.writeaccess", false);
        }
        // Online this is the value from the current session's login, and false after endSession.
        return writeAccess;
    }

    public boolean isP260Group() {
        return hasWriteAccess();
    }

    public boolean canEditInspections() {
        return hasWriteAccess();
    }

    public boolean canEdit() {
        // Reflects the last successful getInspections answer, whichever property that was for.
        return propertyEditable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEditAllowed() {
        return isEditable();
    }

    public boolean canEditAssignDate() {
        return assignDateEditable;
    }

    public boolean canEditInspectionDate() {
        return inspectionDateEditable;
    }

    // Cases

    /**
     * One page of cases. The arguments are SearchScrollListener's: search type, address, city,
     * state, zip, case number, case status, six unused, inspection status, created from, created
     * to, page index, inspection type, due from, due to, category.
     */
    public ArrayList search(String searchType, String address, String city, String state,
            String zip, String caseNumber, String caseStatus, String unused1, String unused2,
            String unused3, String unused4, String unused5, String unused6,
            String inspectionStatus, String createdFrom, String createdTo, String page,
            String inspectionType, String dueFrom, String dueTo, String category) {
        JSONObject answer = call("search", "searchType", searchType, "address", address,
            "city", city, "state", state, "zip", zip, "caseNumber", caseNumber,
            "caseStatus", caseStatus, "inspectionStatus", inspectionStatus,
            "createdFrom", createdFrom, "createdTo", createdTo, "page", page,
            "inspectionType", inspectionType, "dueFrom", dueFrom, "dueTo", dueTo,
            "category", category);
        if (answer == null) {
            return null;
        }
        ArrayList cases = new ArrayList();
        JSONArray found = answer.optJSONArray("cases");
        // A missing "cases" array gives an empty list, not null; null means the request itself
        // failed.
        for (int i = 0; found != null && i < found.length(); i++) {
            JSONObject item = found.optJSONObject(i);
            // Each case takes a fresh local id from FileCabinet.nextInspectionId, so finding the
            // same property twice gives two different ids.
            InspectionCase c = toCase(item,
                FileCabinet.getInstance(context).nextInspectionId());
            c.setStep(item.optString("step"));
            cases.add(c);
        }
        // A missing "total" counts as 0, giving "0 results".
        resultCount = answer.optInt("total") + " results";
        return cases;
    }

    public String getResultCount() {
        return resultCount;
    }

    /**
     * The server inspections of a property: property id, then the type, category, inspection
     * status, created from and created to filters ("" for none). Also sets canEdit().
     */
    public ArrayList<Inspection> getInspections(String propertyId, String type,
            String category, String status, String createdFrom, String createdTo) {
        JSONObject answer = call("inspections", "propertyId", propertyId, "type", type,
            "category", category, "status", status, "createdFrom", createdFrom,
            "createdTo", createdTo);
        if (answer == null) {
            return null;
        }
        ArrayList<Inspection> list = new ArrayList<Inspection>();
        JSONArray found = answer.optJSONArray("inspections");
        // One entry that cannot be converted makes the whole call return null, and canEdit keeps
        // its previous value.
        try {
            for (int i = 0; found != null && i < found.length(); i++) {
                list.add(toInspection(found.getJSONObject(i)));
            }
        } catch (Exception e) {
            return failed("Unreadable inspection list", e);
        }
        // Set only once every entry has converted; a missing "canEdit" gives false.
        propertyEditable = answer.optBoolean("canEdit");
        return list;
    }

    public HashMap<String, String> getContractorInfo(String propertyId) {
        return toMap(call("contractor", "propertyId", propertyId), "contractor");
    }

    // The inspection types allowed for a property, e.g. "fsminspectiontype" -> "FSM".
    public HashMap<String, String> fetchInspectionTypes(String propertyId) {
        return toMap(call("types", "propertyId", propertyId), "types");
    }

    public HashMap<String, String> getInspectionTypes(String propertyId) {
        return fetchInspectionTypes(propertyId);
    }

    // Inspections

    /**
     * Starts an inspection for a property: property id, case number, state, type, category and
     * the key of an existing server inspection to continue ("" or "-1" for a new one). The
     * answer carries the dates and routines to start from; it also sets isEditAllowed().
     */
    public Inspection addInspection(String propertyId, String caseNumber, String state,
            String type, String category, String hmyKey) {
        JSONObject answer = call("newInspection", "propertyId", propertyId,
            "caseNumber", caseNumber, "state", state, "type", type, "category", category,
            "hmy", hmyKey);
        return answer == null ? null : readInspection(answer);
    }

    /**
     * Creates a full inspection: the 156 positional fields of SaveInspectionTask. The answer
     * has inspectionHmy, inspectionNumber and inspectionStatus.
     */
    public HashMap<String, String> addInspection(String... fields) {
        // Fields go out in order as f0, f1 and so on, so the server reads them by position;
        // fields[3] is sent as "f3".
        return toMap(call("addInspection", numbered(fields)), "result");
    }

    public HashMap<String, String> createInspection(String... fields) {
        return addInspection(fields);
    }

    // Updates a full inspection: 158 positional fields. The answer has inspectionStatus and
    // g_analytics_value.
    public HashMap<String, String> updateInspection(String... fields) {
        return toMap(call("updateInspection", numbered(fields)), "result");
    }

    /**
     * The server copy of an inspection: "edit" or "add", type, property id, case number, state,
     * inspection key. Sets isEditable() and the two date permissions.
     */
    public Inspection fetchInspection(String action, String type, String propertyId,
            String caseNumber, String state, String hmyKey) {
        JSONObject answer = call("fetchInspection", "action", action, "type", type,
            "propertyId", propertyId, "caseNumber", caseNumber, "state", state, "hmy", hmyKey);
        return answer == null ? null : readInspection(answer);
    }

    // Attachments

    /**
     * Loads the server attachments of an inspection: action, type, property id, case number,
     * state, inspection key.
     */
    public boolean fetchAttachments(String action, String type, String propertyId,
            String caseNumber, String state, String hmyKey) {
        return keepAttachments(call("attachments", "action", action, "type", type,
            "propertyId", propertyId, "caseNumber", caseNumber, "state", state, "hmy", hmyKey));
    }

    // The attachments an answer lists become the list; false without an answer.
    private boolean keepAttachments(JSONObject answer) {
        if (answer == null) {
            return false;
        }
        JSONArray found = answer.optJSONArray("attachments");
        // The list is cleared and refilled under its own lock, so clearAddedAttachments cannot run
        // in the middle of the refill. A successful answer with no "attachments" array leaves the
        // list empty.
        synchronized (attachments) {
            attachments.clear();
            for (int i = 0; found != null && i < found.length(); i++) {
                JSONObject a = found.optJSONObject(i);
                attachments.add(new InspectionSummary(a.optString("url"), a.optString("address"),
                    a.optString("owner"), a.optString("state"), a.optString("createdDate"),
                    a.optString("description")));
            }
        }
        return true;
    }

    public ArrayList getAttachments() {
        // Returns the live list, not a copy; the server, added and plain attachment getters all
        // hand out this same object.
        return attachments;
    }

    public ArrayList getServerAttachments() {
        return getAttachments();
    }

    public ArrayList getAddedAttachments() {
        return getAttachments();
    }

    public void clearAddedAttachments() {
        synchronized (attachments) {
            attachments.clear();
        }
    }

    // Uploads one photo; fileName becomes its photoId.
    public boolean uploadPhoto(String fileName, String base64Jpeg) {
        // The image data travels as an ordinary form value and is URL-encoded by post with the
        // other parameters.
        return call("uploadPhoto", "name", fileName, "data", base64Jpeg) != null;
    }

    public boolean uploadAttachment(String fileName, String base64Jpeg) {
        return uploadPhoto(fileName, base64Jpeg);
    }

    // Links uploaded photos (the escaped photos XML) to an existing server inspection; the
    // answer lists the inspection's attachments, which become the list.
    public boolean createAttachment(String propertyId, String caseNumber, String address,
            String hmyKey, String inspectionNumber, String type, String photos) {
        return keepAttachments(call("createAttachment", "propertyId", propertyId,
            "caseNumber", caseNumber, "address", address, "hmy", hmyKey,
            "inspectionNumber", inspectionNumber, "type", type, "photos", photos));
    }

    // Requests

    private void endSession() {
        // Everything tied to the user is cleared; lastError, resultCount and the unavailable flag
        // are left, and only reset clears the first two of these.
        token = null;
        user = null;
        expiry = 0;
        writeAccess = false;
        propertyEditable = false;
        editable = false;
        assignDateEditable = false;
        inspectionDateEditable = false;
        clearAddedAttachments();
    }

    // A request with the session token; null when it failed.
    private JSONObject call(String operation, String... parameters) {
        // The token pair always comes first, so call("keepAlive") sends just token=<value>; a null
        // token is sent as an empty value by post.
        String[] all = new String[parameters.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(parameters, 0, all, 2, parameters.length);
        return post(operation, all);
    }

    private JSONObject post(String operation, String... parameters) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are read two at a time, so an odd trailing name is dropped: 5 entries send 2
            // pairs. Only values are URL-encoded; names go out as written.
            for (int i = 0; i + 1 < parameters.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(parameters[i]).append('=').append(URLEncoder.encode(
                    parameters[i + 1] == null ? "" : parameters[i + 1], "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(serverUrl() + operation).openConnection();
            // Connecting may take 15 s and reading the answer 60 s. A timeout is an IOException,
            // so it marks the server unavailable.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the exact byte count, which is why the whole body is
            // built before connecting.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            // For codes 400 and above the error stream is read, so a failing server that still
            // answers JSON reports its own "error" text.
            InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            // Reaching this line means the server answered, so the flag clears even if the text
            // then proves not to be JSON.
            unavailable = false;
            JSONObject answer = new JSONObject(text);
            if (answer.has("expires")) {
                // "expires" is relative: a value of 1800000 received at time T moves the expiry to
                // T + 1800000 ms.
                expiry = System.currentTimeMillis() + answer.getLong("expires");
            }
            // This runs before the ok check, so even a refused answer can end the session.
            if (answer.optBoolean("expired")) {
                token = null;
            }
            if (!answer.optBoolean("ok")) {
                // A refused answer without "error" gets a text naming the operation, such as "The
                // server refused search".
                lastError = answer.optString("error", "The server refused " + operation);
                return null;
            }
            lastError = "";
            return answer;
        } catch (IOException e) {
            unavailable = true;
            lastError = "Server is unavailable";
            Log.e("ServerApi", "Error reaching the server: ", e);
            return null;
        } catch (JSONException e) {
            // An answer that is not JSON is logged as a failure but leaves the unavailable flag
            // false.
            return failed("Unreadable server answer", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String serverUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("pref_server_url", context.getString(R.string.server_url));
        // A trailing slash is added when missing, so the operation name is always appended after a
        // slash.
        return url.endsWith("/") ? url : url + "/";
    }

    private static String read(InputStream in) throws IOException {
        // HttpURLConnection.getErrorStream can return null; that case reads as "" and then fails
        // JSON parsing in post.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads stays intact.
        return bytes.toString("UTF-8");
    }

    /**
     * The type parameter lets any failing path return null as its own result type, such as
     * ArrayList or Inspection.
     */
    private <T> T failed(String error, Exception e) {
        lastError = error;
        Log.e("ServerApi", error + ": ", e);
        return null;
    }

    // "f0", fields[0], "f1", fields[1], ...
    private static String[] numbered(String[] fields) {
        String[] pairs = new String[fields.length * 2];
        for (int i = 0; i < fields.length; i++) {
            pairs[2 * i] = "f" + i;
            pairs[2 * i + 1] = fields[i];
        }
        return pairs;
    }

    private static HashMap<String, String> toMap(JSONObject answer, String name) {
        if (answer == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject values = answer.optJSONObject(name);
        // Every value is read as text by optString, so numbers and booleans arrive in their string
        // form; a missing object gives an empty map.
        if (values != null) {
            for (Iterator keys = values.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, values.optString(key));
            }
        }
        return map;
    }

    private static InspectionCase toCase(JSONObject item, int id) {
        // id is the caller's local id; toInspection passes -1, and a missing "propertyid" also
        // gives -1.
        InspectionCase c = new InspectionCase(id);
        c.setMyId(item.optLong("propertyid", -1));
        c.setCaseNumber(item.optString("casenumber"));
        c.setAddress(item.optString("address"));
        c.setCity(item.optString("city"));
        c.setState(item.optString("state"));
        c.setZip(item.optString("zip"));
        return c;
    }

    // An answer with "inspection" and the permission flags for it.
    private Inspection readInspection(JSONObject answer) {
        try {
            Inspection inspection = toInspection(answer.getJSONObject("inspection"));
            // The flags change only after the inspection has converted, so a failure leaves the
            // previous flags in place.
            editable = answer.optBoolean("editable");
            assignDateEditable = answer.optBoolean("assignDateEditable");
            inspectionDateEditable = answer.optBoolean("inspectionDateEditable");
            return inspection;
        } catch (Exception e) {
            return failed("Unreadable inspection", e);
        }
    }

    /**
     * The server names an inspection's fields with the keys of Inspection's own JSON. Answers
     * are text: report codes ("N/A", "N", "Y") for the selections, dates as MM/dd/yyyy (with
     * HH:mm:ss for creationdate and dtupdated), and routines as a list of {id, due}.
     */
    private static Inspection toInspection(JSONObject item)
            throws JSONException, ParseException {
        // The property is read from the same item, so it carries the item's address fields and
        // property id with local id -1.
        InspectionCase property = toCase(item, -1);
        // A blank Inspection's JSON acts as a type template: the type of each default value
        // decides how the matching server text is converted.
        JSONObject json = new Inspection(item.optInt("inspectionnumber", -1), property).toJson();
        for (Iterator keys = item.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            // Keys absent from the template give null and match no branch unless they end in
            // "date", so other unknown keys are skipped.
            Object blank = json.opt(key);
            String value = item.optString(key);
            // A key ending in "date" is parsed even when the template holds no Date there, while
            // an empty value keeps the template's default.
            if (blank instanceof Date || key.endsWith("date")) {
                if (value.length() > 0) {
                    json.put(key, parseDate(value));
                }
            } else if (blank instanceof Boolean) {
                // Only "Y" and "true" give true; any other text, including "", gives false.
                json.put(key, value.equals("Y") || value.equals("true"));
            } else if (blank instanceof Number && value.length() > 0) {
                // Report codes become their list index: "N/A" is 0, "N" is 1 and "Y" is 2. Any
                // other text must be a whole number, or parsing throws and the whole inspection
                // fails.
                int code = Arrays.asList("N/A", "N", "Y").indexOf(value);
                json.put(key, code >= 0 ? code : Long.parseLong(value));
            } else if (blank instanceof String) {
                // String fields take the server text unchanged, including "".
                json.put(key, value);
            }
        }
        // The inspection is built only from the filled template, so server keys the template lacks
        // never reach it.
        Inspection inspection = new Inspection(json, property);
        JSONArray routines = item.optJSONArray("routines");
        for (int i = 0; routines != null && i < routines.length(); i++) {
            JSONObject routine = routines.getJSONObject(i);
            // Each routine needs both "due" and "id"; a missing one throws, and the whole
            // inspection fails.
            inspection.addRoutineDueDate(routine.getString("due"), routine.getLong("id"));
        }
        return inspection;
    }

    private static Date parseDate(String value) throws ParseException {
        // Length decides the pattern: values of 10 characters or fewer use the date-only pattern,
        // longer ones the pattern with time. A new formatter per call means none is shared between
        // threads.
        String pattern = value.length() > 10 ? "MM/dd/yyyy HH:mm:ss" : "MM/dd/yyyy";
        // Locale.US keeps parsing independent of the device's locale.
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
    }
}
