/*
 * Conversion helpers for the map code: read a whole stream into bytes, convert between the map
 * library's LatLng and the search library's LatLonPoint (one point or a list), and scale a bitmap.
 * The class is package-private, so only code in this package can call it.
 */
package com.allatia.shanqi.common.util;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MapUtils {

    /**
     * Chunk size for readStream. It is public and mutable, and it must stay above zero so that
     * each read makes progress.
     */
    public static int bufferSize = 2048;

    /**
     * Reads chunks until read returns -1 and returns them as one array. An empty stream gives a
     * zero-length array, and the stream is left open for the caller to close.
     */
    public static byte[] readStream(@NonNull InputStream inputStream) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[bufferSize];

        while (true) {

            int count = inputStream.read(buffer, 0, bufferSize);

            if (count == -1) {

                break;

            } else {

                // Only count bytes are copied, because a read can fill less than the whole buffer.
                bos.write(buffer, 0, count);
            }
        }

        return bos.toByteArray();
    }

    @NonNull
    public static LatLonPoint toLatLonPoint(@NonNull LatLng latLng) {

        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    @NonNull
    public static LatLng toLatLng(@NonNull LatLonPoint latLonPoint) {

        // The LatLng constructor takes latitude first.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Keeps the input order; an empty list gives an empty list.
     */
    @NonNull
    public static ArrayList<LatLng> toLatLngList(@NonNull List<LatLonPoint> latLonPoints) {

        ArrayList<LatLng> latLngs = new ArrayList<>();

        for (LatLonPoint latLonPoint : latLonPoints) {

            latLngs.add(toLatLng(latLonPoint));
        }

        return latLngs;
    }

    @Nullable
    public static Bitmap scaleBitmap(@Nullable Bitmap bitmap, float scale) {

        if (bitmap == null) {

            return null;
        }

        // Each side is multiplied and truncated, so 200x101 at 0.5 becomes 100x50. A factor that
        // truncates a side to 0 makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }
}
