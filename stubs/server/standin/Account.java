/*
 * Stand-in endpoints for the account screens (README): profile fields (one record, read under the
 * edit screen's and the older screens' names) and partner requirements (stored as their labels),
 * gold and VIP with their orders (created unpaid, credited only when the payment stand-in confirms
 * them), the gold ledger, who viewed me, and sign-ups.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class Account {

    /** The keys that the edit screen saves, under the keys that the other screens read, with their unit. */
    private static final Map<String, String[]> PROFILE_KEYS = new HashMap<>();
    /** The keys that the partner screen saves, under the keys that it reads back. */
    private static final Map<String, String> MATE_KEYS = new HashMap<>();
    /** The partner screen's picker labels, by key and the code that it sends for each. */
    private static final Map<String, String> MATE_LABELS = new HashMap<>();
    /** Months of VIP for each price. */
    private static final Map<String, Integer> VIP_MONTHS = new HashMap<>();
    /** What the ledger's reasons read as. */
    private static final Map<String, String> REASONS = new HashMap<>();

    static {
        PROFILE_KEYS.put("height", new String[] {"shengao", "cm"});
        PROFILE_KEYS.put("weight", new String[] {"tizhong", "kg"});
        PROFILE_KEYS.put("gouche", new String[] {"che", ""});
        PROFILE_KEYS.put("goufang", new String[] {"fang", ""});
        labels("nianling", "0,20-25,25-30,30-35,35-40,40-45,45-50,50-90", "不限,20-25岁,25-30岁,30-35岁,35-40岁,40-45岁,45-50岁,50岁以上");
        labels("marriage", null, "不限,未婚,离异,丧偶");
        labels("shengao", "0,140-150,150-160,160-170,170-180,180-200", "不限,140-150厘米,150-160厘米,160-170厘米,170-180厘米,180以上");
        labels("tizhong", "0,40-50,50-60,60-70,70-80,80-90", "不限,40-50公斤,50-60公斤,60-70公斤,70-80公斤,80-90公斤");
        labels("xueli", null, "不限,初中以上,高中以上,大专以上,本科以上,研究生以上,博士以上");
        labels("shouru", "0,2000,5000,10000,20000,50000", "不限,2000以上,5000以上,一万以上,二万以上,五万以上");
        labels("fang", null, "不限,已购住房 无贷款,已购住房 有贷款,没有房子 可以购买,没有房子 不打算买");
        labels("che", null, "不限,已经购车,目前无车（有购车打算）,无车");
        MATE_KEYS.put("gouche", "che");
        MATE_KEYS.put("goufang", "fang");
        MATE_KEYS.put("age", "nianling");
        VIP_MONTHS.put("15", 1);
        VIP_MONTHS.put("30", 3);
        VIP_MONTHS.put("60", 6);
        VIP_MONTHS.put("100", 12);
        REASONS.put("video", "看视频赚金币");
        REASONS.put("contact", "查看联系方式");
        REASONS.put("ask", "咨询专家");
        REASONS.put("unlock", "解锁消息");
        REASONS.put("recharge", "充值");
        REASONS.put("consume", "消费");
    }

    /** Codes, comma-separated (null: the index of each label), and the labels that they stand for. */
    private static void labels(String key, String codes, String labels) {
        String[] label = labels.split(",");
        String[] code = codes == null ? null : codes.split(",");
        for (int i = 0; i < label.length; i++) {
            MATE_LABELS.put(key + ":" + (code == null ? String.valueOf(i) : code[i]), label[i]);
        }
    }

    /** Puts the user's profile facts into row under the edit screen's names, without their unit. */
    static JSONObject editNames(JSONObject user, JSONObject row) throws Exception {
        for (Map.Entry<String, String[]> key : PROFILE_KEYS.entrySet()) {
            String stored = user.getString(key.getValue()[0]);
            row.put(key.getKey(), stored.substring(0, stored.length() - key.getValue()[1].length()));
        }
        return row;
    }

    /** The age that the older screens read as nianling, from the birthday that the edit screen saves. */
    static void age(JSONObject user) throws Exception {
        LocalDate birthday = LocalDate.parse(user.getString("birthday"), DateTimeFormatter.ofPattern("y-M-d"));
        user.put("nianling", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
    }

    static void register(StandInServer server) {
        server.route("/user/view", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            return StandInServer.status(1, "ok").put("result",
                    editNames(user, new JSONObject(user.toString()).put("golds", user.getString("gold"))));
        });
        StandInServer.Handler save = call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || call.param("key").isEmpty()) {
                return StandInServer.status(0, "保存失败");
            }
            String[] stored = PROFILE_KEYS.getOrDefault(call.param("key"), new String[] {call.param("key"), ""});
            user.put(stored[0], call.param("val") + stored[1]);
            if (call.param("key").equals("birthday")) {
                age(user);
            }
            return StandInServer.status(1, "保存成功");
        };
        server.route("/user/save", save);
        server.route("/user/saveExtend", save);
        server.route("/user/mate", call -> {
            JSONObject user = server.state().caller(call);
            return user == null ? StandInServer.status(0, "请先登录")
                    : StandInServer.status(1, "ok").put("result", user.getJSONObject("mate"));
        });
        server.route("/user/setmate", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || call.param("key").isEmpty()) {
                return StandInServer.status(0, "保存失败");
            }
            String key = MATE_KEYS.getOrDefault(call.param("key"), call.param("key"));
            user.getJSONObject("mate").put(key, MATE_LABELS.getOrDefault(key + ":" + call.param("val"), call.param("val")));
            return StandInServer.status(1, "保存成功");
        });

        server.route("/index/user/viewuserauth", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            return StandInServer.status(1, "ok").put("result", new JSONObject().put("golds", user.getString("gold"))
                    .put("isvip", Integer.parseInt(user.getString("isvip"))).put("viptime", user.optString("viptime")));
        });
        StandInServer.Handler order = call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            JSONObject row = server.state().insert("orders", new JSONObject().put("uid", user.getString("uid"))
                    .put("price", call.param("price")).put("types", call.param("types")).put("paid", false));
            return StandInServer.status(1, "ok").put("orderID", row.getString("id"));
        };
        server.route("/index/order/creat", order);
        server.route("/index/order/creat1", order);
        server.route("/index/order/notify", call -> {
            JSONObject row = server.state().find("orders", "id", call.param("out_trade_no"));
            if (row == null || !"TRADE_SUCCESS".equals(call.param("trade_status"))) {
                return StandInServer.status(0, "fail");
            }
            if (!row.getBoolean("paid")) {
                row.put("paid", true);
                JSONObject user = server.state().user(row.getString("uid"));
                if ("2".equals(row.getString("types"))) {
                    Golds.add(server.state(), user, 10 * Integer.parseInt(row.getString("price")), "recharge");
                } else {
                    Calendar until = Calendar.getInstance();
                    until.add(Calendar.MONTH, VIP_MONTHS.getOrDefault(row.getString("price"), 1));
                    user.put("isvip", "1").put("viptime", new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()));
                }
            }
            return StandInServer.status(1, "success");
        });
        server.route("/index/user/golds", call -> {
            JSONObject user = server.state().caller(call);
            JSONArray result = new JSONArray();
            if (user != null) {
                for (JSONObject row : server.state().where("golds", "uid", user.getString("uid"))) {
                    String reason = REASONS.get(row.getString("type"));
                    result.put(new JSONObject().put("title", reason == null ? row.getString("type") : reason)
                            .put("num", row.getInt("num")).put("shijian", row.getString("shijian")));
                }
            }
            return StandInServer.status(user == null ? 0 : 1, "ok").put("result", result);
        });

        server.route("/index/vip/lookme", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || !"1".equals(user.getString("isvip"))) {
                return StandInServer.status(3, "开通VIP才能查看谁看过我");
            }
            JSONArray result = new JSONArray();
            for (JSONObject visit : State.page(server.state().where("visits", "userid", user.getString("uid")), call)) {
                JSONObject visitor = server.state().user(visit.getString("uid"));
                result.put(new JSONObject().put("avatar", visitor.getString("avatar")).put("nickname", visitor.getString("nickname"))
                        .put("uid", visitor.getString("uid")).put("gender", visitor.getString("gender"))
                        .put("marriage", visitor.getString("marriage")).put("shijian", visit.getString("shijian"))
                        .put("nianling", visitor.getString("nianling") + "岁").put("juli", visitor.getString("city")));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "没有更多了").put("result", result);
        });

        server.route("/index/user/baoming", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            if (call.param("phone").length() != 11 || call.param("qq").length() < 5) {
                return StandInServer.status(0, "报名信息有误");
            }
            server.state().insert("baoming", new JSONObject().put("uid", user.getString("uid"))
                    .put("phone", call.param("phone")).put("qq", call.param("qq")));
            return StandInServer.status(1, "报名成功");
        });
        server.route("/index/index/vip.html", call -> "<html><head><meta charset=\"utf-8\"><title>钻石会员服务</title></head>"
                + "<body><h3>钻石会员服务</h3><p>专属红娘一对一服务，报名后客服会与你联系。</p></body></html>");
    }
}
