/*
 * OpenGL view subclass that keeps a Game reference and a public texture array. Its texture-loading
 * and frame-drawing overrides have empty bodies, so it renders nothing itself and loads no
 * textures.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;

import com.fenvotor.android.opengl.OpenGLView;
import com.fenvotor.android.opengl.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GameGLView extends OpenGLView {
	public static final byte TX_PLANETS = 0;
	public static final byte TX_NEXTLEVEL = 83;
	public static final byte TX_GAMEOVER_BG = 81;
	public static final byte TX_BUTTON_PLAY = 84;
	public static final byte TX_BUTTON_RANK = 85;
	public static final byte TX_BUTTON_HELP = 86;
	public static final byte TX_BUTTON_CONFIG = 87;
	public static final byte TX_BUTTON_LEVEL = 88;
	public static final byte TX_BUTTON_BACK = 95;
	public static final byte TX_BUTTON_PAUSE = 96;
	
	public static final byte TX_SPACE = 64;
	public static final byte TX_STARS = 65;
	public static final byte TX_GAMEOVER = 82;
	public static final byte TX_SMOKE = 54;
	
	public static final byte TX_EXPLOSION = 66;
	
	Game game;
	
	/**
	 * Public and never assigned in this class, so it stays null unless set from outside.
	 */
	public Texture2D[] textures;
	
	public GameGLView(Context context,Game game) {
		super(context);
		this.game = game;
	}
	@Override
	public void loadTextures(GL10 gl){
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {

	}
	
}
