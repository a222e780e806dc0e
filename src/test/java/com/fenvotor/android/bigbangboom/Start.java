package com.fenvotor.android.bigbangboom;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.kernel.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches App, plays the steps of -Dsteps as a user's input,
 * lets the app run -Dseconds more and writes what the screen shows to target/screen.png.
 * Steps, separated by ';': "tap X,Y", "drag X1,Y1 X2,Y2", "back", "wait SECONDS", "type TEXT" (into
 * the field that has the focus).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		try {
			for (String step : System.getProperty("steps", "").split(";")) {
				String[] w = step.trim().split("[ ,]+");
				System.out.println("STEP: " + step.trim());
				switch (w[0]) {
				case "tap": host.tap(f(w[1]), f(w[2])); break;
				case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "back": host.back(); break;
				case "wait": host.run((long) (f(w[1]) * 1000)); break;
				case "type": type(host, step.trim().substring(5)); break;
				}
			}
			host.run((long) (f(System.getProperty("seconds", "2")) * 1000));
			host.save(new File("target/screen.png"));
			System.out.println("SCENE: " + host.scene().getClass().getSimpleName() + ", screen in target/screen.png");
		} finally {
			host.close();
		}
	}

	static void type(Host host, String text) {
		Dialog d = host.dialog();
		View focus = d != null ? d.getCurrentFocus() : host.app.getCurrentFocus();
		((TextView) focus).setText(text);
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}
}
