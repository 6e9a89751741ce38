/*
 * Shows one pop-up balloon on a Baidu map for a tapped marker. The balloon is filled from the
 * item's title and snippet, and a date is taken from the shared UIUtils.jsonArray entry at the
 * same index. The balloon view is inflated only when mPopView is null and is then kept in that
 * field. The close button, or a tap on the map while a balloon is showing, removes the view from
 * the MapView and nulls the field, so the next marker tap inflates a fresh balloon.
 */
package com.garlatro.ztdr.platform.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private Activity personLocationActivity = null;
	Toast mToast = null;
	private LinearLayout mPopView = null;
	private MapView mMapView = null;

	private ImageView balloon_close = null;

	public MyItemizedOverlay(Drawable marker, Activity context, MapView mapView) {
		super(marker, mapView);

		personLocationActivity = context;
		this.mMapView = mapView;
	}

	@Override
	protected boolean onTap(int index) {
		// 在此处理item点击事件

		if (mPopView == null) {

			// 如果气泡还未被创建，就从XML中加载
			mPopView = (LinearLayout) View.inflate(personLocationActivity, R.layout.balloon_overlay, null);

		}

		TextView title = (TextView) mPopView.findViewById(R.id.balloon_item_title);
		TextView content = (TextView) mPopView.findViewById(R.id.balloon_item_snippet);
		LinearLayout layout = (LinearLayout) mPopView.findViewById(R.id.date_layout);
		TextView balloon_item_date = (TextView) mPopView.findViewById(R.id.balloon_item_date);
		ImageView date_line = (ImageView) mPopView.findViewById(R.id.date_line);
		// The close listener is attached again on every tap, and it clears mPopView so later taps
		// rebuild the balloon.
		balloon_close = (ImageView) mPopView.findViewById(R.id.balloon_close);
		balloon_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.removeView(mPopView);
				mPopView = null;
			}
		});

		title.setText(getItem(index).getTitle());
		content.setText(getItem(index).getSnippet());
		try {
			// This assumes the JSON array is ordered like the overlay items. An index past the
			// array's end makes getJSONObject throw a JSONException, which is caught below, and
			// the date row is then neither filled nor hidden.
			if (UIUtils.jsonArray != null && UIUtils.jsonArray.getJSONObject(index) != null) {
				String date = UIUtils.jsonArray.getJSONObject(index).getString("CreateDate");
				balloon_item_date.setText(date);
			} else {
				layout.setVisibility(View.GONE);
				date_line.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 将气泡显示在点击项所在的位置上
		mMapView.addView(mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, getItem(index).getPoint(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// Returning true reports the item tap as handled.
		return true;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Any visible balloon is dropped before the superclass dispatches the tap, so at most one
		// balloon is attached at a time.
		if (mPopView != null) {

			removeView();
		}
		super.onTap(pt, mapView);
		// False is returned whatever the superclass result was.
		return false;

	}

	private void removeView() {
		// 清除其他气泡
		mMapView.removeView(mPopView);
		mPopView = null;
	}

}
