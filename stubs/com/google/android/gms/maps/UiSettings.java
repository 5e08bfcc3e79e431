// Stand-in for Google Maps: the map's control settings (no controls are drawn here).
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
