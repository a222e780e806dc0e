/*
 * GLSurfaceView that acts as its own renderer. It sets a pixel-aligned orthographic projection,
 * clears to a settable color each frame, and notifies an optional delegate whenever the surface
 * size is set. Subclasses add textures through loadTextures and can cap the frame rate with
 * shouldSleepThread, which measures from the start of onDrawFrame.
 */
package com.fenvotor.android.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLView extends GLSurfaceView implements Renderer {
    float bg_red, bg_green, bg_blue, bg_alfa;
    OpenGLViewDelegate delegate;
    GL10 gl;
    long time_start;
    public Context context;
    public OpenGLView(Context context) {
        super(context);
        this.context = context;
        setRenderer(this);
    }
    public void setBackgroundColor(int bg){
        // Same ARGB unpacking as KernelGL: 0x80FF0000 gives alpha about 0.5 and red 1.0.
        bg_blue  = (bg & 0x000000FF) / 255.0f;          
        bg_green = ((bg >> 8) & 0x000000FF) / 255.0f;   
        bg_red   = ((bg >> 16) & 0x000000FF) / 255.0f;  
        bg_alfa  = ((bg >> 24) & 0x000000FF) / 255.0f;  
    }
    public void setDelegate(OpenGLViewDelegate od){
        this.delegate = od;
    }
    public void onDrawFrame(GL10 gl) {
        time_start = System.currentTimeMillis();
        gl.glClearColor(bg_red,bg_green,bg_blue,bg_alfa);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
       
    }
    /**
     * Sleeps for whatever remains of 50 ms since onDrawFrame began: a 20 ms frame sleeps 30 ms,
     * and a frame over 50 ms does not sleep.
     */
    public void shouldSleepThread(){
        long time_end = System.currentTimeMillis();
        long rendering_time = time_end - time_start;
        if(rendering_time < 50){
            try {
                Thread.sleep(50 - rendering_time);
            } catch (InterruptedException e) {
            }
        }
    }
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.gl = gl;
        if (height == 0) { 						
            height = 1;                         
        }

        gl.glViewport(0, 0, width, height);     
        gl.glMatrixMode(GL10.GL_PROJECTION);    
        gl.glLoadIdentity();                    
        gl.glOrthof(0.0f, width, 0.0f, height, -1.0f, 1.0f); 
        gl.glMatrixMode(GL10.GL_MODELVIEW);     
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_BLEND);             
        // Called on the GL thread after every size change, not only the first.
        if(delegate != null)
            delegate.glViewDidFinishLoading();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        System.out.println("OPEN GL: creating surface");
        this.gl = gl;
        // Textures load before the rest of the GL state is set.
        loadTextures(gl);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);   
        gl.glClearColor(0.0f, 0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        System.out.println("CREATED");
        
    }
    /**
     * Empty hook for subclasses, run for each new surface.
     */
    public void loadTextures(GL10 gl) {
    }
}
