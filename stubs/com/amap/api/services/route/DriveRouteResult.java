// Stand-in for AMap search's DriveRouteResult (its server can't be had): a result type of the route listener; only walk routes are searched.
package com.amap.api.services.route;

public class DriveRouteResult {
}
