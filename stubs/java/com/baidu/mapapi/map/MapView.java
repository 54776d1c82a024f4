// Stand-in for the Baidu map SDK's MapView (map renderer, not available here): a View holding a
// BaiduMap; it draws no tiles, only a plain background with the overlays (lines blue, markers red)
// placed around the map's centre at its zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * No zoom buttons are drawn, so the flag changes nothing; Baidu's MapView shows or hides its
	 * own.
	 */
	public void showZoomControls(boolean show) {
	}

	// The lifecycle calls the SDK asks for; this stand-in holds no native resources to pause or free.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		MapStatus status = map.getMapStatus();
		// 256 pixels show the whole world at zoom 0
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStrokeWidth(10);
		for (Overlay overlay : map.getOverlays()) {
			List<LatLng> points = overlay.points();
			paint.setColor(overlay instanceof Marker ? Color.RED : Color.BLUE);
			for (int i = 0; i < points.size(); i++) {
				float x = cx + (float) ((points.get(i).longitude - status.target.longitude) * scale);
				float y = cy - (float) ((points.get(i).latitude - status.target.latitude) * scale);
				if (overlay instanceof Marker) {
					canvas.drawCircle(x, y, 18, paint);
				} else if (i > 0) {
					canvas.drawLine(cx + (float) ((points.get(i - 1).longitude - status.target.longitude) * scale),
							cy - (float) ((points.get(i - 1).latitude - status.target.latitude) * scale), x, y, paint);
				}
			}
		}
	}
}
