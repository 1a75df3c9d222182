/*
 * Stand-in endpoints for the circle tab (README): forum posts, categories, replies, likes, talks,
 * places, article comments, and the OSS bucket that the photos are uploaded to.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Forum {

    static final String BUCKET_URL = "http://app-photos.oss-cn-hangzhou.aliyuncs.com/";

    static void register(StandInServer server) {
        server.route("/forum/index", call -> {
            State state = server.state();
            JSONObject banner = state.table("banner").getJSONObject(0);
            return posts(state, state.where("forum", null, null), call).put("cate", state.table("forum_cates")).put("banner", banner);
        });
        server.route("/forum/getlist", call -> posts(server.state(), server.state().where("forum", "cid", call.param("id")), call));
        server.route("/forum/getCate", call -> server.state().table("forum_cates"));

        server.route("/forum/view", call -> {
            State state = server.state();
            JSONObject post = state.find("forum", "id", call.param("id"));
            if (post == null) {
                return StandInServer.status(0, "帖子不存在");
            }
            post.put("hits", String.valueOf(Integer.parseInt(post.getString("hits")) + 1));
            JSONObject talk = state.find("talks", "id", post.getString("talk_id"));
            return StandInServer.status(1, "ok").put("result", row(state, post, call)
                    .put("uid", post.getString("uid")).put("talk", talk == null ? "" : "#" + talk.getString("title") + "#"));
        });
        server.route("/forum/reply", call -> {
            List<JSONObject> replies = State.page(server.state().where("forum_replies", "pid", call.param("id")), call);
            if (replies.isEmpty()) {
                return StandInServer.status(0, "没有评论");
            }
            JSONArray result = new JSONArray();
            for (int i = 0; i < replies.size(); i++) {
                JSONObject user = server.state().user(replies.get(i).getString("uid"));
                result.put(new JSONObject(replies.get(i).toString()).put("avatar", user.getString("avatar"))
                        .put("nickname", user.getString("nickname")).put("gender", user.getString("gender"))
                        .put("nianling", user.getString("nianling")).put("number", String.valueOf(i + 1)));
            }
            return StandInServer.status(1, "ok").put("result", result);
        });
        server.route("/forum/zan", call -> {
            JSONObject user = server.state().caller(call);
            JSONObject post = server.state().find("forum", "id", call.param("id"));
            if (user == null || post == null) {
                return StandInServer.status(0, "请先登录");
            }
            for (JSONObject like : server.state().where("forum_zan", "pid", post.getString("id"))) {
                if (like.getString("uid").equals(user.getString("uid"))) {
                    return StandInServer.status(0, "已经赞过了");
                }
            }
            server.state().insert("forum_zan", new JSONObject().put("pid", post.getString("id")).put("uid", user.getString("uid")));
            post.put("zan", String.valueOf(Integer.parseInt(post.getString("zan")) + 1));
            return StandInServer.status(1, "点赞成功");
        });
        server.route("/forum/addreply", call -> {
            JSONObject user = server.state().caller(call);
            JSONObject post = server.state().find("forum", "id", call.param("pid"));
            if (user == null || post == null) {
                return StandInServer.status(0, "评论失败");
            }
            server.state().insert("forum_replies", new JSONObject().put("pid", post.getString("id"))
                    .put("uid", user.getString("uid")).put("info", call.param("info")));
            post.put("comment", String.valueOf(Integer.parseInt(post.getString("comment")) + 1));
            return StandInServer.status(1, "评论成功");
        });
        server.route("/forum/jubao", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            server.state().insert("reports", new JSONObject().put("uid", user.getString("uid")).put("forum", call.param("id")));
            return StandInServer.status(1, "举报成功");
        });
        server.route("/forum/add", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null) {
                return StandInServer.status(0, "请先登录");
            }
            if (call.param("info").length() < 5) {
                return StandInServer.status(0, "帖子内容不少于5个字符");
            }
            JSONArray photos = new JSONArray();
            for (String key : call.param("photo").split(",")) {
                if (!key.isEmpty()) {
                    photos.put(key);
                }
            }
            server.state().insert("forum", new JSONObject().put("uid", user.getString("uid")).put("cid", call.param("cid"))
                    .put("info", call.param("info")).put("photo", photos).put("city", call.param("city"))
                    .put("district", call.param("district")).put("address", call.param("address"))
                    .put("lat", call.param("lat")).put("lng", call.param("lng")).put("talk_id", call.param("talk_id"))
                    .put("zan", "0").put("hits", "0").put("comment", "0"));
            return StandInServer.status(1, "发布成功");
        });
        server.route("/forum/near", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject place : server.state().where("places", null, null)) {
                if (place.getString("name").contains(call.param("keywords")) || place.getString("address").contains(call.param("keywords"))) {
                    result.put(place);
                }
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "ok").put("result", result);
        });

        server.route("/talk/getlist", call -> StandInServer.status(1, "ok")
                .put("result", new JSONArray(State.page(server.state().where("talks", null, null), call))));
        server.route("/talk/view", call -> {
            JSONObject talk = server.state().find("talks", "id", call.param("id"));
            return talk == null ? StandInServer.status(0, "话题不存在") : StandInServer.status(1, "ok").put("info", talk);
        });
        server.route("/talk/getTypes", call -> server.state().table("talk_types"));
        server.route("/index/talk/addreply", call -> {
            if (server.state().user(call.param("uid")) == null || server.state().find("talks", "id", call.param("id")) == null) {
                return StandInServer.status(0, "发布失败");
            }
            server.state().insert("talk_replies", new JSONObject().put("tid", call.param("id")).put("uid", call.param("uid"))
                    .put("types", call.param("types")).put("info", call.param("info")));
            return StandInServer.status(1, "发布成功");
        });

        server.route("/article/reply", call -> {
            JSONObject user = server.state().caller(call);
            if (user == null || server.state().find("articles", "id", call.param("id")) == null) {
                return StandInServer.status(0, "评论失败");
            }
            server.state().insert("article_replies", new JSONObject().put("aid", call.param("id"))
                    .put("uid", user.getString("uid")).put("info", call.param("info")));
            return StandInServer.status(1, "评论成功");
        });

        // Unlike OSS, which checks the signature of any request that the bucket's ACL does not
        // open to everyone and answers a key that does not exist with a NoSuchKey error, this
        // route checks no signature. It also treats every method other than PUT and DELETE as a
        // read. For a key that was never put, it returns whatever files.get gives for it.
        server.route("oss", call -> {
            String key = call.path.substring(1);
            if ("PUT".equals(call.method)) {
                server.state().files.put(key, call.body);
                return new byte[0];
            }
            if ("DELETE".equals(call.method)) {
                server.state().files.remove(key);
                return new byte[0];
            }
            return server.state().files.get(key);
        });
    }

    /** A page of posts as the lists show them. */
    private static JSONObject posts(State state, List<JSONObject> posts, StandInServer.Call call) throws Exception {
        JSONArray result = new JSONArray();
        for (JSONObject post : State.page(posts, call)) {
            result.put(row(state, post, call));
        }
        return StandInServer.status(1, "ok").put("result", result);
    }

    private static JSONObject row(State state, JSONObject post, StandInServer.Call call) throws Exception {
        JSONObject user = state.user(post.getString("uid"));
        JSONArray photos = new JSONArray();
        for (int i = 0; i < post.getJSONArray("photo").length(); i++) {
            String key = post.getJSONArray("photo").getString(i);
            String url = key.startsWith("http") ? key : BUCKET_URL + key;
            photos.put(new JSONObject().put("photo", url).put("thumb", url));
        }
        JSONObject cate = state.find("forum_cates", "id", post.getString("cid"));
        return new JSONObject().put("id", post.getString("id")).put("nickname", user.getString("nickname"))
                .put("avatar", user.getString("avatar")).put("shijian", post.getString("shijian"))
                .put("zan", post.getString("zan")).put("info", post.getString("info"))
                .put("juli", Home.distance(post, call)).put("city", post.getString("city"))
                .put("district", post.getString("district")).put("comment", post.getString("comment"))
                .put("hits", post.getString("hits")).put("cate", cate == null ? "" : cate.getString("name"))
                .put("gender", user.getString("gender")).put("nianling", user.getString("nianling")).put("photo", photos);
    }
}
