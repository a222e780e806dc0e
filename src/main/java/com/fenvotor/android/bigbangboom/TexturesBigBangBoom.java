/*
 * Registers the game's four texture packs, each read from its own asset file, and loads only the
 * parallax pack when textures are first set up on the GL context.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;

import com.fenvotor.android.opengl.Texture2D;
import com.fenvotor.android.opengl.TextureManager;
import com.fenvotor.android.opengl.TexturePack;

import javax.microedition.khronos.opengles.GL10;

public class TexturesBigBangBoom extends TextureManager {

	public static final byte TX_SPACE = 0;
	public static final byte TX_STARS = 1;

	public static final byte PACK_MENU = 0, PACK_GAME = 1, PACK_EXPLOSIONS = 2, 
		PACK_PARALLAX = 3;

	public static final byte TX_BG_MENU = 0, TX_HEAD_MAIN = 1, TX_HEAD_LEVEL = 2, TX_BUTTON_PLAY = 3, 
			TX_BUTTON_RANK = 4, TX_BUTTON_HELP = 5, TX_BUTTON_CONFIG = 6, TX_BUTTON_LEVEL = 7, TX_GAMEOVER_BG=11,
			TX_BUTTON_BACK = 14, TX_GAMEOVER=15,

			TX_NEXTLEVEL = 64, TX_BUTTON_PAUSE = 65,

			TX_SMOKE = 54, TX_SMOKE_DEFAULT = 63,

			TX_PLANETS = 0,
			TX_EXPLOSION = 0;
	
	@Override
	public void initTextures(GL10 gl) {

		// The packs array is filled before the superclass setup runs. The PACK_ constants index
		// this four-slot array, so they must stay within 0 to 3.
		packs = new TexturePack[4];
		packs[PACK_MENU] = new TexturePack("textures/menus.tex");
		packs[PACK_GAME] = new TexturePack("textures/game.tex");
		packs[PACK_EXPLOSIONS] = new TexturePack("textures/game2.tex");
		packs[PACK_PARALLAX] = new TexturePack("textures/parallax.tex");
		
		super.initTextures(gl);
		// Only the parallax pack is loaded here. The menu, game and explosion packs are created
		// but not loaded by this method.
		loadTexturePack(gl, PACK_PARALLAX);		

	}

	public void loadTextures(GL10 gl, Context context) {
	}

	public void clearTexture(GL10 gl, Texture2D text) {
	}

}
