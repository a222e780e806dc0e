/*
 * Shows a scrollable table of top scores over the shared parallax background, with two tabs that
 * switch between the local and the online list. loadView asks the kernel's score store to load
 * online records, builds the two tab buttons and the table, and opens on the local list;
 * unloadView removes the buttons and saves the local records. When newuser is set at load time,
 * load stores that name and score as a record, and setTable paints rows with that name yellow in
 * the local list. unload clears the pending entry. The handler rebuilds the online table on any
 * message unless another scene is current.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.kernel.InformationScene;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.topscores.Record;

import java.util.Vector;

public class TopScoreScene extends InformationScene {
	public static final byte RANK_LOCAL = 0; 
	public static final byte RANK_ONLINE = 1;

	/**
	 * Scene to return to on back. When it is null, back changes nothing but still reports the key
	 * as handled.
	 */
	Scene caller;

	Button button_local, button_online;
	TableLayout tl;
	byte ranking;

	Handler handler;

	/**
	 * Pending entry. When newuser is non-null at load time it is saved with newscore, and matching
	 * local rows are highlighted; unload resets both fields.
	 */
	String newuser;
	int newscore;

	public TopScoreScene(Scene cal) {
		caller = cal;
		
		setNavigationBar(R.drawable.navigation_bar);
		
		showAd = true;

		// Refreshes the online table, but only while this scene is still shown
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The check matters because a message may arrive after the kernel has exited and
				// instance is null, or after another scene has taken over and removed this table's
				// views.
				if (Kernel.instance == null || Kernel.instance.scene != TopScoreScene.this)
					return;

				setTable(RANK_ONLINE);
			}
		};
	}

	@Override
	public boolean back() {
		// Always returns true, and Kernel.onKeyDown hands that back as the key's result.
		if (caller != null)
			Kernel.instance.setScene(caller);
		return true;
	}

	@Override
	public void loadView(RelativeLayout layout) {
		super.loadView(layout);

		// Online records are requested before any table is built, so a later switch to the Online
		// tab reads whatever the store holds by then.
		Kernel.instance.topscores.loadOnlineRecords();
		
		navigationBar.setTitle("Top Scores");
		navigationBar.setTextColor(Color.YELLOW);
		navigationBar.setButton(caller);
		
		button_local = new Button(App.app);
		button_local.setText("Local");
		button_local.setHighlightColor(0xFF009DFF);
		button_local.setClickable(true);
		button_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab shows it is selected only by pressed state and text color, so the other
				// tab is reset and just one looks selected.
				setButtonState(button_local, true);
				setButtonState(button_online, false);

				setTable(RANK_LOCAL);
			}
		});
		
		layout.addView(button_local);

		button_online = new Button(App.app);
		button_online.setText("Online");
		button_online.setHighlightColor(0xFF009DFF);
		button_online.setClickable(true);
		button_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setButtonState(button_local, false);
				setButtonState(button_online, true);

				setTable(RANK_ONLINE);
			}
		});
		
		layout.addView(button_online);

		// The Local tab starts selected, matching the setTable(RANK_LOCAL) call below.
		setButtonState(button_local, true);
		setButtonState(button_online, false);

		tl = new TableLayout(App.app);
		// scrollView is created by InformationScene.loadView, so super.loadView must run before
		// this line.
		scrollView.addView(tl);

		setTable(RANK_LOCAL);
	}

	@Override
	public void unloadView(RelativeLayout layout) {
		layout.removeView(button_local);
		layout.removeView(button_online);

		super.unloadView(layout);

		// Local records are saved when the scene's views go away, so a record added in load
		// persists.
		Kernel.instance.topscores.saveLocalRecords();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The tabs sit below the navigation bar with a 10% gap. For bar_h 60, top_button is 66,
		// each tab is 60 tall and half the width wide, and the list starts at 132.
		int w2 = (right-left)/2;
		int h_button = navigationBar.bar_h;
		int top_button = (int)(h_button*1.1f);

		button_local.layout(left, top_button, w2, top_button + h_button);
		button_online.layout(w2, top_button, right, top_button + h_button);

		// This replaces the scrollView placement made by super.onLayout, so the list starts below
		// the tabs.
		scrollView.layout(left, top_button*2, right, bottom);
	}

	public void setButtonState(Button button, boolean selected) {
		button.setPressed(selected);
		button.setTextColor(selected?Color.WHITE:0xFF666666);
	}

	@Override
	public void load() {
		App.parallax.load();
		// This runs in the render loop before loadView is queued to the UI thread, so the new
		// entry is already in the first local table.
		if (newuser != null)
			Kernel.instance.topscores.saveRecord(newuser, newscore);
	}
	
	@Override
	public void unload() {
		newuser = null;
		newscore = 0;
	}

	@Override
	public void doActions() {
		App.parallax.doActions();
	}

	@Override
	public void doPaint(Canvas canvas) {
		App.parallax.onDraw(canvas);
	}

	/**
	 * Rebuilds the table from scratch, one row per record with rank, name and score. Column widths
	 * are 12%, 58% and 27% of 94% of the display width: for a 480-pixel display, w is 451 and the
	 * columns are 54, 261 and 121 pixels. An empty list leaves the table empty.
	 */
	public void setTable(int ranking) {
		tl.removeAllViews();

		Display display = ((WindowManager) App.app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = (int) (display.getWidth() * 0.94);

		Vector<Record> records = Kernel.instance.topscores.getRecords(ranking);
		int color;
		for (int i = 0; i < records.size(); i++) {
			Record rec = records.elementAt(i);

			// Highlight the newly recorded local entry
			if (ranking == RANK_LOCAL && newuser != null && rec.name.equals(newuser))
				color = Color.YELLOW;
			else
				color = Color.WHITE;

			TableRow tr = new TableRow(App.app);

			TextView tv = new TextView(App.app);
			tv.setWidth(w * 12 / 100);
			tv.setTextColor(color);
			// Rank is the list position plus one, so rows follow the order in which getRecords
			// returns them.
			tv.setText((i + 1) + ".");
			tv.setGravity(Gravity.RIGHT);
			tv.setPadding(3, 4, 3, 4);
			tv.setTextSize(18f);

			tr.addView(tv);

			tv = new TextView(App.app);
			tv.setTextColor(color);
			tv.setWidth(w * 58 / 100);
			tv.setText(rec.name);
			System.out.println("rec.name:"+rec.name);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(3, 4, 3, 4);
			tv.setTextSize(18f);

			tr.addView(tv);

			tv = new TextView(App.app);
			tv.setTextColor(color);
			tv.setWidth(w * 27 / 100);
			tv.setText("" + rec.score);
			tv.setGravity(Gravity.RIGHT);
			tv.setPadding(3, 4, 3, 4);
			tv.setTextSize(18f);

			tr.addView(tv);

			tl.addView(tr);
		}
	}
}
