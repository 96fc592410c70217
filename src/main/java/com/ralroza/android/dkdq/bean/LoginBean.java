/*
 * Gson fills these fields by exact key name from the login, loginWithCode and loginByPassword
 * responses.
 */
package com.ralroza.android.dkdq.bean;

/**
 * What a login answers; kept whole as "userinfo".
 */
public class LoginBean {
    private String user_id;
    /**
     * This is the server's token. ParamsBuilder.create attaches a stored value named token to each
     * request, if one is present.
     */
    private String token;
    private String nick_name;
    private String face;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
