/*
 * The Gson-mapped result of user/info, which unlike LoginBean carries a phone number and no token.
 */
package com.ralroza.android.dkdq.bean;

/**
 * The logged-in user as the server describes it.
 */
public class UserInfoBean {
    /**
     * Missing keys leave these strings null, so callers that display nick_name, face or phone must
     * allow for null.
     */
    private String user_id;
    private String nick_name;
    private String face;
    private String phone;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
