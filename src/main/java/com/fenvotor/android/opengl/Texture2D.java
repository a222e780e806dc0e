package com.fenvotor.android.opengl;

/**
 * One GL texture. The OpenGL engine is not started by App, so nothing loads one yet.
 */
public class Texture2D {
}
