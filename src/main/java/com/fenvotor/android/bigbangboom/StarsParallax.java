/*
 * Scrolls two full-screen layers, sky and stars, at different speeds for a parallax effect. Call
 * load first, because it sets w, h and both bitmaps. Each offset wraps so it stays within 0 to w.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Util;

public class StarsParallax {

   float w, h;
   Bitmap layer_0, layer_1;
   float speed_0, speed_1;
   float x_0, x_1;

   byte nLayers = 0;

   public void load(){
	   
	   w = Kernel.instance.width;
	   h = Kernel.instance.height;
	   
	   layer_0 = Util.loadResizedBitmap(Kernel.instance.activity.getResources(), R.drawable.sky, w, h);
	   layer_1 = Util.loadResizedBitmap(Kernel.instance.activity.getResources(), R.drawable.bstars, w, h);
	   
	   speed_0 = 0.1f; speed_1 = 0.34f;
	   
   }
   
   public void unload(){
	   layer_0.recycle(); layer_0=null;
	   layer_1.recycle(); layer_1=null;
   }

   /**
    * Called once per step. With w at 480, the star layer moves 0.34 per call and wraps after about
    * 1412 calls.
    */
   public void doActions(){
	   x_0 += speed_0;
	   if(x_0 < 0) x_0+=w;
	   else if(x_0 >= w) x_0-=w;
	   x_1 += speed_1;
	   if(x_1 < 0) x_1+=w;
	   else if(x_1 >= w) x_1-=w;
   }

   public synchronized void onDraw(Canvas c){

	  // Each layer is drawn twice. The copy at the offset fills from x to the right edge, and a
	  // copy shifted left by w fills 0 to x, so the wrap seam stays hidden.
	  c.save();
	  c.clipRect(x_0, 0, w, h);
	  c.drawBitmap(layer_0, x_0, 0, null);
	  c.restore();

	  c.save();
	  c.clipRect(0, 0, x_0, h);
	  c.drawBitmap(layer_0, x_0-w, 0, null);
	  c.restore(); 	  

	  c.save();
	  c.clipRect(x_1, 0, w, h);
	  c.drawBitmap(layer_1, x_1, 0, null);
	  c.restore();

	  c.save();
	  c.clipRect(0, 0, x_1, h);
	  c.drawBitmap(layer_1, x_1-w, 0, null);
	  c.restore();

   }

}
