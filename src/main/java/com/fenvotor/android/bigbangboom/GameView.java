/*
 * Each time onDraw runs, fills the whole canvas with solid yellow, reusing one Paint and keeping
 * the Game passed in.
 */
package com.fenvotor.android.bigbangboom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

public class GameView extends SurfaceView {
	Game game;
	Paint paint;
	
	public GameView(Context c, Game game){
		super(c);
		
		this.game = game;
		// Created once so onDraw does not allocate a Paint on every draw.
		paint = new Paint();
	}
	
	public void onDraw(Canvas c){
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
		
		for(int i=game.balls.length-1; i>=0; i--){				
			
		}
	}

}
