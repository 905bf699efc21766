package com.allatia.shanqi.model.bean;

import com.amap.api.maps.model.LatLng;

/**
 * A bike or a return station on the map: its position, id and picture.
 */
public class BikeMarker {

    private final LatLng latLng;
    private final String uid;
    private final String imgUrl;

    /**
     * All fields are final; the marker cannot change once built.
     */
    public BikeMarker(LatLng latLng, String uid, String imgUrl) {
        this.latLng = latLng;
        this.uid = uid;
        this.imgUrl = imgUrl;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getUid() {
        return uid;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
