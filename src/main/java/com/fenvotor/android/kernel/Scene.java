/*
 * Base class for a screen: it holds the screen size and a background paint, and it offers empty
 * hooks for loading, layout, per-frame actions and touch events that subclasses override. The base
 * doPaint only fills the scene area with bg_paint.
 */
package com.fenvotor.android.kernel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class Scene {

	/**
	 * Stored by setNext; nothing here reads it.
	 */
	Scene next;
	int width;
	int height;
	Paint bg_paint = new Paint();
	public boolean showAd;

	public Scene() {
	}

	public void load() {
		// Taken at load time, so the scene follows the kernel's current size.
		this.width = Kernel.instance.getWidth();
		this.height = Kernel.instance.getHeight();
	}

	public void init() {
	}

	public void unload() {
		// Asks for garbage collection after subclasses have released their bitmaps and called
		// super.
		System.gc();
	}

	public void loadView(RelativeLayout rl) {

	}

	public void unloadView(RelativeLayout rl) {

	}

	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}

	public void setNext(Scene s) {
		this.next = s;
	}

	public void doActions() {
	}

	public void doPaint(Canvas c) {
		c.drawRect(0, 0, width, height, bg_paint);
	}

	public boolean back() {
		return false;
	}

	public void setBackgroundColor(int color) {
		bg_paint.setColor(color);
	}

	public void touchesBeganAtPoint(float x, float y) {
	}

	public void touchesMovedAtPoint(float x, float y) {
	}

	public void touchesEndedAtPoint(float x, float y) {
	}

	public void asyncTouchesBeganAtPoint(float x, float y) {
	}

	public void asyncTouchesMovedAtPoint(float x, float y) {
	}

	public void asyncTouchesEndedAtPoint(float x, float y) {
	}
}
