/*
 * Stand-in for the Facebook SDK's AccessToken (not rebuilt here). Besides the token and user id it
 * keeps the name and e-mail the sign-in returned, which GraphRequest "me" answers with.
 */
package com.facebook;

public class AccessToken {

    private final String token;
    private final String userId;
    final String name;
    final String email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
