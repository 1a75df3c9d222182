/*
 * Stand-in endpoints for profiles and what they lead to (README): profile and credit pages,
 * visits, follows, likes, photo posts, posts, contacts, VIP checks, chat messages and reports.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Profiles {

    static void register(StandInServer server) {
        StandInServer.Handler visit = call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || server.state().user(call.param("userid")) == null) {
                return StandInServer.status(0, "访问失败");
            }
            server.state().insert("visits", new JSONObject().put("uid", user.getString("uid"))
                    .put("userid", call.param("userid")));
            return StandInServer.status(1, "ok");
        };
        server.route("/visitor/add", visit);
        server.route("/index/user/lookuser", visit);

        StandInServer.Handler follow = call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            for (JSONObject row : server.state().where("follows", "uid", user.getString("uid"))) {
                if (row.getString("userid").equals(call.param("userid"))) {
                    return StandInServer.status(0, "已经关注过了");
                }
            }
            server.state().insert("follows", new JSONObject().put("uid", user.getString("uid"))
                    .put("userid", call.param("userid")));
            return StandInServer.status(1, "关注成功");
        };
        server.route("/follow/add", follow);
        server.route("/index/user/guanzhu", follow);

        server.route("/index/user/like", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            server.state().insert("likes", new JSONObject().put("uid", user.getString("uid"))
                    .put("userid", call.param("userid")));
            return StandInServer.status(1, "点赞成功");
        });

        server.route("/user/home", call -> page(server.state().user(call.param("uid")), true));
        server.route("/index/user/credit", call -> page(server.state().user(call.param("uid")), false));
        server.route("/index/hongniang", call -> "<html><head><meta charset=\"utf-8\"><title>红娘</title></head>"
                + "<body><h3>红娘牵线</h3><p>红娘会根据你的择偶要求为你推荐合适的人。</p></body></html>");

        server.route("/index/user/viewhome", call -> {
            JSONObject user = server.state().user(call.param("uid"));
            if (user == null) {
                return StandInServer.status(0, "用户不存在");
            }
            JSONObject shown = new JSONObject(user.toString()).put("thumb", user.getString("avatar"));
            shown.remove("password");
            JSONArray photos = new JSONArray();
            for (JSONObject post : server.state().where("photos", "uid", user.getString("uid"))) {
                for (int i = 0; i < post.getJSONArray("photo").length(); i++) {
                    photos.put(new JSONObject().put("cover", post.getJSONArray("photo").getString(i)));
                }
            }
            return StandInServer.status(1, "ok").put("user", shown).put("mate", user.getJSONObject("mate"))
                    .put("photo", photos);
        });

        StandInServer.Handler posts = call -> {
            JSONArray result = new JSONArray();
            for (JSONObject post : State.page(server.state().where("dongtai", "uid", call.param("uid")), call)) {
                result.put(dongtai(server.state(), post));
            }
            return StandInServer.status(1, "ok").put("result", result);
        };
        server.route("/index/dongtai/my", posts);
        server.route("/dongtai/my", posts);

        server.route("/index/user/userphoto", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject post : State.page(server.state().where("photos", "uid", call.param("uid")), call)) {
                result.put(post);
            }
            return StandInServer.status(1, "ok").put("result", result);
        });

        server.route("/contact/show", call -> {
            JSONObject user = server.state().user(call.param("userid"));
            if (server.state().caller(call) == null || user == null) {
                return StandInServer.status(0, "请先登录");
            }
            return StandInServer.status(1, "ok").put("result", new JSONObject().put("phone", user.getString("phone"))
                    .put("qq", user.getString("qq")).put("weixin", user.getString("weixin")));
        });

        server.route("/index/vip/look", call -> {
            JSONObject user = server.state().caller(call);
            JSONObject target = server.state().user(call.param("userid"));
            if (user == null || !"1".equals(user.getString("isvip"))) {
                return StandInServer.status(0, "开通VIP才能查看联系方式");
            }
            return StandInServer.status(1, "ok").put("result", target.optString(call.param("type")));
        });
        server.route("/index/vip/checkVip", call -> {
            JSONObject user = server.state().caller(call);
            return user != null && "1".equals(user.getString("isvip")) ? StandInServer.status(1, "ok")
                    : StandInServer.status(0, "开通VIP才能聊天");
        });

        server.route("/message/view", call -> {
            String uid = call.param("uid");
            String other = call.param("userid");
            List<JSONObject> conversation = new java.util.ArrayList<>();
            for (JSONObject msg : server.state().where("messages", null, null)) {
                if (msg.getString("from").equals(uid) && msg.getString("to").equals(other)
                        || msg.getString("from").equals(other) && msg.getString("to").equals(uid)) {
                    conversation.add(msg);
                }
            }
            JSONArray result = new JSONArray();
            for (JSONObject msg : conversation) {
                if (msg.getString("to").equals(uid)) {
                    msg.put("read", true);
                }
            }
            for (JSONObject msg : State.page(conversation, call)) {
                JSONObject sender = server.state().user(msg.getString("from"));
                result.put(new JSONObject().put("uid", sender.getString("uid")).put("avatar", sender.getString("avatar"))
                        .put("nickname", sender.getString("nickname")).put("msg", msg.getString("msg"))
                        .put("type", sender.getString("uid").equals(uid) ? "me" : "you"));
            }
            return StandInServer.status(1, "ok").put("result", result);
        });
        server.route("/message/add", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || server.state().user(call.param("userid")) == null) {
                return StandInServer.status(0, "发送失败");
            }
            if (call.param("msg").isEmpty()) {
                return StandInServer.status(0, "消息不能为空");
            }
            server.state().insert("messages", new JSONObject().put("from", user.getString("uid"))
                    .put("to", call.param("userid")).put("msg", call.param("msg")));
            return StandInServer.status(1, "发送成功");
        });

        server.route("/user/jubao", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            if (call.param("reason").trim().isEmpty()) {
                return StandInServer.status(0, "请填写举报原因");
            }
            server.state().insert("reports", new JSONObject().put("uid", user.getString("uid"))
                    .put("userid", call.param("userid")).put("reason", call.param("reason")));
            return StandInServer.status(1, "举报成功");
        });
    }

    /** A post as the lists show it, with its author's name, avatar and details. */
    static JSONObject dongtai(State state, JSONObject post) throws Exception {
        JSONObject user = state.user(post.getString("uid"));
        return new JSONObject(post.toString()).put("avatar", user.getString("avatar"))
                .put("nickname", user.getString("nickname")).put("gender", user.getString("gender"))
                .put("nianling", user.getString("nianling"))
                .put("userinfo", user.getString("nianling") + "岁 " + user.getString("city"));
    }

    /** The profile page (with the app's bridge) or the credit page, built from the user's data. */
    private static String page(JSONObject user, boolean profile) throws Exception {
        if (user == null) {
            return "<html><body>用户不存在</body></html>";
        }
        String uid = user.getString("uid");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(user.getString("nickname")).append("</title></head><body><h3>")
                .append(user.getString("nickname")).append("</h3><p>").append(user.getString("nianling")).append("岁 ")
                .append(user.getString("city")).append(" ").append(user.getString("xueli")).append("</p>");
        if (profile) {
            html.append("<p><a onclick=\"liyiquan.showContact('").append(uid).append("')\">联系方式</a> ")
                    .append("<a onclick=\"liyiquan.showPhotoList('").append(uid).append("')\">相册</a> ")
                    .append("<a onclick=\"liyiquan.hongniang()\">红娘牵线</a></p>");
        } else {
            html.append("<p>实名认证：").append("1".equals(user.getString("renzheng")) ? "已认证" : "未认证").append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
