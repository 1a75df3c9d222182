/*
 * Stand-in for the RongCloud IM kit (an IM service, not rebuilt here): only the members that the
 * app calls. connect keeps the token that the client is connected with.
 */
package io.rong.imkit;

public class RongIM {

    private static String token;

    public static void connect(String imToken) {
        token = imToken;
    }

    public static String getToken() {
        return token;
    }
}
