/*
 * Tuning values and state codes shared by Ball and the game. The ball states repeat Ball's own and
 * add ST_HIDDEN, which Ball.draw checks to skip drawing.
 */
package com.fenvotor.android.bigbangboom;

public class Constants {
	public static final byte EMBRION_TIME = 50;
	public static final int BALL_FREQ = 5000;
	public static final int BALL_INIT = 3;
	public static final int BALL_FRECUENCY = 120;
	/**
	 * Multiplied by the ball size in Ball.reset to give the distance moved per tick.
	 */
	public static final float BALL_SPEED = (0.042f);

	public static final byte ST_EMBRION = 0;
	public static final byte ST_BABY = 1;
	public static final byte ST_ADULT = 2;
	public static final byte ST_TOUCHED = 8;
	public static final byte ST_STOP = 3;
	public static final byte ST_EXPLOSION = 4;
	public static final byte ST_DEAD = 5;
	public static final byte ST_HIDDEN = 6;

	public static final int EXPLOSION_FRAMES = 15;
	
	public static final short ROUTE_POINTS = 160;
	public static final short TOTAL_POINTS = 512;
	public static final byte ROUTE_ACTIVE = 1;
	public static final byte ROUTE_UNACTIVE = 0;
	/**
	 * Added to Ball.route_node each time a node is reached.
	 */
	public static final byte DIR_TO_HEAD = 1;
	public static final byte DIR_TO_TAIL = -1;
}
