// Stand-in for Google Maps' GoogleMap (a map renderer): takes the camera moves and markers, and draws none of them.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is no location fix here, so no position is shown. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** There is no camera here. */
    public void animateCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    /** Always null: no fix is known. */
    public Location getMyLocation() {
        return null;
    }
}
