// Stand-in for Google Maps: the map's control settings.
package com.google.android.gms.maps;

public class UiSettings {
    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
