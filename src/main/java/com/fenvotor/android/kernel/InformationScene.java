/*
 * Base for text-style scenes. loadView adds an optional navigation bar and a new scroll view to
 * the kernel's layout, unloadView removes both, and onLayout places the scroll view just below the
 * bar.
 */
package com.fenvotor.android.kernel;

import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvotor.android.bigbangboom.App;

public class InformationScene extends Scene {
	// Title
	TextView lTitle;
	String title;
	
	public NavigationBar navigationBar;
	public ScrollView scrollView;
	
	public void setTitle(String txt) {
		title = txt;
	}

	public void setNavigationBar(int res) {
 		navigationBar = new NavigationBar();
	}
	
	@Override
	public void loadView(RelativeLayout layout) {
		super.loadView(layout);

		// The bar exists only after setNavigationBar has run; without it only the scroll view is
		// added.
		if (navigationBar != null)
			layout.addView(navigationBar, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		scrollView = new ScrollView(App.app);
		layout.addView(scrollView);
	}

	@Override
	public void unloadView(RelativeLayout layout) {
		super.unloadView(layout);

		if (navigationBar != null) {
			layout.removeView(navigationBar);
		}

		layout.removeView(scrollView);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// navigationBar is used without a null check here, so scenes that lay out through this
		// method need setNavigationBar called first.
		scrollView.layout(left, navigationBar.bar_h, right, bottom);
	}

	@Override
	public void load() {
		super.load();
	}
}
