// Stand-in for Google Play services' fused location provider: there is no location fix here.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /** Always null: no fix is known. */
    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }
}
