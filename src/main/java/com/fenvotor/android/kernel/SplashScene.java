/*
 * Draws a background bitmap and a header bitmap and can switch to another scene after a delay. The
 * setters store resource ids and layout values. load decodes each image and scales it either to
 * the full screen or to a fraction of the screen width, keeping its aspect ratio and aligning it.
 * doPaint draws the scaled bitmaps, and unload recycles them. doActions checks the timer on each
 * call.
 */
package com.fenvotor.android.kernel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class SplashScene extends Scene {

	Bitmap bm_background;
	float bg_left;
	float bg_top;
	float bg_right;
	float bg_bottom;
	/**
	 * -1 means no background is loaded.
	 */
	int bg_id = -1;
	/**
	 * A negative scale stretches the image to the whole screen; otherwise it is a fraction of the
	 * screen width.
	 */
	float scaleBG;
	/**
	 * An alignment of 0 puts the image at the left or top edge, 1 centres it and 2 puts it at the
	 * right or bottom edge, because the offset is alignment times the free space divided by 2.
	 */
	byte hAlignBG;
	byte vAlignBG;

	Bitmap bm_header;
	float head_left;
	float head_top;
	float head_right;
	float head_bottom;
	int head_id = -1;
	float scaleHD;
	byte hAlignHD;
	byte vAlignHD;

	int timer;
	Scene nextScene;
	long start_time;
	boolean timer_over;

	public SplashScene() {
		super();
	}

	public void setBackgroundResource(int res) {
		this.bg_id = res;
	}

	public void setHeaderResource(int res) {
		this.head_id = res;
	}

	public void setBackground(int res, float _scale, int hAlign, int vAlign) {
		this.bg_id = res;
		this.scaleBG = _scale;
		this.hAlignBG = (byte) hAlign;
		this.vAlignBG = (byte) vAlign;

	}

	public void setHeader(int res, float _scale, int hAlign, int vAlign) {
		this.head_id = res;
		this.scaleHD = _scale;
		this.hAlignHD = (byte) hAlign;
		this.vAlignHD = (byte) vAlign;
	}

	@Override
	public void unload() {
		if (bm_background != null)
			bm_background.recycle();
		// Cleared so that doPaint skips the image and a second unload does not recycle it again.
		bm_background = null;
		if (bm_header != null)
			bm_header.recycle();
		bm_header = null;
		super.unload();
	}

	@Override
	public void load() {
		super.load();
		Bitmap bm_bg, bm_hd;
		float width,height;
		if (bg_id >= 0) {
			bm_bg = BitmapFactory.decodeResource(Kernel.instance.activity.getResources(), bg_id);
			if (scaleBG < 0) {
				bg_left = 0;
				bg_top = 0;
				bg_right = Kernel.instance.width;
				bg_bottom = Kernel.instance.height;
			} else {
				width = Kernel.instance.width * scaleBG;
				height = width * ((float) bm_bg.getHeight() / bm_bg.getWidth());
				// At screen width 480 with scale 0.5, a 200x100 image becomes 240x120, and hAlign
				// 1 gives a left edge of (480 - 240) / 2 = 120.
				bg_left = (hAlignBG * (Kernel.instance.width - width)) / 2;
				bg_right = bg_left + width;
				bg_top = (vAlignBG * (Kernel.instance.height - height)) / 2;
				bg_bottom = bg_top + height;
			}
			// The decoded bitmap is recycled inside the resize unless it comes back unchanged.
			bm_background = Util.getResizedBitmap(bm_bg, bg_right - bg_left, bg_bottom - bg_top, true);
		}
		if (head_id >= 0) {
			bm_hd = BitmapFactory.decodeResource(Kernel.instance.activity.getResources(), head_id);
			if (scaleHD < 0) {
				head_left = 0;
				head_top = 0;
				head_right = Kernel.instance.width;
				head_bottom = Kernel.instance.height;
			} else {
				width = Kernel.instance.width * scaleHD;
				
				height = width * ((float) bm_hd.getHeight() / bm_hd.getWidth());
				head_left = (hAlignHD * (Kernel.instance.width - width)) / 2;
				head_right = head_left + width;
				head_top = (vAlignHD * (Kernel.instance.height - height)) / 2;
				head_bottom = head_top + height;
			}
			bm_header = Util.getResizedBitmap(bm_hd, head_right - head_left, head_bottom - head_top, true);
		}
		// The delay is measured from load, and a fresh load arms the timer again.
		start_time = System.currentTimeMillis();
		timer_over = false;
	}

	public void setTimer(int _timer, Scene _next) {
		this.timer = _timer;
		this.nextScene = _next;
	}

	@Override
	public void doActions() {
		// A timer of 0 or less disables the switch, and timer_over makes the switch happen at most
		// once per load.
		if (!timer_over && timer > 0) {
			if ((System.currentTimeMillis() - start_time) > timer) {
				Kernel.instance.setScene(nextScene);
				timer_over = true;
			}
		}
	}

	@Override
	public void doPaint(Canvas c) {
		if (bm_background != null)
			c.drawBitmap(bm_background, bg_left, bg_top, null);
		if (bm_header != null)
			c.drawBitmap(bm_header, head_left, head_top, null);
	}

}
