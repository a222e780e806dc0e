/*
 * Rectangular canvas button backed by a drawable resource. setBounds must come before load, which
 * scales the bitmap to the width and height of the bounds, and isTouchedByPoint hit-tests against
 * the same bounds.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Util;

public class ImageButton {
	int res_id;
	Bitmap bitmap;
	boolean active;
	float left, top, right, bottom;
	
	public ImageButton(int res_id){
		this.res_id = res_id;
		active = false;		
	}
	
	public void setBounds(float left, float top, float right, float bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;		
	}
	
	public void load(){
		bitmap = Util.loadResizedBitmap(Kernel.instance.activity.getResources(), res_id, right - left, bottom - top);
	}
	
	public void doPaint(Canvas c){
		if(active){
			c.drawBitmap(bitmap, left, top, null);
		}else
			c.drawBitmap(bitmap, left, top, null);
	}
	
	public boolean isTouchedByPoint(float x, float y){
		// Edges count as inside; e.g. with left 10 and right 50, x = 50 is a touch.
		return !( (x < left) || (x > right) || (y < top) || (y > bottom) );
	}
	
	/**
	 * After this call, doPaint cannot draw until load is called again.
	 */
	public void recycle(){
		bitmap.recycle();
		bitmap = null;
	}

}
