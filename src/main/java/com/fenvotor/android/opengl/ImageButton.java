/*
 * Textured button drawn from one TexturePack entry. setBounds sets its rectangle, hit tests
 * include every edge, and while active it draws enlarged.
 */
package com.fenvotor.android.opengl;

import javax.microedition.khronos.opengles.GL10;

public class ImageButton {
	float left, top, right, bottom;
	int res_id;
	TexturePack pack;
	short index;
	boolean active;
	public ImageButton(TexturePack p,int i){
		pack = p;
		index = (short)i;
		active = false;
	}
	public void setBounds(float l, float t, float w, float h){
		left = l;
		top = t;
		right = left + w;
		bottom = top + h;
	}
	public void load(GL10 gl) {
	}
	public void draw(GL10 gl){
		if(active){
			// Grows by 10% of the width on every side, vertically too: a 100-wide button draws 20
			// units wider and 20 taller.
			float diff = (right - left) * 0.1f;
			pack.drawInRect(gl, index, left - diff, top - diff, right + diff, bottom + diff);
		} else {
			pack.drawInRect(gl, index, left, top, right, bottom);
		}
    }
	public boolean isTouchedByPoint(float x, float y){
		if(x < left){
			return false;
		}
		if(x > right){
			return false;
		}
		if(y < top){
			return false;
		}
		if(y > bottom ){
			return false;
		}
		return true;
	}
	
}
