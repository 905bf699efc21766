/*
 * Mutable holder for one wallet-details row; every field, amount and date included, is kept as
 * text exactly as given, so no number or date parsing happens here.
 */
package com.allatia.shanqi.model.bean;

/**
 * One row of the wallet details (wallet/details): left label = status, right label = method.
 */
public class Detail {

    private String amount;
    private String date;
    private String left;
    private String right;
    /**
     * giveAmount is a separate text value from amount; neither is combined with the other here.
     */
    private String giveAmount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getGiveAmount() {
        return giveAmount;
    }

    public void setGiveAmount(String giveAmount) {
        this.giveAmount = giveAmount;
    }
}
