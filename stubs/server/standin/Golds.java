/*
 * Stand-in endpoints for the users' gold (README): a balance per user and a ledger of every earn
 * and spend. Users start with none; a watched reward video earns 5.
 */
package standin;

import org.json.JSONObject;

class Golds {

    static final int VIDEO_REWARD = 5;

    static void register(StandInServer server) {
        server.route("/golds/check", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            return user.getInt("gold") >= num(call) ? StandInServer.status(1, "金币足够")
                    : StandInServer.status(0, "金币不足，请先做任务赚金币");
        });
        server.route("/golds/consume", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || !spend(server.state(), user, num(call), call.param("type"))) {
                return StandInServer.status(0, "账户金币不足");
            }
            return StandInServer.status(1, "消费成功");
        });
        server.route("/golds/earn", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || !"video".equals(call.param("type"))) {
                return StandInServer.status(0, "领取失败");
            }
            add(server.state(), user, VIDEO_REWARD, "video");
            return StandInServer.status(1, "赚到了" + VIDEO_REWARD + "个金币");
        });
    }

    private static int num(StandInServer.Call call) {
        return call.param("num").isEmpty() ? 1 : Integer.parseInt(call.param("num"));
    }

    /** Takes num gold from the user when the balance allows; false otherwise. */
    static boolean spend(State state, JSONObject user, int num, String reason) throws Exception {
        if (user.getInt("gold") < num) {
            return false;
        }
        add(state, user, -num, reason.isEmpty() ? "consume" : reason);
        return true;
    }

    static void add(State state, JSONObject user, int num, String reason) throws Exception {
        user.put("gold", user.getInt("gold") + num);
        state.insert("golds", new JSONObject().put("uid", user.getString("uid")).put("num", num).put("type", reason));
    }
}
