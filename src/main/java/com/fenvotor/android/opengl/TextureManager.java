package com.fenvotor.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the texture packs of a game; subclasses fill packs in initTextures.
 */
public class TextureManager {
	protected TexturePack[] packs;

	public void initTextures(GL10 gl) {
	}

	public void loadTexturePack(GL10 gl, int pack) {
	}

	public void cleanTextures(GL10 gl) {
	}
}
