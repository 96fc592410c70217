/*
 * Plain holder for one grid cell: an int id, a loan_type_name, a description and a background URL,
 * each read and written through a getter and setter with no checks.
 */
package com.ralroza.android.dkdq.bean;

public class GridBean {
    /**
     * Reads 0 until set; the String fields read null.
     */
    private int id;
    private String loan_type_name;
    private String desc;
    private String background_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLoan_type_name() {
        return loan_type_name;
    }

    public void setLoan_type_name(String loan_type_name) {
        this.loan_type_name = loan_type_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }
}
