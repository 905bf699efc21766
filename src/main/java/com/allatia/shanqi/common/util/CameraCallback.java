package com.allatia.shanqi.common.util;

import com.amap.api.maps.AMap;

/**
 * Callback of the station screen's camera animations: nothing is done when one ends or is cancelled.
 */
public class CameraCallback implements AMap.CancelableCallback {

    /**
     * Empty: the end of the animation needs no follow-up.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }
}
