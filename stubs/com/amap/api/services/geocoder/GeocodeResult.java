// Stand-in for AMap search's GeocodeResult (its server can't be had): the listener's forward-geocode answer, which no caller asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
