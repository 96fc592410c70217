/*
 * Plain holder for one entry with an id, title, platform name, icon, strategy and skip URLs, a
 * read count and a tips value, each reached through a getter and setter with no checks.
 */
package com.ralroza.android.dkdq.bean;

public class MouthBean {
    private int id;
    private String title;
    private String platform_name;
    private String icon_url;
    /**
     * Kept apart from skip_url; the two URLs are stored and returned independently.
     */
    private String strategy_url;
    private String skip_url;
    /**
     * Starts at 0 and changes only through setRead_number; nothing here increments it.
     */
    private int read_number;
    /**
     * An int that reads 0 until set.
     */
    private int tips;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getStrategy_url() {
        return strategy_url;
    }

    public void setStrategy_url(String strategy_url) {
        this.strategy_url = strategy_url;
    }

    public String getSkip_url() {
        return skip_url;
    }

    public void setSkip_url(String skip_url) {
        this.skip_url = skip_url;
    }

    public int getRead_number() {
        return read_number;
    }

    public void setRead_number(int read_number) {
        this.read_number = read_number;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

}
