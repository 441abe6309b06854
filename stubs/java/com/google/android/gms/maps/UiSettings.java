// Stand-in for Google Maps' UiSettings: the map's buttons, of which none is drawn here.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
