/*
 * Stand-in endpoints for the account screens (README): profile fields and partner requirements,
 * gold and VIP with their orders (created unpaid, credited only when the payment stand-in confirms
 * them), the gold ledger, who viewed me, and sign-ups.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class Account {

    /** The keys that the partner screen saves, under the keys that it reads back. */
    private static final Map<String, String> MATE_KEYS = new HashMap<>();
    /** Months of VIP for each price. */
    private static final Map<String, Integer> VIP_MONTHS = new HashMap<>();
    /** What the ledger's reasons read as. */
    private static final Map<String, String> REASONS = new HashMap<>();

    static {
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

    static void register(StandInServer server) {
        server.route("/user/view", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            return StandInServer.status(1, "ok").put("result", new JSONObject(user.toString()).put("golds", user.getString("gold"))
                    .put("height", user.optString("height", user.getString("shengao")))
                    .put("weight", user.optString("weight", user.getString("tizhong")))
                    .put("gouche", user.optString("gouche", user.getString("che")))
                    .put("goufang", user.optString("goufang", user.getString("fang")))
                    .put("birthday", user.optString("birthday", "")));
        });
        StandInServer.Handler save = call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || call.param("key").isEmpty()) {
                return StandInServer.status(0, "保存失败");
            }
            user.put(call.param("key"), call.param("val"));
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
            String key = call.param("key");
            user.getJSONObject("mate").put(MATE_KEYS.containsKey(key) ? MATE_KEYS.get(key) : key, call.param("val"));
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
