// Stand-in for the Google Maps clustering utility (Google Play services cannot run here): an item
// that a ClusterManager puts on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();
}
