/*
 * Checks game rules below the screens. These are route points shared from one global pool and
 * handed back, the room a route from a ball keeps, and the outcomes of checkCollisions. They also
 * cover the local top-score list and its file, reading strings from streams that end without a
 * zero, and resizing a bitmap to its own size. Only collisionOutcomes starts App through Host, to
 * get a Game whose sizes and balls are set up.
 */
package com.fenvotor.android.bigbangboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvotor.android.kernel.Host;
import com.fenvotor.android.kernel.Util;
import com.fenvotor.android.topscores.Record;
import com.fenvotor.android.topscores.TopScores;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void routesSharePoolPointsUntilTheLastHolderLetsGo() {
		// initRoutes resets the pool. Points are handed out from index 511 down, so after three
		// points first_global_point, the lowest index in use, is 509.
		Route.initRoutes();
		Route a = new Route(), b = new Route();
		a.addPoint(1, 1);
		a.addPoint(2, 2);
		a.addPoint(3, 3);
		assertSame(Route.global_points[511], a.points[0]);
		assertEquals(509, Route.first_global_point);

		// b takes a's points in reverse order, as the same objects, so a's first point now has two
		// holders.
		b.addPointsOfRoute(a, true);
		assertSame(a.points[2], b.points[0]);
		assertEquals(2, a.points[0].holders);
		a.clear();
		assertEquals(1, b.points[0].holders);
		// b's first point is global index 509. Removing it takes its holders to 0 and moves
		// first_global_point up to 510.
		b.removeFirstPoint();
		assertEquals(0, Route.global_points[509].holders);
		assertEquals(510, Route.first_global_point);
		b.clear();
		// Once every point is released, index 511 comes first again. 511 more follow, and then the
		// pool of 512 is used up and gives null.
		assertSame(Route.global_points[511], Route.getNewPoint());

		for (int i = 0; i < 511; i++)
			assertNotNull(Route.getNewPoint());
		assertNull(Route.getNewPoint());
	}

	@Test
	public void aRouteDrawnFromABallHasRoomForEveryPointBackToIt() {
		Route.initRoutes();
		Ball ball = new Ball();
		ball.w2 = 10;
		Route r = new Route();
		r.reset(ball);
		// Adding points from x 23 toward a ball whose w2 is 10 gives two points, the first at x
		// 11.
		r.addPointsFrom(23, 0, ball);
		assertEquals(2, r.pointsSize());
		assertEquals(11, r.points[r.first_point].x, 0.01);
	}

	@Test
	public void collisionOutcomes() throws Exception {
		Host host = new Host();
		try {
			host.waitScene(App.menu);
			host.tapButton(0);
			host.waitScene(App.levelmenu);
			host.tapButton(0);
			host.waitScene(App.game);
			Game g = App.game;
			synchronized (host) {
				g.active_balls = 3;
				Ball[] b = g.balls;
				for (int i = 0; i < 3; i++) {
					b[i].reset(g.r, g.w_area, g.h_area, g.ball_size, 0);
					b[i].setPosition(200, 300);
					b[i].color = 1;
					b[i].state = Ball.ST_ADULT;
					b[i].combo = 7;
				}
				b[0].state = Ball.ST_EMBRION;

				// b[1] and b[2] of one combo meet while b[0], an embryo, is alive in it: they stop.
				g.checkCollisions();
				assertEquals(Ball.ST_STOP, b[1].state);
				assertEquals(Ball.ST_STOP, b[2].state);
				assertEquals(Ball.ST_EMBRION, b[0].state);
				assertEquals(0, g.score);

				// Free balls of one combo on different routes score double.
				b[1].state = b[2].state = Ball.ST_ADULT;
				// Moving ball 0 to combo 8 takes the embryo out of the pair's combo.
				b[0].combo = 8;
				b[2].route = new Route();
				g.checkCollisions();
				assertEquals(Ball.ST_EXPLOSION, b[1].state);
				assertEquals(Ball.ST_EXPLOSION, b[2].state);
				assertEquals(4, g.score);

				// Two colours end the game.
				b[1].state = b[2].state = Ball.ST_ADULT;
				b[1].color = 2;
				g.checkCollisions();
				assertEquals(Game.ST_GAMEOVER, g.state);
				assertEquals(2, g.go_ball_1);
				assertEquals(1, g.go_ball_2);
			}
		} finally {
			host.close();
		}
	}

	@Test
	public void aRecordBeatsAnEntryTakesItsPlaceAndIsKeptInTheFile() {
		TopScores ts = new TopScores(RuntimeEnvironment.getApplication());
		// With these defaults, the last of the ten rows holds 6. A score of 6 only ties and is no
		// record, while 7 is.
		ts.setDefaultRecord("Challenge", 0, 1500, 5);
		Vector<Record> local = ts.getRecords(TopScores.LOCAL);
		assertEquals(6, local.get(9).score);
		assertFalse(ts.isRecord(6));
		assertTrue(ts.isRecord(7));
		assertFalse(ts.saveRecord("Low", 6));

		// The name is cut to its first 20 characters. A score of 1000 goes in at row 4, and the
		// list stays at ten rows, with Challenge9 now last.
		assertTrue(ts.saveRecord("Zoë, a name of more than twenty", 1000));
		assertEquals("Zoë, a name of more ", local.get(4).name);
		assertEquals(10, local.size());
		assertEquals("Challenge9", local.get(9).name);

		// Emptying the list and reading the file again brings back the saved row, and so does a
		// new TopScores.
		local.removeAllElements();
		ts.loadLocalRecords();
		assertEquals(10, local.size());
		assertEquals("Zoë, a name of more ", local.get(4).name);
		assertEquals(1000, local.get(4).score);

		TopScores next = new TopScores(RuntimeEnvironment.getApplication());
		next.setDefaultRecord("Challenge", 0, 1500, 5);
		assertEquals("Zoë, a name of more ", next.getRecords(TopScores.LOCAL).get(4).name);
	}

	/**
	 * The timeout ends the test if a read keeps waiting for a zero that never comes.
	 */
	@Test(timeout = 5000)
	public void aNameThatTheStreamEndsWithoutAZeroIsReadToTheEnd() {
		assertEquals("Zoë", Util.readUTF8String(new ByteArrayInputStream("Zoë".getBytes(StandardCharsets.UTF_8))));
		assertEquals("Ann", Util.readString(new ByteArrayInputStream("Ann".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void aBitmapResizedToTheSizeItHasStaysUsable() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Bitmap source = BitmapFactory.decodeResource(res, R.drawable.logo);
		// The bitmap must not come back recycled, even when its size is unchanged.
		assertFalse(Util.loadResizedBitmap(res, R.drawable.logo, source.getWidth(), source.getHeight()).isRecycled());
	}
}
