/*
 * Runs a single-instance OpenGL ES 1.0 renderer that shows one Scene at a time inside a
 * RelativeLayout, beside a splash logo and optional Android views. Touches arrive on the UI
 * thread. They either go straight to the scene or are latched into fields that onDrawFrame replays
 * on the GL thread. setScene only requests a scene change, which is carried out on the GL thread
 * after a frame is drawn. Work on Android views goes back to the UI thread as Handler messages,
 * and scene_ok guards the scene while it is swapped.
 */
package com.fenvotor.android.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.fenvotor.android.bigbangboom.R;
import com.fenvotor.android.topscores.TopScores;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KernelGL implements GLSurfaceView.Renderer {
    
    /**
     * Assigned by createInstance; the touch listener, the handler and Background reach the
     * renderer through it.
     */
    public static KernelGL instance;
    public Activity activity;
    Vector<Scene> sections;
    /**
     * scene is the one being drawn, next_scene is the pending request from setScene, and
     * prev_scene holds the replaced scene until the UI thread unloads its views.
     */
    Scene scene,prev_scene, next_scene;
    /**
     * False while scenes are being swapped; code on the UI thread checks it before calling into
     * scene.
     */
    boolean scene_ok;
    public int height, width;
    /**
     * The three flags latch touch events for the GL thread; sync_touch instead delivers them
     * directly on the UI thread.
     */
    boolean touchBegan, touchMoved, touchEnded, sync_touch;
    float touch_point_x, touch_point_y, untouch_point_x, untouch_point_y, moved_point_x,moved_point_y;
    public Texture2D[] textures;
    public TextureManager texture_manager;
    GLSurfaceView glView;
    boolean GLstarted;
    /**
     * Clear color components in the range 0..1, unpacked from the current scene's bg_color.
     */
    float bg_red, bg_green, bg_blue, bg_alfa;
    public static final int MSG_GL_CONTEXT_LOADED   = 1;
    public static final int MSG_ADD_EXTERNAL_VIEW   = 2;
    public static final int MSG_SET_TEXT   = 3;
    public static final int MSG_REMOVE_EXTERNAL_VIEW   = 4;
    public static final int MSG_LOAD_VIEWS = 5;
    public static final int MSG_UNLOAD_VIEWS = 6;
    public static final int MSG_REFRESH_VIEWS = 7;
    public Handler handler;
    public Background layout;
    ImageView load_image;
    /**
     * onDrawFrame sleeps 60 minus this value in milliseconds, so with the default of 60 that sleep
     * is zero.
     */
    int milis = 60;
    public String externalText;
    public android.widget.RelativeLayout.LayoutParams lp;
    public TopScores topscores;
    View externalView;
    public AdView adView;
    public KernelGL(Activity a, TextureManager t, boolean full) {

        activity = a;
        GLstarted = false;
        // Window features must be requested before the setContentView call below, or Android
        // throws.
        if(full){
        	activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        layout = new Background(activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
   
        activity.setContentView(layout);
        texture_manager = t;
        glView = new GLSurfaceView(activity);
        glView.setClickable(true);
        glView.setOnTouchListener(new View.OnTouchListener() {
            public synchronized boolean onTouch (View v, MotionEvent event) {
                int action = event.getAction();
                float x = event.getX();
                // Flips y so the origin is at the bottom, matching the glOrthof projection; with
                // height 800, a touch at screen y 100 becomes 700.
                float y = instance.height - event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if(sync_touch){
                            if(scene != null && scene_ok){
                                scene.touchesBeganAtPoint(x, y);
                            }
                        } else {
                            // Only the latest point of each kind is kept, so several moves within
                            // one frame collapse into the last one.
                            instance.touchBegan = true;
                            instance.touch_point_x = x;
                            instance.touch_point_y = y;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(sync_touch){
                            if(scene != null && scene_ok){
                                scene.touchesMovedAtPoint(x, y);
                            }
                        } else {
                            instance.touchMoved = true;
                            instance.moved_point_x = x;
                            instance.moved_point_y = y;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if(sync_touch){
                            if(scene != null && scene_ok){
                                scene.touchesEndedAtPoint(x, y);
                            }
                        } else {
                            instance.touchEnded = true;
                            instance.untouch_point_x = x;
                            instance.untouch_point_y = y;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
        glView.setRenderer(this);
        layout.addView(glView);
        load_image = new ImageView(a);
        load_image.setImageResource(R.drawable.logo);
        load_image.setBackgroundColor(Color.WHITE);
        // Added after the GL view, so the logo sits on top of it until MSG_GL_CONTEXT_LOADED
        // removes it.
        layout.addView(load_image);
        topscores = new TopScores(activity);
        topscores.loadLocalRecords();
        sections = new Vector<Scene>();
    }
    /**
     * The Handler binds to the calling thread's Looper, so call this from the UI thread. It creates
     * the handler the renderer posts to, for the two-argument overload too.
     */
    public static void createInstance(Activity a, TextureManager t, boolean full){
        instance = new KernelGL(a, t, full);
        instance.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	System.out.println("msg:"+msg.what);
            	// Exceptions from any view operation are printed and swallowed instead of leaving
            	// handleMessage.
            	try{
                switch(msg.what){
                
                case MSG_GL_CONTEXT_LOADED:
                    // Drops the splash logo once the GL context exists; clearing the field lets
                    // the logo be reclaimed.
                    instance.layout.removeView(instance.load_image);
                    instance.load_image = null;
                    System.gc();
                    break;
                case MSG_ADD_EXTERNAL_VIEW:
                	instance.layout.addView(instance.externalView);
                	break;
                case MSG_SET_TEXT:
                	// Assumes the view last passed to addExternalView is a TextView; any other
                	// view makes the cast throw, which is caught below.
                	TextView t = (TextView)instance.externalView;
                	t.setText(instance.externalText);
                	break;
                case MSG_LOAD_VIEWS:
                	// Only a scene that has finished load gets its Android views attached.
                	if(instance.scene != null && instance.scene_ok){
                		System.out.println("msg load");
                		instance.scene.loadView(instance.layout);
                	}
                	break;
                case MSG_UNLOAD_VIEWS:
                	if(instance.prev_scene != null){
                		System.out.println("msg unload");
                		instance.prev_scene.unloadView(instance.layout);
                		// Cleared so the same scene's views are not unloaded a second time.
                		instance.prev_scene = null;
                	}
                	break;
                case MSG_REFRESH_VIEWS:
                	System.out.println("msg refres");
                	if(instance.scene != null && instance.scene_ok){
                		instance.scene.refreshViews();
                	}
                	break;
                }
            	}catch (Exception e) {
            	 e.printStackTrace();
                }
            }
        };
    }
    public Activity getActivity(){
        return activity;
    }
    /**
     * Only records the request. The swap happens at the end of the next onDrawFrame on the GL
     * thread, and passing the current scene again does nothing.
     */
    public  void setScene (Scene s){
        next_scene = s;
    }

    public final Texture2D getTexture(int i){
        return textures[i];
    }

    public void onDrawFrame(GL10 gl) {
        long time_start = System.currentTimeMillis();
        // Actions run before painting and latched touches are delivered after it, so input shows
        // up in the next frame.
        if(scene != null && scene_ok){
            scene.doActions();
            gl.glClearColor(bg_red,bg_green,bg_blue,bg_alfa);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            scene.doPaintGL(gl);
            if(touchBegan){
                scene.touchesBeganAtPoint(touch_point_x, touch_point_y);
                touchBegan = false;
            }
            if(touchMoved){
                scene.touchesMovedAtPoint(moved_point_x, moved_point_y);
                touchMoved = false;
            }
            if(touchEnded){
                scene.touchesEndedAtPoint(untouch_point_x, untouch_point_y);
                touchEnded = false;
            }
        }
        // Pads short frames: if this frame took under 60 ms, it sleeps 60 minus milis no matter
        // how long the frame actually took.
        if((System.currentTimeMillis() - time_start) < 60){
            try {
				Thread.sleep(60 - milis);
			} catch (InterruptedException e) {
			}
        }
           // The swap runs after drawing, on the GL thread, so the old scene's textures are
           // released and the new ones loaded with the live context.
           if(next_scene != scene && next_scene != null){           
                   // Lowered first so the UI thread and the touch listener skip the scene during
                   // the swap.
                   scene_ok = false;
                   if(scene != null){
                       scene.unload(gl);
                       texture_manager.cleanTextures(gl);
                       // The old scene's Android views are unloaded later on the UI thread through
                       // MSG_UNLOAD_VIEWS.
                       prev_scene = scene;  
                       handler.sendEmptyMessage(MSG_UNLOAD_VIEWS);
                       System.gc();
                   }
                   scene = next_scene;
	                   scene.load(gl);
	                    // Unpacks ARGB: 0xFF336699 gives alpha 1.0, red 0.2, green 0.4 and blue
	                    // 0.6.
	                    bg_blue  = (scene.bg_color & 0x000000FF) / 255.0f;          
	                    bg_green = ((scene.bg_color >> 8) & 0x000000FF) / 255.0f;   
	                    bg_red   = ((scene.bg_color >> 16) & 0x000000FF) / 255.0f;  
	                    bg_alfa  = ((scene.bg_color >> 24) & 0x000000FF) / 255.0f;  
	                    scene_ok = true;
	                    // Raised only after load and the colors are set, and then the UI thread
	                    // attaches the new scene's views.
	                    handler.sendEmptyMessage(MSG_LOAD_VIEWS);
           }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Guards against a zero height so the viewport and projection keep a nonzero extent.
        if (height == 0) {
            height = 1;
        }

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One GL unit per pixel with the origin at the bottom left, the frame that touch
        // coordinates and MenuScene layout use.
        gl.glOrthof(0.0f, width, 0.0f, height, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_BLEND);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // Runs for each new GL context, before the state below is set.
            texture_manager.initTextures(gl);
            // A source factor of ONE suits textures with premultiplied alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glClearColor(0.0f, 0f, 0.0f, 0.5f);
            gl.glClearDepthf(1.0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            // Depends on the handler from createInstance, and tells the UI thread to remove the
            // splash logo.
            instance.handler.sendEmptyMessage(MSG_GL_CONTEXT_LOADED);
        }

    public static void createInstance(Activity a, TextureManager t){
        createInstance(a, t, false);
    }

    /**
     * Reads the GL view's current size, not the width and height fields that Background records.
     */
    public float getWidth(){
        return glView.getWidth();
    }    
    public float getHeight(){
        return glView.getHeight();
    }
    public void setFrameRate(int m){
    	milis = m;
    }
    /**
     * Root layout that records the usable size into instance and passes layout changes on to the
     * current scene.
     */
    public class Background extends RelativeLayout{
		
		public Background(Context context) {
			
			super(context);
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Space reserved below the content. It is zero, so height is the full layout height.
			int h_ad = 0;
			instance.width = right - left;
			instance.height = bottom - h_ad - top;
			if(instance.scene != null){
				instance.scene.onLayout(changed, left, top, right, bottom - h_ad);
			}
		}
	}
    /**
     * Only stores the view and posts a message, so the view is added later on the UI thread.
     */
    public void addExternalView(View v){
    	externalView = v;
    	handler.sendEmptyMessage(MSG_ADD_EXTERNAL_VIEW);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is forwarded, not auto-repeats; the scene's return value tells
        // Android whether the press was handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	// Without a ready scene the method falls through to return false.
        	if(scene != null && scene_ok)
        	return scene.back();
        }
        return false;
    }
}
