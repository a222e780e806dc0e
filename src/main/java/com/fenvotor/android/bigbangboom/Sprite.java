/*
 * Keeps a bitmap placed by its centre (x, y) and half-size (w2, h2), and recomputes the edges
 * left, top, right and bottom whenever the size or position changes, so draw can place the bitmap
 * by its top-left corner.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Sprite {

	float x,y,w,h,w2,h2,left,top,right,bottom;
	boolean visible;
	Bitmap bitmap;
	
	public void setBitmap(Bitmap bmp){
		bitmap = bmp;
	}
	
	public void setSize(float new_w, float new_h){
		w=new_w; h=new_h;
		w2=w/2; h2=h/2;
		left = x-w2;
		right=left+w;
		top=y-h2;
		bottom=top+h;
	}
	
	public void setPosition(float new_x, float new_y){
		x=new_x; y=new_y;
		left = x-w2;
		right=w2+x;
		top=y-h2;
		bottom=h2+y;
	}
	
	public void draw(Canvas canvas){
		
		canvas.drawBitmap(bitmap, left, top, null);
		
	}
	
	public void scaleToWidth(float new_w){
		// Hacer para el height tambien si tenemos que hacer un scaling en dos
		// dimensiones
		float w2 = new_w / 2;
		left=x-w2;
		right=x+w2;
	}
	
}
