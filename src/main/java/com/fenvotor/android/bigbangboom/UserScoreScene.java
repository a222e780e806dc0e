/*
 * A congratulation screen: a navigation bar titled "Congratulations!!!" and an empty scroll view
 * over the shared parallax background, which it loads, steps and draws each frame.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.fenvotor.android.kernel.InformationScene;

public class UserScoreScene extends InformationScene {

	public UserScoreScene() {
		setNavigationBar(R.drawable.navigation_bar);
	}

	@Override
	public void load() {
		App.parallax.load();
	}

	@Override
	public void doActions() {
		App.parallax.doActions();
	}

	@Override
	public void doPaint(Canvas canvas) {
		App.parallax.onDraw(canvas);
	}

	@Override
	public boolean back() {
		// Returns true without changing scene, so the back key is consumed and this screen stays.
		return true;
	}

	@Override
	public void loadView(RelativeLayout layout) {
		super.loadView(layout);
		navigationBar.setTitle("Congratulations!!!");
	}

	@Override
	public void unloadView(RelativeLayout layout) {
		super.unloadView(layout);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
