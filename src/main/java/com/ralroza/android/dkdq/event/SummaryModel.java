/*
 * Mutable record of a type id, a type name and an amount, with the amount kept as text, so no
 * numeric checks, parsing or rounding happen here.
 */
package com.ralroza.android.dkdq.event;

/**
 * Plain holder; typeId reads 0, and typeName and amount read null until set.
 */
public class SummaryModel {

    private int typeId;
    private String typeName;
    /**
     * A String, so a value like a formatted sum passes through unchanged.
     */
    private String amount;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
