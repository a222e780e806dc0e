/*
 * Help screen that shows one tall help image inside the scroll view, over the shared parallax
 * background. loadView adds the image, unloadView removes it before the base cleanup, and onLayout
 * sizes it from the scroll view's width.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvotor.android.kernel.InformationScene;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;

public class HelpScene extends InformationScene {
	Scene caller;
	
	ImageView view;
	
	/**
	 * Without a caller, back() does not switch scenes, and no navigation bar is set here.
	 */
	public HelpScene(){		
		showAd = true;
	}
	
	public HelpScene(Scene caller){
		this.caller = caller;
		setNavigationBar(R.drawable.navigation_bar);
	}
	
	@Override
	public void load(){
		App.parallax.load();
	}

	@Override
	public void unload(){
		App.parallax.unload();
	}
	
	@Override
	public void doActions(){
		App.parallax.doActions();
	}
	
	@Override
	public void doPaint(Canvas c){
		App.parallax.onDraw(c);
	}
	
	
	public boolean back(){
		if(caller != null)
			Kernel.instance.setScene(caller);		
		
		return true;
	}
	
	@Override
	public void loadView(RelativeLayout r){
		super.loadView(r);
		
		navigationBar.setTitle("Help");
		navigationBar.setTextColor(Color.YELLOW);
		// The navigation button goes to App.menu, not to caller.
		navigationBar.setButton(App.menu);
		
		
		view = new ImageView(App.app);
		view.setBackgroundResource(R.drawable.help);
		
		scrollView.addView(view);
	}
	@Override
	public void unloadView(RelativeLayout r){
		scrollView.removeView(view);
		super.unloadView(r);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		
		// keep the help image's aspect ratio
		float width = scrollView.getWidth();
		// Height follows width at a fixed ratio, with a 2% margin on each side; e.g. width 400
		// gives a height of about 746.6 and a margin of 8, so the image spans x 8 to 392.
		float height = width*1.8665049f;
		float margin = width * 0.02f;
		
		view.layout((int)(margin),
					 0,
					 (int)(width - margin),
					 (int)(height));		
	}
}
