// Stand-in for the Google Maps clustering utility (Google Play services cannot run here): groups
// nothing; cluster() puts one marker for each item on its map. Its items stay readable for a run.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap map;
    public final List<T> items = new ArrayList<>();
    private final List<Marker> drawn = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Markers are placed at once here, while the Google utility clusters in the background.
     */
    public void cluster() {
        map.markers.removeAll(drawn);
        drawn.clear();
        for (T item : items) {
            drawn.add(new Marker(item.getPosition(), item.getTitle()));
        }
        map.markers.addAll(drawn);
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
