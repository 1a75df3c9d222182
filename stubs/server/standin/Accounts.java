/*
 * Stand-in endpoints for logging in (README).
 */
package standin;

import org.json.JSONObject;

class Accounts {

    static void register(StandInServer server) {
        server.route("/index/user/login", call -> {
            State state = server.state();
            JSONObject user = state.find("users", "username", call.param("username"));
            if (user == null || !user.getString("password").equals(call.param("password"))) {
                return StandInServer.status(0, "用户名或密码错误");
            }
            String uid = user.getString("uid");
            return StandInServer.status(1, "登录成功").put("uid", uid).put("auth", state.authOf(uid))
                    .put("imToken", state.imTokenOf(uid)).put("nickname", user.getString("nickname"))
                    .put("avatar", user.getString("avatar"));
        });
    }
}
