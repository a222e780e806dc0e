// Stand-in for the ad SDK's AdView: an empty view of the banner's size that asks no server and
// shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	AdSize size;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	public void setAdListener(AdListener listener) {
	}

	/** No ad is ever served. */
	public void loadAd(AdRequest request) {
	}
}
