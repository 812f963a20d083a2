// Stand-in for the Google Maps add-on's MapView, which no registry serves: an empty frame that
// hands out its controller and draws no map.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
		// No map is drawn, so there are no zoom controls to show.
	}
}
