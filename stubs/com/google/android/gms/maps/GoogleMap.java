// Stand-in for Google Maps (renderer and Play services not rebuilt here): keeps the camera and the
// click listener, and turns a tap on the map's view into the point under it (Web Mercator
// projection around the camera target at the camera zoom, 256 px tiles). Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener clickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /**
     * Reports the point at (x, y) of a map view of the given size to the click listener.
     */
    void click(int width, int height, float x, float y) {
        if (clickListener == null)
            return;
        double worldSize = 256 * Math.pow(2, cameraZoom);
        double sinLat = Math.sin(Math.toRadians(cameraTarget.latitude));
        double centreX = (cameraTarget.longitude + 180) / 360 * worldSize;
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double px = centreX + x - width / 2.0;
        double py = centreY + y - height / 2.0;
        double longitude = px / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldSize))));
        clickListener.onMapClick(new LatLng(latitude, longitude));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
