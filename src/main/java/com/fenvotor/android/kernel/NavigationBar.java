/*
 * A bar with a stretched background image, an optional title and an optional "<<" button that
 * switches the kernel to a stored scene. The bar height comes from the screen width in the
 * constructor. onLayout places every child by hand against that height.
 */
package com.fenvotor.android.kernel;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotor.android.bigbangboom.App;
import com.fenvotor.android.bigbangboom.R;

public class NavigationBar extends RelativeLayout {

	ImageView background;
	Button button_back;
	TextView title;
	Scene backScene;
	
	public int bar_h;

	public NavigationBar() {
		super(App.app);
		background = new ImageView(Kernel.instance.activity);
		background.setBackgroundResource(R.drawable.navigation_bar);
		bar_h = 45;
		// The bar is 45 px high, or 90 px on screens wider than 400 px.
		if (Kernel.instance.width > 400) bar_h = 90;
		background.setMinimumHeight(bar_h);
		addView(background);
	}

	public void setButton(Scene _backScene) {
		// A null scene adds no button.
		if (_backScene != null) {
			backScene = _backScene;
			button_back = new Button(App.app);
			button_back.setText("<<");
			button_back.setTextSize(20);
			button_back.setClickable(true);
			addView(button_back, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			button_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Kernel.instance.setScene(backScene);
				}
			});
		}
	}

	public void setTitle(String _title) {
		// The text view is created on the first call only; later calls only change its text.
		if (title == null) {
			title = new TextView(App.app);
			addView(title, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			title.setTextColor(Color.YELLOW);
			title.setTextSize(24);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		title.setText(_title);
	}

	public void setTextColor(int color) {
		// Has no effect until setTitle has created the title.
		if (title != null)
			title.setTextColor(color);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		background.layout(left, top, right, bar_h);
		if (title != null) {
			// The title fills the bar width, inset 2 px at top and bottom.
			title.layout(left, 2, right, bar_h - 2);
		}
		if (button_back != null) {
			// The back button takes 13% of the bar width; at 480 px it runs from x 2 to 62.
			button_back.layout(2, 4, (int)(0.13f * (right- left)), bar_h - top - 2);
		}
	}
}
