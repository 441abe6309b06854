// Stand-in for Google Maps' Marker: a marker put on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {
}
