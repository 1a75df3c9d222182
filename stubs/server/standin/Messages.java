/*
 * Stand-in endpoints for the messages tab (README): each user's message list built from the
 * state, unlocking a conversation for gold, the notice page and the visitors.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Messages {

    static void register(StandInServer server) {
        server.route("/message/index", call -> {
            State state = server.state();
            JSONArray list = new JSONArray();
            JSONObject me = state.caller(call);
            if (me == null) {
                return list;
            }
            String uid = me.getString("uid");
            list.put(item("hongniang", "0", "红娘牵线", "https://app.example/img/avatar1.png", "红娘为你推荐合适的人", 0, "", 1));
            Map<String, JSONObject> conversations = new LinkedHashMap<>();
            for (JSONObject msg : state.where("messages", null, null)) {
                String other = msg.getString("from").equals(uid) ? msg.getString("to") : msg.getString("from");
                if ((msg.getString("from").equals(uid) || msg.getString("to").equals(uid)) && !conversations.containsKey(other)) {
                    conversations.put(other, msg);
                }
            }
            for (Map.Entry<String, JSONObject> conversation : conversations.entrySet()) {
                JSONObject other = state.user(conversation.getKey());
                int unread = 0;
                for (JSONObject msg : state.where("messages", "from", other.getString("uid"))) {
                    unread += msg.getString("to").equals(uid) && !msg.optBoolean("read") ? 1 : 0;
                }
                JSONObject last = conversation.getValue();
                list.put(item("msg", other.getString("uid"), other.getString("nickname"), other.getString("avatar"),
                        last.getString("msg"), unread, last.getString("shijian"), unlocked(state, uid, other.getString("uid")) ? 1 : 0)
                        .put("send_uid", other.getString("uid")).put("receive_uid", uid));
            }
            List<JSONObject> notices = notices(state, uid);
            if (!notices.isEmpty()) {
                list.put(item("reply", "0", "评论回复", "https://app.example/img/photo2.png", notices.get(0).getString("info"),
                        notices.size(), notices.get(0).getString("shijian"), 1));
            }
            List<JSONObject> visits = state.where("visits", "userid", uid);
            list.put(item("visitor", "0", "谁看过我", "https://app.example/img/photo3.png", visits.isEmpty() ? "没有访客"
                    : state.user(visits.get(0).getString("uid")).getString("nickname") + "看过你", visits.size(),
                    visits.isEmpty() ? "" : visits.get(0).getString("shijian"), 1));
            return list;
        });
        server.route("/message/unlock", call -> {
            JSONObject me = server.state().caller(call);
            if (me == null || server.state().user(call.param("userid")) == null) {
                return StandInServer.status(0, "解锁失败");
            }
            if (!Golds.spend(server.state(), me, 1, "unlock")) {
                return StandInServer.status(0, "账户金币不足，请先做任务赚金币");
            }
            server.state().insert("unlocks", new JSONObject().put("uid", me.getString("uid")).put("userid", call.param("userid")));
            return StandInServer.status(1, "解锁成功");
        });
        server.route("/notice/index", call -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>评论回复</title></head><body>");
            for (JSONObject reply : notices(server.state(), call.param("uid"))) {
                html.append("<p>").append(server.state().user(reply.getString("uid")).getString("nickname")).append("：")
                        .append(reply.getString("info")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
        server.route("/visitor/my", call -> {
            JSONObject me = server.state().caller(call);
            JSONArray result = new JSONArray();
            if (me != null) {
                for (JSONObject visit : State.page(server.state().where("visits", "userid", me.getString("uid")), call)) {
                    JSONObject visitor = server.state().user(visit.getString("uid"));
                    result.put(new JSONObject().put("uid", visitor.getString("uid")).put("avatar", visitor.getString("avatar"))
                            .put("nickname", visitor.getString("nickname")).put("gender", visitor.getString("gender"))
                            .put("city", visitor.getString("city")).put("age", visitor.getString("nianling"))
                            .put("time", visit.getString("shijian")));
                }
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "ok").put("result", result);
        });
    }

    private static JSONObject item(String type, String id, String title, String cover, String msg, int noread, String time,
                                   int locks) throws Exception {
        return new JSONObject().put("type", type).put("id", id).put("title", title).put("cover", cover).put("msg", msg)
                .put("noread", noread).put("time", time).put("locks", locks);
    }

    private static boolean unlocked(State state, String uid, String other) throws Exception {
        for (JSONObject unlock : state.where("unlocks", "uid", uid)) {
            if (unlock.getString("userid").equals(other)) {
                return true;
            }
        }
        return false;
    }

    /** The replies that others wrote to the user's forum posts, newest first. */
    private static List<JSONObject> notices(State state, String uid) throws Exception {
        List<JSONObject> notices = new java.util.ArrayList<>();
        for (JSONObject post : state.where("forum", "uid", uid)) {
            for (JSONObject reply : state.where("forum_replies", "pid", post.getString("id"))) {
                if (!reply.getString("uid").equals(uid)) {
                    notices.add(reply);
                }
            }
        }
        return notices;
    }
}
