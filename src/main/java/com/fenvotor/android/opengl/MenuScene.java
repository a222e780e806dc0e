/*
 * Lays out a grid of square ImageButtons centered on screen when the scene loads and draws them
 * over the parent's content. A press that starts and ends on the same button becomes a buttonClick
 * call with that button's index.
 */
package com.fenvotor.android.opengl;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class MenuScene extends SplashScene {
	byte columns;
	byte pressed_button;
	Vector<ImageButton> buttons;
	public MenuScene(){
		buttons = new Vector<ImageButton>();
	}
	@Override
	public void doPaintGL(GL10 gl) {
		super.doPaintGL(gl);
		int i;
		for(i=buttons.size() - 1; i >= 0;i--){
			ImageButton b = buttons.elementAt(i);
			b.draw(gl);
		}
	}
	public void setColumns(int i){
		columns = (byte)i;
	}
	public void addButton(TexturePack texture, int i){
		ImageButton b = new ImageButton(texture, i);
		buttons.add(b);
	}
	@Override
	public void unload(GL10 gl) {
		super.unload(gl);
		// Buttons are dropped on unload, so a scene that loads again needs its addButton calls
		// again.
		buttons.removeAllElements();
	}
	@Override
	public void load(GL10 gl) {
		super.load(gl);
		int i;
		int n = buttons.size();
		// Zero columns means a single row holding every button.
		if(columns == 0)
			columns = (byte)n;
		// Square icons: with width 480 and 4 columns, w_icon is 480/5 = 96 and the gap s_icon is
		// (480 - 384)/5 = 19.2.
		float w_icon = (KernelGL.instance.width/(columns + 1));
		float s_icon = (KernelGL.instance.width - (columns * w_icon))/(columns + 1);
		// Integer division, so a partial last row is left out of the block height used for
		// centering.
		int rows = n/columns;
		float h_buttons = (rows * w_icon) + (rows - 1) * s_icon;
		float w_buttons = (columns * w_icon) + (columns - 1) * s_icon;
		float inc_x = w_icon + s_icon;
		float inc_y = 0;
		
		float x0 = (KernelGL.instance.width - w_buttons)/2;
		// y0 is the bottom edge of the top row, since y grows upward.
		float y0 = (KernelGL.instance.height + h_buttons)/2 - w_icon;
		float y_icon, x_icon;		
	    byte c=0;
	    x_icon = x0;
	    y_icon = y0;
	    // Stays 0, so each filled row restarts at x0 and moves down by one icon plus one gap.
	    byte orientation = 0;
		for(i=0; i < n; i++){
			ImageButton b = buttons.elementAt(i);
			b.setBounds(x_icon, y_icon, w_icon, w_icon);
			x_icon += inc_x;
			y_icon += inc_y;
			b.load(gl);
			c++;
			if(c == columns){
				c = 0;
				switch (orientation) {
					case 0:
						x_icon = x0;
						y_icon -= inc_x;
						break;
					case 1:
						y_icon = y0;
						x_icon += inc_y;
						break;
					case 2:
						y_icon = y0;
						x_icon += inc_y;
						break;
					case 3:
						x_icon = x0;
						y_icon -= inc_x;
						break;
					default:
						break;
				}
			}
		}
	}
	public byte getButtonAtPoint(float x, float y){
		int i;
		// Scans from the last button and returns the first index that contains the point, or -1
		// when none does.
		for(i = buttons.size() - 1 ; i >= 0; i--){
			ImageButton b = buttons.elementAt(i);
			if(b.isTouchedByPoint(x, y)){
				return (byte)i;
			}
		}
		return -1;
	}
	@Override
	public void touchesBeganAtPoint(float x, float y) {
		pressed_button = getButtonAtPoint(x, y);
		// A negative index means the touch began off every button.
		if(pressed_button >= 0){
			ImageButton b = buttons.elementAt(pressed_button);
			b.active = true;
		}
	}
	@Override
	public void touchesMovedAtPoint(float x, float y) {
		byte pb = getButtonAtPoint(x, y);
		if(pb == -1){
			if(pressed_button >= 0){
				ImageButton b = buttons.elementAt(pressed_button);
				b.active = false;
			}
		} else {
			// Moving straight from one button onto another lets go of the first.
			if(pressed_button >= 0 && pressed_button != pb){
				buttons.elementAt(pressed_button).active = false;
			}
			ImageButton b = buttons.elementAt(pb);
			b.active = true;			
		}
		pressed_button = pb;
	}
	@Override
	public void touchesEndedAtPoint(float x, float y) {
		byte pb = getButtonAtPoint(x, y);
		// A click needs the release to land on the button still pressed; sliding off and back on
		// keeps it pressed.
		if(pb == pressed_button && pb >= 0){
			ImageButton b = buttons.elementAt(pb);
			b.active = false;
			buttonClick(pb);
		}
	}
	/**
	 * Hook for subclasses; the index follows addButton order.
	 */
	public void buttonClick(int i){}
}
