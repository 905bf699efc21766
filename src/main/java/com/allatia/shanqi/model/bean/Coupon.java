/*
 * Mutable holder for one coupon's amount, name, code, end date and description, filled through its
 * setters.
 */
package com.allatia.shanqi.model.bean;

/**
 * One coupon of the coupon list (coupon/list).
 */
public class Coupon {

    /**
     * A double, unlike the text amounts of Detail and Trip.
     */
    private double amount;
    private String name;
    private String code;
    /**
     * The end date is kept as the text given, with no parsing.
     */
    private String endDate;
    private String description;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
