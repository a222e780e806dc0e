/*
 * Main activity that starts the game. On creation it stores itself in a static field and creates
 * the Kernel singleton with a frame-rate value of 45. It seeds a default "Challenge" top-score
 * record and builds the shared scenes as static fields, so other classes such as Ball reach them
 * through App. It then loads four sounds and hands the kernel a black splash scene whose timer is
 * given the menu. Key presses go to the kernel first, and each configuration change requests
 * portrait again.
 */
package com.fenvotor.android.bigbangboom;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.SoundManager;
import com.fenvotor.android.kernel.SplashScene;
import com.fenvotor.android.opengl.KernelGL;

public class App extends Activity {
	/**
	 * Set before any scene is built, so constructors that read App.app already see this activity.
	 */
	public static App app;
	public static Game game;
	public static Menu menu;
	public static TopScoreScene topscores;
	public static TopScoreInput scoreinput;
	public static LevelMenu levelmenu;
	public static StarsParallax parallax;
	
	public static byte SOUND_MUSIC = 0;
	public static byte SOUND_EXP_1 = 1;
	public static byte SOUND_EXP_2 = 2;
	public static byte SOUND_EXP_3 = 3;
	
	final int milis = 45;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        app = this;
        // Kernel.instance is read on the next two lines and in onKeyDown, so the kernel has to be
        // created first.
        Kernel.createInstance(this, true);
        Kernel.instance.setFrameRate(milis);
        Kernel.instance.topscores.setDefaultRecord("Challenge", 0, 1500, 5);
        
        // The menu is built before TopScoreScene, which receives it, and before the splash timer,
        // which targets it.
        menu = new Menu();
        levelmenu = new LevelMenu();
    	
        topscores = new TopScoreScene(menu);
        parallax = new StarsParallax();
        
        // Ball.draw and Ball.reset read App.game, so no ball can be drawn or reset before this
        // assignment.
        game = new Game();
        
        // Four raw resources, loaded in this order: theme, thunder, exp_1, exp_2.
        SoundManager.getInstance().initSounds(this, new int[]{R.raw.theme,R.raw.thunder, R.raw.exp_1, R.raw.exp_2});
        
        SplashScene splash = new SplashScene();
        splash.setBackgroundColor(Color.BLACK);
        splash.setBackground(R.drawable.menu_bg, -1f, 1, 1);
        splash.setHeader(R.drawable.head_main, 0.9f, 1, 1);
        splash.setTimer(1000, menu);
        Kernel.instance.setScene(splash);
    }
    
    
    /**
     * Alternative setup on the OpenGL kernel: it passes a TexturesBigBangBoom instance, uses frame
     * rate 30 and calls parallax.load() explicitly. It builds a splash scene but never hands it to
     * the kernel.
     */
    public void onCreateOld(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        app = this;
        KernelGL.createInstance(this, new TexturesBigBangBoom(), true);
        KernelGL.instance.setFrameRate(30);
        KernelGL.instance.topscores.setDefaultRecord("Challenge ", 0, 3500, 0);
        
        parallax = new StarsParallax();
        parallax.load();
        
        menu = new Menu();
        levelmenu = new LevelMenu();
        SplashScene splash = new SplashScene();
        splash.setBackgroundColor(Color.YELLOW);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The null check covers keys that arrive before the kernel exists. A key the kernel
		// consumes returns true; any other falls through to default Activity handling.
		if(Kernel.instance!=null && Kernel.instance.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Re-requested on every configuration change so the screen stays portrait.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    }
}
