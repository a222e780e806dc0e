package com.fenvotor.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textures read from one pack file under assets. The OpenGL engine is not started by App, so no
 * pack file ships and nothing is drawn.
 */
public class TexturePack {
	String file;

	public TexturePack(String file) {
		this.file = file;
	}

	public void drawInRect(GL10 gl, int index, float left, float top, float right, float bottom) {
	}
}
