/*
 * Lays out a grid of image buttons over a splash background and reports a tap on a button through
 * buttonClick with that button's index. load places the buttons in square cells after the parent
 * has loaded its images, and unload recycles and empties the list, so buttons must be added again
 * before the next load. The touch handlers share touchedButton and touchedIndex from began through
 * moved to ended.
 */
package com.fenvotor.android.kernel;

import android.graphics.Canvas;

import com.fenvotor.android.bigbangboom.ImageButton;

import java.util.Vector;

public class MenuScene extends SplashScene {

	Vector<ImageButton> buttons = new Vector<ImageButton>();
	ImageButton touchedButton = null;
	int touchedIndex = 0;
	byte cols;

	public MenuScene() {
		super();
	}

	public void setColumns(int _cols) {
		this.cols = (byte) _cols;
	}

	public void addButton(int res_id) {
		ImageButton button = new ImageButton(res_id);
		buttons.add(button);
	}

	/**
	 * Does nothing here; subclasses override it, and the tag is the button's position in the order
	 * it was added.
	 */
	public void buttonClick(int tag) {
	}

	@Override
	public void load() {
		super.load();
		width = Kernel.instance.width;
		height = Kernel.instance.height;
		// BUTTONS
		int size = buttons.size();
		// With no column count set, every button goes on one row.
		if (cols == 0)
			cols = (byte) size;
		// For width 480 and 3 columns, w_button = 480 / 4 = 120 and margin = (480 - 360) / 4 = 30,
		// so four gaps and three cells fill the width.
		int w_button = width / (1 + cols);
		int margin = (width - (cols * w_button)) / (1 + cols);
		int x, x0, c;
		x0 = margin;
		int top_button;
		int rows;
		// Rounds up, so 7 buttons in 3 columns give 3 rows.
		rows = ((size - 1) / cols) + 1;
		top_button = rows * w_button + margin;
		top_button = height - top_button;
		// Halving the height left over after the grid centres the grid vertically.
		top_button >>= 1;
		x = x0;
		ImageButton b;
		c = 0;
		for (int i = 0; i < size; i++) {
			b = buttons.elementAt(i);
			b.setBounds(x, top_button, x + w_button, top_button + w_button);
			x += w_button + margin;
			c++;
			// After cols buttons, the next one starts a new row one cell plus one margin lower,
			// back at the left margin.
			if (c == cols) {
				c = 0;
				top_button += w_button + margin;
				x = x0;
			}
			b.load();
		}
	}

	@Override
	public void unload() {
		ImageButton b;
		for (int i = buttons.size() - 1; i >= 0; i--) {
			b = buttons.elementAt(i);
			b.recycle();
		}
		buttons.removeAllElements();
		super.unload();
	}

	@Override
	public void doPaint(Canvas c) {
		super.doPaint(c);
		ImageButton b;
		for (int i = buttons.size() - 1; i >= 0; i--) {
			b = buttons.elementAt(i);
			b.doPaint(c);
		}

	}

	@Override
	public void touchesBeganAtPoint(float x, float y) {
		ImageButton b;
		int size = buttons.size();
		touchedIndex = -1;
		// Searches from the last button added, so where buttons overlap the later one wins.
		for (int i = size - 1; i >= 0; i--) {
			b = buttons.elementAt(i);
			if (b.isTouchedByPoint(x, y)) {
				touchedButton = b;
				touchedIndex = i;
				return;
			}
		}
		touchedButton = null;
	}

	@Override
	public void touchesMovedAtPoint(float x, float y) {
		if (touchedButton != null) {
			// Sliding off a button cancels the press, and sliding back onto it does not restore
			// it.
			if (!touchedButton.isTouchedByPoint(x, y)) {
				touchedButton = null;
			}
		}
	}

	@Override
	public void touchesEndedAtPoint(float x, float y) {
		if (touchedButton != null) {
			if (touchedButton.isTouchedByPoint(x, y)) {
				buttonClick(touchedIndex);
			}
		}
		touchedIndex = -1;
	}

}
