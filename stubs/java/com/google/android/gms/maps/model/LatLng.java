// Stand-in for Google Maps' LatLng: a point by latitude and longitude, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
