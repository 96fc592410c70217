/*
 * Holds an int field, a name and a phone, each set and read through a plain accessor with no
 * checks; until set they stay 0 and null.
 */
package com.ralroza.android.dkdq.event;

public class ProfileEvent {
    int field;
    String name;
    String phone;

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
