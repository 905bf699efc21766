/*
 * Mutable holder for one ride; it is Serializable so the whole object can be put in an Intent as
 * an extra and read back on the receiving screen.
 */
package com.allatia.shanqi.model.bean;

import java.io.Serializable;

/**
 * One ride of the trip list (order/trips), handed to TraceActivity as the "mTrip" extra.
 */
public class Trip implements Serializable {

    /**
     * All six fields are strings, so amount, distance and minutes are shown as received, and any
     * arithmetic on them needs parsing first.
     */
    private String amount;
    private String time;
    /**
     * bikeId is the ride's own copy, separate from AppConfig.bikeId.
     */
    private String bikeId;
    private String distance;
    private String minutes;
    private String sn;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBikeId() {
        return bikeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
