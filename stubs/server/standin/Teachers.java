/*
 * Stand-in endpoints for the expert tab (README): questions with their threads, experts, and the
 * gold that asking costs.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

class Teachers {

    static void register(StandInServer server) {
        server.route("/teacher/asklist", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject ask : State.page(server.state().where("asks", null, null), call)) {
                result.put(ask(server.state(), ask));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "ok").put("result", result);
        });
        server.route("/teacher/showask", call -> {
            State state = server.state();
            JSONObject ask = state.find("asks", "id", call.param("id"));
            if (ask == null) {
                return StandInServer.status(0, "咨询不存在");
            }
            JSONArray thread = new JSONArray();
            List<JSONObject> messages = state.where("ask_thread", "aid", ask.getString("id"));
            Collections.reverse(messages);
            for (JSONObject message : messages) {
                JSONObject user = state.user(message.getString("uid"));
                thread.put(new JSONObject().put("type", message.getString("type")).put("avatar", user.getString("avatar"))
                        .put("nickname", user.getString("nickname")).put("info", message.getString("info")));
            }
            return StandInServer.status(1, "ok").put("result", ask(state, ask)).put("data", thread);
        });
        server.route("/teacher/addask", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || call.param("info").trim().isEmpty()) {
                return StandInServer.status(0, "发布失败");
            }
            if (call.param("id").isEmpty()) {
                server.state().insert("asks", new JSONObject().put("uid", user.getString("uid")).put("tid", "")
                        .put("info", call.param("info")).put("reply", ""));
            } else if (server.state().find("asks", "id", call.param("id")) != null) {
                server.state().insert("ask_thread", new JSONObject().put("aid", call.param("id"))
                        .put("uid", user.getString("uid")).put("type", "right").put("info", call.param("info")));
            } else {
                return StandInServer.status(0, "发布失败");
            }
            return StandInServer.status(1, "发布成功");
        });
        server.route("/teacher/tlist", call -> server.state().table("teachers"));
        server.route("/index/teacher/view", call -> {
            JSONObject teacher = server.state().find("teachers", "id", call.param("id"));
            JSONArray asks = new JSONArray();
            for (JSONObject ask : State.page(server.state().where("asks", "tid", call.param("id")), call)) {
                asks.put(ask(server.state(), ask));
            }
            return new JSONObject().put("info", teacher).put("ask", asks);
        });
        server.route("/check/ask", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || !Golds.spend(server.state(), user, 1, "ask")) {
                return StandInServer.status(0, "金币不足");
            }
            return StandInServer.status(1, "ok");
        });
    }

    /** A question with its asker's name and avatar. */
    private static JSONObject ask(State state, JSONObject ask) throws Exception {
        JSONObject user = state.user(ask.getString("uid"));
        return new JSONObject(ask.toString()).put("nickname", user.getString("nickname")).put("avatar", user.getString("avatar"));
    }
}
