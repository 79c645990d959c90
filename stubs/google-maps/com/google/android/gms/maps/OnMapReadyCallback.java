// Stand-in for Google Maps (Google Play services cannot run here): the callback that
// SupportMapFragment.getMapAsync hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
