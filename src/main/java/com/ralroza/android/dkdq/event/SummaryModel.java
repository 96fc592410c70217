package com.ralroza.android.dkdq.event;

/**
 * Plain holder; total reads 0, and title and summary read null until set.
 */
public class SummaryModel {

    private int total;
    private String title;
    private String summary;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
