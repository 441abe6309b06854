// Stand-in for Google Maps' MarkerOptions: a marker's title, text, place and image, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
