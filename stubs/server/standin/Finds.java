/*
 * Stand-in endpoints for posting photos and dates and for the Find screens (README): photo posts
 * and dates are stored and listed, nearby posts, users and dates are paged, groups can be joined.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class Finds {

    static void register(StandInServer server) {
        server.route("/index/user/addphoto", call -> {
            JSONObject user = server.state().caller(call);
            JSONArray photos = urls(call.param("photo"));
            if (user == null || call.param("info").length() < 2 || photos.length() == 0) {
                return StandInServer.status(0, "发布失败");
            }
            server.state().insert("photos", new JSONObject().put("uid", user.getString("uid"))
                    .put("info", call.param("info")).put("photo", photos));
            return StandInServer.status(1, "发布成功");
        });
        server.route("/index/yuehui/add", call -> {
            JSONObject user = server.state().caller(call);
            JSONArray photos = urls(call.param("photo"));
            if (user == null || call.param("address").isEmpty() || call.param("shijian").isEmpty() || photos.length() == 0) {
                return StandInServer.status(0, "发布失败");
            }
            server.state().insert("yuehui", new JSONObject().put("uid", user.getString("uid")).put("cid", call.param("cid"))
                    .put("info", call.param("info")).put("photo", photos).put("address", call.param("address"))
                    .put("city", call.param("city")).put("district", call.param("district")).put("lat", call.param("lat"))
                    .put("lng", call.param("lng")).put("day", call.param("shijian")));
            return StandInServer.status(1, "发布成功");
        });
        server.route("/index/yuehui/view", call -> {
            JSONObject date = server.state().find("yuehui", "id", call.param("id"));
            if (date == null) {
                return StandInServer.status(0, "约会不存在");
            }
            JSONObject user = server.state().user(date.getString("uid"));
            JSONArray photos = new JSONArray();
            for (int i = 0; i < date.getJSONArray("photo").length(); i++) {
                photos.put(new JSONObject().put("thumb", date.getJSONArray("photo").getString(i)));
            }
            return StandInServer.status(1, "ok").put("result", new JSONObject().put("uid", user.getString("uid"))
                    .put("avatar", user.getString("avatar")).put("nickname", user.getString("nickname"))
                    .put("isvip", Integer.parseInt(user.getString("isvip"))).put("gender", user.getString("gender"))
                    .put("nianling", user.getString("nianling")).put("shengao", user.getString("shengao"))
                    .put("tizhong", user.getString("tizhong")).put("shijian", date.getString("day"))
                    .put("info", date.getString("info")).put("city", date.getString("city"))
                    .put("district", date.getString("district")).put("address", date.getString("address")).put("photo", photos));
        });
        server.route("/index/yuehui/near", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject date : State.page(server.state().where("yuehui", null, null), call)) {
                result.put(user(server.state().user(date.getString("uid")), date, call).put("id", date.getString("id")));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "没有更多了").put("result", result);
        });
        server.route("/index/user/near", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject user : State.page(server.state().where("users", null, null), call)) {
                result.put(user(user, user, call));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "没有更多了").put("result", result);
        });
        server.route("/index/dongtai/near", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject post : State.page(server.state().where("dongtai", null, null), call)) {
                JSONObject user = server.state().user(post.getString("uid"));
                result.put(Profiles.dongtai(server.state(), post).put("goid", post.getString("id")).put("types", "dongtai")
                        .put("isvip", user.getString("isvip")));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "没有更多了").put("result", result);
        });
        server.route("/index/qun/find", call -> {
            JSONObject user = server.state().caller(call);
            JSONArray result = new JSONArray();
            for (JSONObject qun : State.page(server.state().where("qun", null, null), call)) {
                boolean joined = false;
                for (JSONObject join : server.state().where("qun_members", "groupId", qun.getString("groupId"))) {
                    joined |= user != null && join.getString("uid").equals(user.getString("uid"));
                }
                result.put(new JSONObject(qun.toString()).put("add", joined ? "1" : "0"));
            }
            return StandInServer.status(result.length() > 0 ? 1 : 0, "没有更多了").put("result", result);
        });
        server.route("/index/qun/add", call -> {
            JSONObject user = server.state().caller(call);
            JSONObject qun = server.state().find("qun", "groupId", call.param("groupId"));
            if (user == null || qun == null) {
                return StandInServer.status(0, "加入失败");
            }
            server.state().insert("qun_members", new JSONObject().put("groupId", qun.getString("groupId")).put("uid", user.getString("uid")));
            qun.put("number", String.valueOf(Integer.parseInt(qun.getString("number")) + 1));
            return StandInServer.status(1, "加入成功");
        });
    }

    /** A user as the Find lists show them, with the distance of the place from the caller. */
    private static JSONObject user(JSONObject user, JSONObject place, StandInServer.Call call) throws Exception {
        return new JSONObject().put("uid", user.getString("uid")).put("thumb", user.getString("avatar"))
                .put("nickname", user.getString("nickname")).put("shengao", user.getString("shengao"))
                .put("tizhong", user.getString("tizhong")).put("nianling", user.getString("nianling"))
                .put("gender", "1".equals(user.getString("gender")) ? "男" : "女")
                .put("juli", Home.distance(place, call)).put("city", place.optString("city", user.getString("city")));
    }

    /** The photo keys of an upload ("a,b,"), as the bucket's URLs. */
    private static JSONArray urls(String keys) {
        JSONArray urls = new JSONArray();
        for (String key : keys.split(",")) {
            if (!key.isEmpty()) {
                urls.put(Forum.BUCKET_URL + key);
            }
        }
        return urls;
    }
}
