/*
 * Plain mutable holder for one home-list entry: an id, platform name, icon, skip and ground URLs,
 * a day_interest kept as text, lower and upper money bounds, a date limit, a success rate and
 * count, a description, a loan_type and a tips value. Each field is private with a getter and
 * setter that pass the value straight through, with no checks or conversions. RecommendBean has
 * the same fields, but the two share no type.
 */
package com.ralroza.android.dkdq.bean;

public class HomeDataBean {

    private int id;
    private String platform_name;
    private String icon_url;
    private String skip_url;
    private String ground_url;
    /**
     * A String, unlike the numeric fields, so no numeric parsing or rounding happens here.
     */
    private String day_interest;
    /**
     * Nothing ties money_down to money_up; the setters accept a lower bound above the upper one.
     */
    private int money_down;
    private int money_up;
    private int date_limit;
    /**
     * An int with no range check; a negative value or one above 100 is stored as given.
     */
    private int success_rate;
    private String desc;
    private String loan_type;
    /**
     * Stored separately from success_rate; nothing keeps the two consistent.
     */
    private int success_number;
    /**
     * Reads 0 until set, like every int field here; the String fields read null.
     */
    private int tips;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getSkip_url() {
        return skip_url;
    }

    public void setSkip_url(String skip_url) {
        this.skip_url = skip_url;
    }

    public String getGround_url() {
        return ground_url;
    }

    public void setGround_url(String ground_url) {
        this.ground_url = ground_url;
    }

    public String getDay_interest() {
        return day_interest;
    }

    public void setDay_interest(String day_interest) {
        this.day_interest = day_interest;
    }

    public int getMoney_down() {
        return money_down;
    }

    public void setMoney_down(int money_down) {
        this.money_down = money_down;
    }

    public int getMoney_up() {
        return money_up;
    }

    public void setMoney_up(int money_up) {
        this.money_up = money_up;
    }

    public int getDate_limit() {
        return date_limit;
    }

    public void setDate_limit(int date_limit) {
        this.date_limit = date_limit;
    }

    public int getSuccess_rate() {
        return success_rate;
    }

    public void setSuccess_rate(int success_rate) {
        this.success_rate = success_rate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLoan_type() {
        return loan_type;
    }

    public void setLoan_type(String loan_type) {
        this.loan_type = loan_type;
    }

    public int getSuccess_number() {
        return success_number;
    }

    public void setSuccess_number(int success_number) {
        this.success_number = success_number;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }
}
