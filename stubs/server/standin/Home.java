/*
 * Stand-in endpoints for the home tab (README): follows and their posts, new users, the latest
 * posts with the check-ins and activities, announcements, same-city users, the photo wall,
 * activities, and the article section.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Home {

    static void register(StandInServer server) {
        server.route("/follow/index", call -> {
            State state = server.state();
            JSONObject user = state.caller(call);
            List<JSONObject> follows = user == null ? new ArrayList<>() : state.where("follows", "uid", user.getString("uid"));
            if (follows.isEmpty()) {
                return StandInServer.status(0, "还没有关注的人");
            }
            JSONArray result = new JSONArray();
            JSONArray posts = new JSONArray();
            for (JSONObject follow : follows) {
                JSONObject followed = state.user(follow.getString("userid"));
                result.put(new JSONObject().put("userid", followed.getString("uid"))
                        .put("avatar", followed.getString("avatar")).put("nickname", followed.getString("nickname")));
                for (JSONObject post : state.where("dongtai", "uid", followed.getString("uid"))) {
                    posts.put(Profiles.dongtai(state, post));
                }
            }
            return StandInServer.status(1, "ok").put("result", result).put("dongtai", posts);
        });

        server.route("/user/newuser", call -> users(server.state(), State.page(server.state().where("users", null, null), call)));
        server.route("/user/near", call -> users(server.state(),
                State.page(server.state().where("users", "city", call.param("city")), call)));

        server.route("/dongtai/index", call -> {
            State state = server.state();
            JSONArray result = new JSONArray();
            for (JSONObject post : State.page(state.where("dongtai", null, null), call)) {
                JSONObject row = Profiles.dongtai(state, post).put("marriage", state.user(post.getString("uid")).getString("marriage"))
                        .put("juli", distance(post, call)).put("photo", new JSONArray());
                for (int i = 0; i < post.getJSONArray("photo").length(); i++) {
                    String photo = post.getJSONArray("photo").getString(i);
                    row.getJSONArray("photo").put(new JSONObject().put("photo", photo).put("thumb", photo));
                }
                result.put(row);
            }
            JSONObject answer = StandInServer.status(1, "ok").put("result", result);
            if ("1".equals(call.param("page"))) {
                JSONArray qiandao = new JSONArray();
                for (JSONObject row : state.where("qiandao", null, null)) {
                    qiandao.put(new JSONObject().put("uid", row.getString("uid"))
                            .put("avatar", state.user(row.getString("uid")).getString("avatar")));
                }
                answer.put("qiandao", qiandao).put("huodong", new JSONArray(state.where("huodong", null, null)));
            }
            return answer;
        });

        server.route("/Announcement/getData", call -> new JSONArray(server.state().where("announcements", null, null)));

        server.route("/photo/index", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject post : State.page(server.state().where("photos", null, null), call)) {
                JSONObject user = server.state().user(post.getString("uid"));
                result.put(new JSONObject().put("uid", user.getString("uid")).put("cover", post.getJSONArray("photo").getString(0))
                        .put("avatar", user.getString("avatar")).put("nickname", user.getString("nickname"))
                        .put("city", user.getString("city")));
            }
            return StandInServer.status(1, "ok").put("result", result);
        });

        server.route("/huodong/view", call -> {
            JSONObject huodong = server.state().find("huodong", "id", call.param("id"));
            return huodong == null ? StandInServer.status(0, "活动不存在") : StandInServer.status(1, "ok").put("result", huodong);
        });
        server.route("/huodong/add", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            if (call.param("title").trim().isEmpty()) {
                return StandInServer.status(0, "请填写活动标题");
            }
            server.state().insert("huodong", new JSONObject().put("uid", user.getString("uid")).put("title", call.param("title"))
                    .put("info", call.param("info")).put("address", call.param("address"))
                    .put("cover", "https://app.example/img/photo2.png"));
            return StandInServer.status(1, "发布成功");
        });

        server.route("/article/getcate", call -> server.state().table("article_cates"));
        server.route("/article/getlist", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject article : State.page(server.state().where("articles", "cid", call.param("cid")), call)) {
                result.put(new JSONObject(article.toString())
                        .put("cate", server.state().find("article_cates", "id", article.getString("cid")).getString("name")));
            }
            return StandInServer.status(1, "ok").put("result", result);
        });
        server.route("/article/view", call -> {
            JSONObject article = server.state().find("articles", "id", call.param("id"));
            if (article == null) {
                return "<html><body>文章不存在</body></html>";
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(article.getString("title")).append("</title></head><body><h3>").append(article.getString("title"))
                    .append("</h3><p>").append(article.getString("content")).append("</p><h4>评论</h4>");
            for (JSONObject reply : server.state().where("article_replies", "aid", article.getString("id"))) {
                html.append("<p>").append(server.state().user(reply.getString("uid")).getString("nickname")).append("：")
                        .append(reply.getString("info")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    /** Users as the user lists show them. */
    private static JSONObject users(State state, List<JSONObject> users) throws Exception {
        if (users.isEmpty()) {
            return StandInServer.status(0, "没有更多用户");
        }
        JSONArray result = new JSONArray();
        for (JSONObject user : users) {
            result.put(Account.editNames(user, new JSONObject().put("uid", user.getString("uid")).put("gender", user.getString("gender"))
                    .put("nickname", user.getString("nickname")).put("avatar", user.getString("avatar"))
                    .put("city", user.getString("city")).put("age", user.getString("nianling"))
                    .put("remark", user.getString("remark"))));
        }
        return StandInServer.status(1, "ok").put("result", result);
    }

    /** How far the post was written from the caller's lat/lng, or "" when either is unknown. */
    static String distance(JSONObject post, StandInServer.Call call) {
        if (post.optString("lat").isEmpty() || call.param("lat").isEmpty() || call.param("lng").isEmpty()) {
            return "";
        }
        double lat1 = Math.toRadians(post.optDouble("lat")), lat2 = Math.toRadians(Double.parseDouble(call.param("lat")));
        double dLng = Math.toRadians(post.optDouble("lng") - Double.parseDouble(call.param("lng")));
        double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return String.format("%.1fkm", km);
    }
}
