package com.ralroza.android.dkdq.event;

public class ItemModel {
    /**
     * Fields are package-private, so classes in this package can set them without the setters.
     */
    int count;
    String name;
    String description;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
