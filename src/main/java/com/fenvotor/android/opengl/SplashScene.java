package com.fenvotor.android.opengl;

/**
 * Base of the OpenGL menus; it draws nothing of its own.
 */
public class SplashScene extends Scene {
}
