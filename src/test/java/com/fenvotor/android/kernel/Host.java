package com.fenvotor.android.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.fenvotor.android.bigbangboom.App;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import scoresserver.ScoresServer;

/**
 * The device's part, on the test side: starts the scores server's stand-in, starts App as the
 * launcher does, gives Kernel a surface (a Canvas over a Bitmap of the view's size) and the
 * SurfaceHolder callbacks, keeps the main looper turning while Kernel's own thread runs, and passes
 * on a user's touches and keys.
 */
public class Host implements SurfaceHolder {
	public final App app;
	public final Kernel kernel;
	public final ScoresServer server;
	Bitmap surface, posted;

	public Host() throws Exception {
		server = ScoresServer.start();
		app = Robolectric.buildActivity(App.class).setup().get();
		kernel = Kernel.instance;
		kernel.holder = this;
		kernel.surfaceCreated(this);
		kernel.surfaceChanged(this, PixelFormat.RGBA_8888, kernel.getWidth(), kernel.getHeight());
	}

	/** Lets the app run for ms milliseconds of real time, the main looper's clock keeping pace. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	public void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			run(10);
		}
	}

	/** Waits until s is the current scene and its views are in place. */
	public void waitScene(Scene s) {
		waitFor(() -> kernel.scene == s && kernel.scene_ok, 5000);
		run(50);
	}

	public Scene scene() {
		return kernel.scene;
	}

	public int buttons() {
		return ((MenuScene) kernel.scene).buttons.size();
	}

	/** A tap on the middle of MenuScene's button i. */
	public void tapButton(int i) throws Exception {
		pressButton(i);
		run(100);
	}

	/** Touches down and up on the middle of MenuScene's button i; the main looper does not run. */
	public void pressButton(int i) throws Exception {
		Object b = ((MenuScene) kernel.scene).buttons.get(i);
		float x = (get(b, "left") + get(b, "right")) / 2, y = (get(b, "top") + get(b, "bottom")) / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	static float get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(o);
	}

	/** The "<<" button of the current scene's navigation bar. */
	public View navButton() {
		return ((InformationScene) kernel.scene).navigationBar.button_back;
	}

	/** A tap on the middle of v. */
	public void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Dialog d = dialog();
		int[] o = d == null ? new int[2] : dialogOffset(d);
		tap(at[0] + o[0] + v.getWidth() / 2, at[1] + o[1] + v.getHeight() / 2);
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(100);
	}

	/** Presses at (x1,y1), moves to (x2,y2) in steps over about half a second, then lifts. */
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(50);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			run(50);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(100);
	}

	/** A touch goes to the dialog that is showing, otherwise to the activity's window. */
	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		Dialog d = dialog();
		int[] o = d == null ? new int[2] : dialogOffset(d);
		MotionEvent e = MotionEvent.obtain(t, t, action, x - o[0], y - o[1], 0);
		if (d != null)
			d.getWindow().getDecorView().dispatchTouchEvent(e);
		else
			app.dispatchTouchEvent(e);
		e.recycle();
	}

	public void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(100);
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	int[] dialogOffset(Dialog d) {
		View root = app.getWindow().getDecorView(), dv = d.getWindow().getDecorView();
		return new int[] { (root.getWidth() - dv.getWidth()) / 2, (root.getHeight() - dv.getHeight()) / 2 };
	}

	/** What a person sees: the last frame, the views over it and a dialog that is showing. */
	public Bitmap screen() {
		View root = app.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shot);
		c.drawColor(Color.BLACK);
		int[] at = new int[2];
		synchronized (this) {
			if (posted != null) {
				kernel.getLocationInWindow(at);
				c.drawBitmap(posted, at[0], at[1], null);
			}
		}
		for (int i = 0; i < kernel.layout.getChildCount(); i++) {
			View v = kernel.layout.getChildAt(i);
			if (v == kernel)
				continue;
			v.getLocationInWindow(at);
			c.save();
			c.translate(at[0], at[1]);
			c.clipRect(0, 0, v.getWidth(), v.getHeight());
			v.draw(c);
			c.restore();
		}
		Dialog d = dialog();
		if (d != null) {
			c.drawColor(0x99000000);
			int[] o = dialogOffset(d);
			c.translate(o[0], o[1]);
			d.getWindow().getDecorView().draw(c);
		}
		return shot;
	}

	public void save(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends Kernel's thread as a device does when the surface goes. */
	public void close() {
		kernel.surfaceDestroyed(this);
		server.stop();
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		int w = kernel.getWidth(), h = kernel.getHeight();
		if (w <= 0 || h <= 0)
			return null;
		if (surface == null || surface.getWidth() != w || surface.getHeight() != h)
			surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		return new Canvas(surface);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		Bitmap copy = surface.copy(Bitmap.Config.ARGB_8888, false);
		synchronized (this) {
			posted = copy;
		}
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, kernel.getWidth(), kernel.getHeight());
	}
}
