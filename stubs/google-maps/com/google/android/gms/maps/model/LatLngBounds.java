// Stand-in for Google Maps (Google Play services cannot run here): MapActivity only declares a
// field of this type.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
}
