/*
 * Canvas view holding a Game and two paints. Its touch listener consumes every event by returning
 * true without acting on it. onDraw only sets paint colour and style and draws nothing, and
 * setGameOver just stores two values.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class GView extends View {
	Paint p,paintScore;

	final Game game;

	public GView(Context context,Game game) {
		super(context);
		this.game = game;
		p = new Paint();
		paintScore=new Paint();
		// Yellow, anti-aliased text at size 15.
		paintScore.setColor(Color.YELLOW);
		paintScore.setAntiAlias(true);
		paintScore.setTextSize(15);
		setClickable(true);
		setOnTouchListener(new OnTouchListener() {
			int offset_x;
			int offset_y;
			Ball pressed_ball;
			int pressed_x;
			int pressed_y;

			public synchronized boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	@Override
	public synchronized void onDraw(Canvas canvas) {
		// The alpha byte is zero, so this colour is fully transparent.
		p.setColor(0x00FFFF00);
		p.setStyle(Paint.Style.FILL);
	}
	int go_ball_1;
	int go_ball_2;
	int go_left;
	int go_right;
	int go_top;
	int go_bottom;
	public void setGameOver(int b1,int b2){
		go_ball_1=b1;
		go_ball_2=b2;
	}
}
