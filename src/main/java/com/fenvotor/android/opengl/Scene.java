/*
 * Base scene whose hooks do nothing, apart from System.gc in unload and unloadView. KernelGL calls
 * load and unload on the GL thread and loadView, unloadView and refreshViews on the UI thread, and
 * reads bg_color as an ARGB clear color.
 */
package com.fenvotor.android.opengl;

import android.widget.RelativeLayout;

import javax.microedition.khronos.opengles.GL10;

public class Scene {
    Scene next;
    int bg_color;
    public void load(GL10 gl){}
    public void unload(GL10 gl){
        System.gc();
    }
    public void setNext(Scene s){
        next = s;
    }
    public void doActions(){}
    public void doPaintGL(GL10 gl){

    }
    /**
     * Returning true tells KernelGL the back key was handled.
     */
    public boolean back(){
    	return false;
    }
    public void setBackgroundColor(int color){
        bg_color = color;
    }
    public void touchesBeganAtPoint(float x, float y){
        
    }
    public void touchesMovedAtPoint(float x, float y){
        
    }
    public void touchesEndedAtPoint(float x, float y){

    }
    public void loadView(RelativeLayout layout){
    	
    }
    public void unloadView(RelativeLayout layout){
    	System.gc();
    }
    public void onLayout(boolean changed, int left, int top, int right, int bottom){}
	public void refreshViews() {}
}
