/*
 * Stand-in for the RongCloud IM kit (an IM service, not rebuilt here): only the members that the
 * app calls. connect keeps the token that the client is connected with; a private chat has no
 * conversation screen here, so starting one does nothing.
 */
package io.rong.imkit;

import android.content.Context;

public class RongIM {

    private static final RongIM instance = new RongIM();
    private static String token;

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String imToken) {
        token = imToken;
    }

    public static String getToken() {
        return token;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
    }
}
