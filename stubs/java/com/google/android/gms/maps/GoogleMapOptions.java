// Stand-in for the Play services class of this name, for running the app under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import java.io.Serializable;

/**
 * Serializable so that SupportMapFragment can keep it in its arguments. Only the camera is kept:
 * the stand-in map has one mode and one lifecycle.
 */
public final class GoogleMapOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions liteMode(boolean liteMode) {
        return this;
    }

    public GoogleMapOptions useViewLifecycleInFragment(boolean use) {
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
