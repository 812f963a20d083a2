// Stand-in for the Google Maps add-on's MapController, which no registry serves: it keeps the zoom
// and the centre it was last given.
package com.google.android.maps;

public class MapController {
	private int mZoom;
	private GeoPoint mCenter;

	public int setZoom(int zoomLevel) {
		mZoom = zoomLevel;
		return mZoom;
	}

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public int getZoom() {
		return mZoom;
	}

	public GeoPoint getCenter() {
		return mCenter;
	}
}
