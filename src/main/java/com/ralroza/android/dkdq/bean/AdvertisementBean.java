/*
 * A Gson-mapped holder whose field names must match the JSON keys of the config/advertisement and
 * recommend/advertisement responses.
 */
package com.ralroza.android.dkdq.bean;

/**
 * A splash or popup advertisement: the image shown and the page it opens.
 */
public class AdvertisementBean {
    /**
     * When the response omits a key, id stays 0 and the strings stay null.
     */
    private int id;
    private String img;
    private String url;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
