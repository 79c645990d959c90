package com.sybevan.sybevan;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One place on the map: its position and the title of its marker.
 */
public class MapAdderItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;

    /**
     * Unboxing the Float arguments throws NullPointerException on null; LatLng clamps latitude to
     * -90..90 and wraps longitude.
     */
    public MapAdderItem(Float lat, Float lng, String title) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
