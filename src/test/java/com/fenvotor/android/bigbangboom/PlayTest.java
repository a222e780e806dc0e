/*
 * Plays levels through a launched App and checks the game's rules from outside: balls born at the
 * edges, touches, drags that draw routes, explosions and scores, pausing, game over, and the
 * record and online-ranking dialogs that follow. play opens a level through the menus. place and
 * keep change the game's state directly, and the tests call them inside synchronized (host), the
 * lock the comments call the frame lock. gameOver brings about a loss with a chosen score and
 * waits out the pause after it.
 */
package com.fenvotor.android.bigbangboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.SoundManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends FromMainMenu {
	Game game;

	void play(int level) throws Exception {
		host.tapButton(0);
		host.waitScene(App.levelmenu);
		// Level buttons count from 0, so level n is button n - 1.
		host.tapButton(level - 1);
		host.waitScene(App.game);
		game = App.game;
	}

	/** Call while holding the frame lock: ball i becomes an adult of the colour at (x,y). */
	Ball place(int i, int color, float x, float y, float vx, float vy) {
		Ball b = game.balls[i];
		// reset returns the ball to a fresh state before it is made an adult by hand. The bitmap
		// index is color * 6, for example 12 for colour 2.
		b.reset(game.r, game.w_area, game.h_area, game.ball_size, 0);
		b.color = color;
		b.setBitmap(game.bm_balls[color * 6]);
		b.setPosition(x, y);
		b.vx = vx;
		b.vy = vy;
		b.state = Ball.ST_ADULT;
		b.newCombo();
		return b;
	}

	/** Call while holding the frame lock: only the first n balls play, and no new ones come. */
	void keep(int n) {
		game.active_balls = (byte) n;
		// frames_betweenballs counts up toward a birth, as the test that sets it to 119 shows.
		// Short.MIN_VALUE puts the next birth more than 32000 frames away.
		game.frames_betweenballs = Short.MIN_VALUE;
	}

	@Test
	public void aBallIsPickedUpWhereAnotherWasRemoved() throws Exception {
		play(1);
		Ball a;
		synchronized (host) {
			keep(1);
			a = place(0, 0, 200, 300, 0, 0);
			// A dead ball at the same point must not take the touch, so live ball 0 is still
			// picked up.
			place(1, 1, 200, 300, 0, 0).state = Ball.ST_DEAD;
		}
		host.touch(MotionEvent.ACTION_DOWN, 200, 300);
		assertEquals(Ball.ST_TOUCHED, a.state);
		host.touch(MotionEvent.ACTION_UP, 200, 300);
	}

	@Test
	public void levelButtonStartsTheGameAtThatLevel() throws Exception {
		play(3);
		assertTrue(game.score_text, game.score_text.endsWith("Level: 3"));
	}

	@Test
	public void ballsAreBornAtTheEdgesGrowAndTwoMoreComeEvery121Frames() throws Exception {
		play(1);
		synchronized (host) {
			assertEquals(2, game.active_balls);
			for (int i = 0; i < 2; i++) {
				Ball b = game.balls[i];
				assertEquals(Ball.ST_EMBRION, b.state);
				// An embryo starts outside the play area on at least one side.
				assertTrue(b.x < 0 || b.y < 0 || b.x > game.w_area || b.y > game.h_area);
			}
		}
		host.waitFor(() -> game.balls[0].state == Ball.ST_ADULT && game.balls[1].state == Ball.ST_ADULT, 4000);
		float x = game.balls[0].x, y = game.balls[0].y;
		// 300 ms later, ball 0 has moved.
		host.run(300);
		assertTrue(x != game.balls[0].x || y != game.balls[0].y);

		synchronized (host) {
			// With the counter at 119, two more balls come within a second. The counter then
			// starts again and is below 20 when checked.
			game.frames_betweenballs = 119;
		}
		host.waitFor(() -> game.active_balls == 4, 1000);
		assertEquals(Ball.ST_EMBRION, game.balls[3].state);
		assertTrue(game.frames_betweenballs < 20);
	}

	@Test
	public void aDraggedBallFollowsItsRoute() throws Exception {
		play(1);
		Ball a;
		synchronized (host) {
			keep(1);
			a = place(0, 0, 120, 300, 0, 0);
		}
		host.drag(120, 300, 320, 300);
		assertEquals(Ball.ST_ADULT, a.state);
		// After the drag, ball a is still an adult and holds a route of more than five points. It
		// follows the route past x 300 and stays within 5 of y 300.
		assertTrue(a.route.pointsSize() > 5);
		host.waitFor(() -> a.x > 300, 6000);
		assertEquals(300, a.y, 5);
	}

	@Test
	public void sameColouredBallsThatMeetExplodeScoreAndRaiseTheLevelAt20() throws Exception {
		play(1);
		Ball a, b;
		synchronized (host) {
			keep(2);
			// Two balls of colour 1, 100 apart, move toward each other at speed 1. Their meeting
			// scores 2 and the game goes on.
			a = place(0, 1, 150, 300, 1, 0);
			b = place(1, 1, 250, 300, -1, 0);
		}
		host.waitFor(() -> a.state >= Ball.ST_EXPLOSION && b.state >= Ball.ST_EXPLOSION, 4000);
		assertEquals(Game.ST_ACTION, game.state);
		assertEquals("Score: 2   Level: 1", game.score_text);
		synchronized (host) {
			// The score of 2 plus 18 is 20, which is still level 1. One more point, 21, gives
			// level 2.
			for (int i = 0; i < 18; i++)
				game.addScore(1);
			assertTrue(game.score_text.endsWith("Level: 1"));
			game.addScore(1);
			assertTrue(game.score_text.endsWith("Level: 2"));
		}
	}

	/** A ball of a route is hit; the stopped ball left on the route explodes and scores once. */
	@Test
	public void aStoppedBallLeftAloneOnItsRouteScoresOnce() throws Exception {
		play(1);
		synchronized (host) {
			keep(3);
			Ball a = place(0, 1, 100, 300, 0, 0), b = place(1, 1, 300, 300, 0, 0);
			place(2, 1, 310, 300, 0, 0);
			// The route runs from a at x 100 to b at x 300, and matchRoute ends it on b. Ball 2,
			// of the same colour, sits 10 from b, and a is stopped before the single collision
			// check.
			Route r = game.createRoute(a);
			r.addPointsTo(100, 300);
			r.addPointsTo(300, 300);
			game.matchRoute(r, b);
			a.stop();
			game.checkCollisions();
			assertEquals(Ball.ST_EXPLOSION, a.state);
			assertEquals(4, game.score);
		}
	}

	@Test
	public void aRouteJoinsTwoBallsThatMeetAndExplodeWithSound() throws Exception {
		// With FX on, the explosion plays the thunder sound, read below from SoundManager's
		// private static pool.
		GameOptionsScene.FX = true;
		play(1);
		Ball a, b;
		synchronized (host) {
			keep(2);
			a = place(0, 2, 100, 300, 0, 0);
			b = place(1, 2, 340, 300, 0, 0);
		}
		host.drag(100, 300, 340, 300);
		// The drag from a to b puts both balls in one combo before either moves.
		assertEquals(a.combo, b.combo);
		host.waitFor(() -> a.state >= Ball.ST_EXPLOSION && b.state >= Ball.ST_EXPLOSION, 8000);
		// This meeting along a route scores 6, where the free meeting in the test above scored 2.
		assertEquals("Score: 6   Level: 1", game.score_text);
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.thunder));
	}

	@Test
	public void pauseButtonAndBackKeyAskNoResumesYesEnds() throws Exception {
		play(1);
		// Taps the middle of the pause button's rectangle.
		host.tap(game.x_pause + game.w_pause / 2, game.y_pause + game.h_pause / 2);
		AlertDialog d = (AlertDialog) host.dialog();
		assertEquals(Game.ST_PAUSE, game.state);
		float x = game.balls[0].x;
		host.run(300);
		// While paused, the balls do not move.
		assertEquals(x, game.balls[0].x, 0);
		// No resumes the game. Back then asks the same question, and Yes ends the game and returns
		// to the main menu.
		host.tap(d.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Game.ST_ACTION, game.state);

		host.back();
		d = (AlertDialog) host.dialog();
		assertEquals(Game.ST_PAUSE, game.state);
		host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		host.waitScene(App.menu);
	}

	/** Two balls of different colours meet with score on the board; waits out the 2.5 s. */
	void gameOver(int score) throws Exception {
		// Balls of colours 0 and 1, 20 apart, end the game. A tap right after changes nothing.
		// After 2.6 s a tap goes on, to the name dialog when the score is a record or to the top
		// scores otherwise.
		play(1);
		synchronized (host) {
			keep(2);
			place(0, 0, 200, 300, 0, 0);
			place(1, 1, 220, 300, 0, 0);
			// The score is set before the balls meet, so the record check at game over sees it.
			game.score = score;
		}
		host.waitFor(() -> game.state == Game.ST_GAMEOVER, 2000);
		host.tap(100, 100);
		assertNull(host.dialog());
		assertEquals(game, host.scene());
		host.run(2600);
		host.tap(100, 100);
	}

	@Test
	public void aFingerThatMovesOnAfterItsHeldBallIsHitDoesNothing() throws Exception {
		play(1);
		Ball a;
		synchronized (host) {
			keep(2);
			a = place(0, 0, 100, 300, 0, 0);
			// Ball 1 moves onto the held ball a while the finger is still down. The later moves
			// and the lift must not restart the game, and a stays stopped.
			place(1, 1, 200, 300, -1, 0);
		}
		host.touch(MotionEvent.ACTION_DOWN, 100, 300);
		host.touch(MotionEvent.ACTION_MOVE, 100, 250);
		host.touch(MotionEvent.ACTION_MOVE, 100, 240);
		host.waitFor(() -> game.state == Game.ST_GAMEOVER, 4000);
		host.touch(MotionEvent.ACTION_MOVE, 100, 200);
		host.touch(MotionEvent.ACTION_UP, 100, 200);
		assertEquals(Game.ST_GAMEOVER, game.state);
		assertEquals(Ball.ST_STOP, a.state);
		host.run(2600);
		host.tap(100, 100);
		host.waitScene(App.topscores);
	}

	@Test
	public void gameOverWithoutARecordGoesStraightToTopScores() throws Exception {
		// A score of 0 is no record, so no name dialog comes.
		gameOver(0);
		assertNull(host.dialog());
		host.waitScene(App.topscores);
	}

	@Test
	public void aNewRecordIsNamedSavedAndHighlighted() throws Exception {
		// A score of 700 is placed in row 5. It shows in yellow 0xFFFFFF00 and is still there
		// after the file is read again.
		gameOver(700);
		AlertDialog d = (AlertDialog) host.dialog();
		game.userName.setText("Ann");
		host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		host.waitScene(App.topscores);
		TextView name = (TextView) ((TableRow) App.topscores.tl.getChildAt(5)).getChildAt(1);
		assertEquals("Ann", name.getText().toString());
		assertEquals(0xFFFFFF00, name.getCurrentTextColor());
		Kernel.instance.topscores.loadLocalRecords();
		assertEquals("Ann", Kernel.instance.topscores.getRecords(0).get(5).name);
	}

	@Test
	public void anEmptyNameSavesNothingAndCancelGoesToTopScores() throws Exception {
		gameOver(700);
		AlertDialog d = (AlertDialog) host.dialog();
		// With an empty name, confirming leaves the game showing. The next tap opens the dialog
		// again, and Cancel goes to the top scores without saving, so Challenge6 keeps row 5.
		game.userName.setText("");
		host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		host.run(300);
		assertEquals(game, host.scene());

		host.tap(100, 100);
		d = (AlertDialog) host.dialog();
		host.tap(d.getButton(DialogInterface.BUTTON_NEGATIVE));
		host.waitScene(App.topscores);
		assertNotEquals("Ann", Kernel.instance.topscores.getRecords(0).get(5).name);
		assertEquals("Challenge6", Kernel.instance.topscores.getRecords(0).get(5).name);
	}

	@Test
	public void aLoggedInPlayersScoreTravelsOverHttps() throws Exception {
		host.server.signup("Ann", "pw");
		Kernel.instance.topscores.online_user = "Ann";
		Kernel.instance.topscores.online_pass = "pw";
		// With plain HTTP closed, the score can reach the server only over HTTPS. Ann is the only
		// player, so she gets the best-player message.
		closePlainHttp();
		gameOver(0);
		host.waitFor(() -> host.dialog() != null, 5000);
		assertEquals("You are the best player on the World!!!", shadowOf((AlertDialog) host.dialog()).getMessage().toString());
	}

	@Test
	public void aLoggedInPlayersScoreReachesTheServerAndItsRankingRefreshesTheOnlineTable() throws Exception {
		// The name "Ann Lee" holds a space that has to survive the request. With Zoë at 900 and
		// Ann at 0, Ann ranks second.
		host.server.signup("Ann Lee", "pw");
		host.server.signup("Zoë", "pw");
		host.server.setScore("Zoë", "pw", 900);
		Kernel.instance.topscores.online_user = "Ann Lee";
		Kernel.instance.topscores.online_pass = "pw";
		gameOver(0);
		host.waitScene(App.topscores);
		host.waitFor(() -> host.dialog() != null, 5000);
		AlertDialog d = (AlertDialog) host.dialog();
		assertEquals("You currently own the silver medal!", shadowOf(d).getMessage().toString());
		// While the alert is up, the table still shows the ten local rows. After OK it shows the
		// server's two rows, with Ann Lee in the second.
		assertEquals(10, App.topscores.tl.getChildCount());
		host.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(2, App.topscores.tl.getChildCount());
		TextView name = (TextView) ((TableRow) App.topscores.tl.getChildAt(1)).getChildAt(1);
		assertEquals("Ann Lee", name.getText().toString());
	}
}
