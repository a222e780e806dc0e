/*
 * Runs the options screen's login and create-user dialogs, and the online tab of the top scores,
 * against the scores server that Host starts. ask fills and confirms a dialog and returns the
 * answering alert's title and message, so each case takes one call. Some tests first close plain
 * HTTP so that the requests can reach the server only over HTTPS.
 */
package com.fenvotor.android.bigbangboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.topscores.TopScores;

import org.junit.Test;

public class OnlineTest extends FromMainMenu {
	/** Fills the dialog that button opens, confirms it and returns the alert that answers. */
	String ask(GameOptionsScene s, android.view.View button, String user, String pass) {
		host.tap(button);
		Dialog d = host.dialog();
		s.textUser.setText(user);
		s.textPass.setText(pass);
		host.tap(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
		// The answer is a showing dialog that is neither the one just confirmed nor the progress
		// dialog shown while the request runs.
		host.waitFor(() -> host.dialog() != null && host.dialog() != d && !(host.dialog() instanceof ProgressDialog), 5000);
		AlertDialog a = (AlertDialog) host.dialog();
		String answer = shadowOf(a).getTitle() + " " + shadowOf(a).getMessage();
		// OK is tapped so that the next ask starts with no alert open.
		host.tap(a.getButton(DialogInterface.BUTTON_POSITIVE));
		return answer;
	}

	@Test
	public void loginAnswersEachCaseAndKeepsTheLogin() throws Exception {
		host.server.signup("Ann", "pw");
		closePlainHttp();
		GameOptionsScene s = (GameOptionsScene) open(3);
		assertTrue(ask(s, s.button_login, "Nobody", "pw").contains("doesn't exist"));
		assertTrue(ask(s, s.button_login, "Ann", "nope").contains("password you entered is wrong"));
		assertTrue(ask(s, s.button_login, "", "").contains("Please enter a valid user name and password"));
		assertTrue(ask(s, s.button_login, "Ann", "pw").startsWith("Great!"));
		// A good login shows the name on screen and is stored: a fresh TopScores reads it back.
		assertTrue(s.logState.getText().toString().contains("'Ann'"));
		TopScores next = new TopScores(host.app);
		assertEquals("Ann", next.online_user);
		assertEquals("pw", next.online_pass);

		// With the server stopped, the same login gets the network error alert.
		host.server.stop();
		assertTrue(ask(s, s.button_login, "Ann", "pw").contains("network error"));
	}

	@Test
	public void createUserLogsInOrRefusesATakenName() throws Exception {
		closePlainHttp();
		GameOptionsScene s = (GameOptionsScene) open(3);
		// The password holds + and &, which a form body would otherwise split or change. The
		// setScore call below uses the same password and must return more than zero.
		assertTrue(ask(s, s.button_create, "Bob", "p+w&1").startsWith("Congratulations!"));
		assertEquals("Bob", Kernel.instance.topscores.online_user);
		assertTrue(host.server.setScore("Bob", "p+w&1", 10) > 0);
		assertTrue(s.logState.getText().toString().contains("'Bob'"));
		assertTrue(ask(s, s.button_create, "Bob", "other").contains("already exists"));
	}

	@Test
	public void onlineTabListsTheServersScoresBestFirst() throws Exception {
		host.server.signup("Ann", "pw");
		host.server.setScore("Ann", "pw", 300);
		host.server.signup("Zoë", "pw");
		host.server.setScore("Zoë", "pw", 900);
		TopScoreScene s = (TopScoreScene) open(1);
		// The online records load in the background once the screen opens, so the tab is tapped
		// only after both have arrived.
		host.waitFor(() -> Kernel.instance.topscores.getRecords(TopScores.ONLINE).size() == 2, 5000);
		host.tap(s.button_online);
		assertEquals(2, s.tl.getChildCount());
		TableRow first = (TableRow) s.tl.getChildAt(0), second = (TableRow) s.tl.getChildAt(1);
		// Rows come best first: Zoë at 900 above Ann at 300.
		assertEquals("Zoë", ((TextView) first.getChildAt(1)).getText().toString());
		assertEquals("900", ((TextView) first.getChildAt(2)).getText().toString());
		assertEquals("Ann", ((TextView) second.getChildAt(1)).getText().toString());
	}
}
