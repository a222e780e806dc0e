/*
 * Runs KernelGL and its MenuScene under Robolectric: one test starts the kernel on an activity
 * with a do-nothing GL10 and checks where an added view lands, the other moves one touch across
 * two buttons.
 */
package com.fenvotor.android.opengl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older OpenGL engine, which no job of the app starts. */
@RunWith(RobolectricTestRunner.class)
public class OpenGLTest {

	@Test
	public void theKernelsHandlerTakesTheGlContextAndExternalViews() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		KernelGL.createInstance(a, new TextureManager());
		KernelGL k = KernelGL.instance;
		// A dynamic proxy returning null from every GL10 method is the GL object given to
		// onSurfaceCreated.
		k.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, args) -> null), null);
		TextView text = new TextView(a);
		k.addExternalView(text);
		// Runs whatever the main looper has queued before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(k.load_image);
		assertSame(k.layout, text.getParent());
	}

	@Test
	public void movingFromOneButtonOntoAnotherLetsGoOfTheFirst() {
		MenuScene m = new MenuScene();
		m.addButton(null, 0);
		m.addButton(null, 1);
		ImageButton first = m.buttons.get(0), second = m.buttons.get(1);
		first.setBounds(0, 0, 100, 100);
		second.setBounds(100, 0, 100, 100);
		// The touch begins inside first's bounds, then moves to x 150, inside second's.
		m.touchesBeganAtPoint(50, 50);
		assertTrue(first.active);
		m.touchesMovedAtPoint(150, 50);
		assertFalse(first.active);
		assertTrue(second.active);
	}
}
