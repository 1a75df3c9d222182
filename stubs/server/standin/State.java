/*
 * The stand-in server's state (README): the data file's tables, changed by the calls.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    final JSONObject db;
    /** The files uploaded to the OSS bucket, by key. */
    public final Map<String, byte[]> files = new HashMap<>();

    State(JSONObject db) {
        this.db = db;
    }

    public JSONArray table(String name) throws Exception {
        JSONArray table = db.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            db.put(name, table);
        }
        return table;
    }

    JSONObject find(String table, String key, String value) throws Exception {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject user(String uid) throws Exception {
        return find("users", "uid", uid);
    }

    /** The auth that login hands out to a user, and that later calls bring back. */
    public String authOf(String uid) throws Exception {
        return md5(uid + ":" + user(uid).getString("password"));
    }

    public String imTokenOf(String uid) throws Exception {
        return md5("im:" + uid);
    }

    /** The calling user, when its uid and auth match; else null. */
    JSONObject caller(StandInServer.Call call) throws Exception {
        JSONObject user = user(call.param("uid"));
        return user != null && authOf(call.param("uid")).equals(call.param("auth")) ? user : null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a row to a table, with the next id and the current time as shijian. */
    public JSONObject insert(String table, JSONObject row) throws Exception {
        JSONArray rows = table(table);
        row.put("id", String.valueOf(rows.length() + 1)).put("shijian", now());
        rows.put(row);
        return row;
    }

    /** The rows of a table whose key holds the value, newest first. */
    public List<JSONObject> where(String table, String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (value == null || value.equals(rows.getJSONObject(i).optString(key))) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    /** Page "page" (from 1) of ten rows. */
    static List<JSONObject> page(List<JSONObject> rows, StandInServer.Call call) {
        int page = Math.max(1, Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page")));
        int from = Math.min(rows.size(), (page - 1) * 10);
        return rows.subList(from, Math.min(rows.size(), from + 10));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
