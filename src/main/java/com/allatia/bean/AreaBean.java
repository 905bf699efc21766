/*
 * Holds a map center point and a city name as one mutable value, with a getter and setter for each
 * field and no null checks.
 */
package com.allatia.bean;

import com.amap.api.location.DPoint;

public class AreaBean {
    private DPoint mCenter;
    private String city;

    public AreaBean(DPoint mCenter, String city) {
        this.mCenter = mCenter;
        this.city = city;
    }

    public DPoint getCenter() {
        return mCenter;
    }

    public void setCenter(DPoint mCenter) {
        this.mCenter = mCenter;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
