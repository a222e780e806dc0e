/*
 * Receives a call after an OpenGLView applies its surface size.
 */
package com.fenvotor.android.opengl;

public interface OpenGLViewDelegate {
    public void glViewDidFinishLoading();
}
