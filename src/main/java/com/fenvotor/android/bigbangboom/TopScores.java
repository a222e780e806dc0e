/*
 * Lays out an image-based score screen: a header image, four tab images of which setRanking shows
 * two at a time, a body image, and a scroll view that holds the score table. Each image's height
 * is scaled from its own height to the layout width against a fixed reference width. setRanking
 * records the chosen list and rebuilds the table from the kernel's score store.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.topscores.Record;

import java.util.Vector;

public class TopScores extends Scene {
	public static final byte RANK_LOCAL = 0;
	public static final byte RANK_ONLINE = 1;

	// Images
	ImageView[] buttons;
	ImageView head, body;
	ScrollView view;
	TableLayout tl;

	byte ranking;

	@Override
	public void loadView(RelativeLayout layout) {
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Header height scales with the width: an image 100 pixels tall with right at 364 becomes
		// 100*364/728 = 50 pixels.
		int h_head = (head.getHeight() * right / 728);

		head.layout(0, 0, right, h_head);

		// Images 0 and 1 span the full width at one height. Images 2 and 3 each take half the
		// width and are scaled against 371.
		int h_tab = buttons[0].getHeight() * right / 726;

		buttons[0].layout(0, h_head, right, h_head + h_tab);
		buttons[1].layout(0, h_head, right, h_head + h_tab);

		int half = right >> 1;
		int h_des = buttons[2].getHeight() * half / 371;

		buttons[2].layout(0, h_head, half, h_head + h_des);
		buttons[3].layout(half, h_head, right, h_head + h_des);
		body.layout(0, h_head + h_tab, right, bottom);

		// The table keeps a 3% side margin. For right 480 the margin is 14, so the view spans 14
		// to 466.
		int margin = (int) (right * 0.03);
		view.layout(margin, h_head + h_tab, right - margin, bottom);
	}

	public void setRanking(int rank) {
		// The cast keeps only the low byte. Only RANK_LOCAL selects the local images, and any
		// other value selects the online ones; setTable passes the stored byte to getRecords.
		ranking = (byte) rank;
		if (rank == RANK_LOCAL) {
			buttons[0].setVisibility(View.VISIBLE);
			buttons[3].setVisibility(View.VISIBLE);
			buttons[1].setVisibility(View.INVISIBLE);
			buttons[2].setVisibility(View.INVISIBLE);
			setTable();
		} else {
			buttons[0].setVisibility(View.INVISIBLE);
			buttons[3].setVisibility(View.INVISIBLE);
			buttons[1].setVisibility(View.VISIBLE);
			buttons[2].setVisibility(View.VISIBLE);
			setTable();
		}
	}

	/**
	 * Builds rows the same way as TopScoreScene.setTable, but with black 17sp text, 10/60/27
	 * percent columns and the activity as context.
	 */
	public void setTable() {
		tl.removeAllViews();

		Display display = ((WindowManager) App.app
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = (int) (display.getWidth() * 0.94);

		Vector<Record> records = Kernel.instance.topscores.getRecords(ranking);

		for (int i = 0; i < records.size(); i++) {
			Record rec = records.elementAt(i);

			TableRow tr = new TableRow(Kernel.instance.activity);

			TextView tv = new TextView(Kernel.instance.activity);
			tv.setWidth(w * 10 / 100);
			tv.setTextColor(Color.BLACK);
			tv.setText((i + 1) + ".");
			tv.setGravity(Gravity.RIGHT);
			tv.setPadding(3, 3, 3, 3);
			tv.setTextSize(17f);

			tr.addView(tv);

			tv = new TextView(Kernel.instance.activity);
			tv.setTextColor(Color.BLACK);
			tv.setWidth(w * 60 / 100);
			tv.setText(rec.name);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(3, 3, 3, 3);
			tv.setTextSize(17f);

			tr.addView(tv);

			tv = new TextView(Kernel.instance.activity);
			tv.setTextColor(Color.BLACK);
			tv.setWidth(w * 27 / 100);
			tv.setText("" + rec.score);
			tv.setGravity(Gravity.RIGHT);
			tv.setPadding(3, 3, 3, 3);
			tv.setTextSize(17f);

			tr.addView(tv);

			tl.addView(tr);
		}
	}

}
