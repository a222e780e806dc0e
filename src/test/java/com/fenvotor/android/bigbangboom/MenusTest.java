/*
 * Drives the main menu's screens from a launched App, with sound and music off as FromMainMenu
 * leaves them. It checks the level menu, the three information screens with both ways back, a
 * layout pass during a scene switch, the top-score tabs, the help image, the name form, and the
 * options check boxes against a SoundPool shadow. It also checks the house banner's view intent.
 */
package com.fenvotor.android.bigbangboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.kernel.InformationScene;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

public class MenusTest extends FromMainMenu {
	@Test
	public void mainMenuButtonsOpenTheirScreensAndBothWaysBackReturn() throws Exception {
		host.tapButton(0);
		host.waitScene(App.levelmenu);
		// The level menu has eight buttons, and its last, index 7, leads back to the main menu.
		assertEquals(8, host.buttons());
		host.tapButton(7);
		host.waitScene(App.menu);

		// Main menu buttons 1 to 3 open these classes in order. Each screen is left once by the
		// navigation bar's back button and once by the Back key.
		Class<?>[] screens = { TopScoreScene.class, HelpScene.class, GameOptionsScene.class };
		for (int i = 1; i <= 3; i++) {
			assertEquals(screens[i - 1], open(i).getClass());
			host.tap(host.navButton());
			host.waitScene(App.menu);
			open(i);
			host.back();
			host.waitScene(App.menu);
		}
		// Back on the main menu finishes the activity, which stays open until then.
		assertFalse(host.app.isFinishing());
		host.back();
		assertTrue(host.app.isFinishing());
	}

	/** A layout pass may come, as on a device, after the scene switch and before the new views. */
	@Test
	public void aLayoutPassBeforeTheNewScreensViewsExistDoesNotCrash() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// pressButton does not turn the main looper, so when onLayout is called by hand below,
			// the new scene's views may not exist yet. The loop waits only for the scene to
			// change, for up to 3 s.
			host.pressButton(i);
			long end = System.currentTimeMillis() + 3000;
			while (host.scene() == App.menu && System.currentTimeMillis() < end)
				Thread.sleep(5);
			InformationScene s = (InformationScene) host.scene();
			host.kernel.layout.onLayout(true, 0, 0, 480, 800);
			host.waitScene(s);
			// A scroll view with a height shows that a later layout still sized the new screen.
			assertTrue(s.scrollView.getHeight() > 0);
			host.back();
			host.waitScene(App.menu);
		}
	}

	/**
	 * Column 1 of a row holds the name and column 2 the score.
	 */
	String cell(TopScoreScene s, int row, int col) {
		return ((TextView) ((TableRow) s.tl.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	@Test
	public void topScoresShowTheDefaultLocalEntriesAndSwitchTabs() throws Exception {
		TopScoreScene s = (TopScoreScene) open(1);
		// The local tab opens with ten default rows, from Challenge1 at 1500 down to Challenge10.
		assertEquals(10, s.tl.getChildCount());
		assertEquals("Challenge1", cell(s, 0, 1));
		assertEquals("1500", cell(s, 0, 2));
		assertEquals("Challenge10", cell(s, 9, 1));

		host.tap(s.button_online);
		// The online tab is empty because no scores were put on the server in this test.
		assertEquals(0, s.tl.getChildCount());
		host.tap(s.button_local);
		assertEquals(10, s.tl.getChildCount());
	}

	@Test
	public void helpShowsItsImageUnderTheNavigationBar() throws Exception {
		HelpScene s = (HelpScene) open(2);
		int[] at = new int[2];
		s.view.getLocationInWindow(at);
		assertNotNull(s.view.getBackground());
		// The view's top equals the bar height, so it sits right under the navigation bar. After
		// Back it no longer has a parent.
		assertEquals(s.navigationBar.bar_h, at[1]);
		assertTrue(s.view.getHeight() > 0);
		host.back();
		host.waitScene(App.menu);
		assertNull(s.view.getParent());
	}

	@Test
	public void theNameFormAndTheCongratulationsScreenShowWhatTheyHold() throws Exception {
		TopScoreInput form = new TopScoreInput();
		host.kernel.setScene(form);
		host.waitScene(form);
		assertEquals(form.txt_intro.getLeft(), form.b_save.getLeft());
		assertTrue(form.b_save.getTop() > form.ted_name.getTop());
		assertEquals(form.txt_intro.getWidth(), form.b_submit.getWidth());

		UserScoreScene s = new UserScoreScene();
		host.kernel.setScene(s);
		host.waitScene(s);
		assertEquals(host.kernel.layout, s.navigationBar.getParent());
		// The congratulations screen leaves the first parallax layer showing at this point.
		assertEquals(App.parallax.layer_0.getPixel(5, 600), host.screen().getPixel(5, 600));
	}

	/** Play hands out stream ids apart from the sound ids, as a device does, and stop records. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * pool keeps the shadow that played last so the test can read its playbacks. stream starts
		 * at 100 and each play returns the next number, 101, 102 and so on, so stream ids never
		 * match sound ids.
		 */
		static StreamSoundPool pool;
		static int stream = 100;
		static List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			pool = this;
			super._play(soundID, left, right, priority, loop, rate, playerIId);
			return ++stream;
		}

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StreamSoundPool.class)
	public void optionsCheckBoxesSetSoundFxAndLoopOrStopTheTheme() throws Exception {
		GameOptionsScene s = (GameOptionsScene) open(3);
		host.tap(s.cb_fx);
		assertTrue(GameOptionsScene.FX);
		host.tap(s.cb_fx);
		assertFalse(GameOptionsScene.FX);

		host.tap(s.cb_music);
		assertTrue(GameOptionsScene.MUSIC);
		// A loop of -1 makes SoundPool repeat the theme without end.
		assertEquals(-1, StreamSoundPool.pool.getResourcePlaybacks(R.raw.theme).get(0).loop);
		host.tap(s.cb_music);
		assertFalse(GameOptionsScene.MUSIC);
		// Unticking music stops exactly one stream: the newest id that play returned for the
		// theme, not its sound id.
		assertEquals(List.of(StreamSoundPool.stream), StreamSoundPool.stopped);
	}

	@Test
	public void houseBannerOpensTheGamesPage() {
		host.tap(host.kernel.fenvotor_ad);
		Intent i = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.games-studio.example/android/games.php", i.getDataString());
	}
}
