/*
 * Holder for four string settings; each starts as an empty string, so a getter returns an empty
 * string, not null, for any field never set.
 */
package com.ralroza.android.dkdq.bean;

public class OnlineConfigBean {
    private String msg_url="";
    private String check="";
    private String other="";
    /**
     * Named in camelCase, unlike the other three fields.
     */
    private String skipUrl="";

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }
}
