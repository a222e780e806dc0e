/*
 * Runs one play session of a ball-matching game as a Scene. Balls appear in pairs at a fixed frame
 * interval, and the player drags a ball to draw a route toward another ball of the same color.
 * Balls that meet either explode for points or, if their colors differ, end the game. Each frame,
 * doActions advances balls and checks collisions, doPaint draws them, and the touch callbacks pick
 * up balls and extend routes. Balls and routes live in fixed pools whose first active_balls and
 * next_route entries are live; removal swaps the freed entry to the end of the live range. load
 * sizes every bitmap from the screen and then calls reset, so it must run before any frame is
 * advanced or painted.
 */
package com.fenvotor.android.bigbangboom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Scene;
import com.fenvotor.android.kernel.SoundManager;
import com.fenvotor.android.kernel.Util;

import java.util.Random;

public class Game extends Scene {
	
	/**
	 * Number of ball colors. bm_balls holds 6 frames per color, and newBall picks color indices
	 * below this.
	 */
	static final byte COLORS=8;
	/**
	 * Number of explosion frames loaded by load; getExplosionFrame accepts only indices below it.
	 */
	static final byte EXPLOSION_FRAMES=15;
	
	/**
	 * doActions advances play only in ST_ACTION. back switches between ST_ACTION and ST_PAUSE, and
	 * setGameOver enters ST_GAMEOVER.
	 */
	public static final byte 
		ST_LOADING=0,ST_ACTION=1,ST_GAMEOVER=2,ST_ENDGAME=3,ST_PAUSE=4;
	
	public static final byte MSG_REFRESH_SCORE = 1;	
	/**
	 * Size of both the ball pool and the route pool. newBall does nothing once every ball slot is
	 * live.
	 */
	final byte MAX_BALLS = 60;
	byte state;
	/**
	 * balls[0..active_balls-1] are the live balls. restoreBall swaps a finished ball past this
	 * range.
	 */
	byte active_balls;
	
	int time_newball=2500;
		
	/**
	 * start_time is reset at game over, so touches are ignored for 2500 ms before the score
	 * screen.
	 */
	long start_time,tick;
	
	int score;
	String score_text;
	
	Paint paint_ball_score = new Paint();
	Paint paint_ball_score_shadow = new Paint();
	Paint paint_score = new Paint();	
	Paint paint_score_shadow = new Paint();
	
	Bitmap[] bm_balls;
	Bitmap[] bm_path;
	Bitmap[] bm_embrion;
	Bitmap[] bm_explosion;
	
	Bitmap level_sprite;
	
	/**
	 * Scale of the level-up sprite. doPaint multiplies it by 0.97 each frame and stops drawing
	 * once it is at most 0.01.
	 */
	float level_factor;
	float level_w;
	float level_x, level_y; // level celebration position
	
	/**
	 * Counts addScore calls toward the next level. At 20 it becomes -1, which pauses counting
	 * until newBall sets it back to 0.
	 */
	int level_change;
	
	/**
	 * All four sizes are derived in load from the screen diagonal.
	 */
	float
		ball_size,
		ball_size2,
		smoke_size,
		embrion_size;
	
	int w_area, h_area;
	int w_explosion;
	
	/**
	 * Route pool. Only routes[0..next_route-1] are in use, and clearRoute swaps a cleared route
	 * out of that range.
	 */
	Route routes[] = new Route[MAX_BALLS];
	int next_route = 0;
	
	Ball balls[] = new Ball[MAX_BALLS];
	public int colors[] = {			
			0x800F44D6,
			0x80D60F0F,
			0x80F0800A,
			0x80FFEA00,
			0x805DFF52,
			0x80FFADF8,
			0x809884FF,
			0x803B3B3B			
	};
	
	Route current_route;
	boolean moving_touch;
	/**
	 * Set while a finger is down. When it is false, doActions returns any ST_TOUCHED ball to
	 * ST_ADULT.
	 */
	boolean touching_screen;
	Ball pressed_ball;
	/**
	 * Distance from the finger to the ball center at pickup. touchesMovedAtPoint subtracts it so
	 * the ball does not jump under the finger.
	 */
	float offset_x,offset_y;
	
	Bitmap gameover;
	Bitmap bg_gameover;

	/**
	 * Game-over overlay geometry. go_w grows toward go_target around the midpoint (go_x, go_y) of
	 * the colliding pair.
	 */
	float go_w,go_x,go_y,go_target, go_left, go_top, go_right, go_bottom;
	
	/**
	 * Pool indices of the two balls whose collision ended the game; setGameOver leaves these two
	 * unexploded.
	 */
	int go_ball_1;
	int go_ball_2;
	
	AlertDialog.Builder pauseBox;
	AlertDialog.Builder recordBox;
	EditText userName;

	// pause button
	Bitmap pause_button;
	/**
	 * Pause button bounds at the bottom-right corner. Hit tests only check that x and y exceed the
	 * top-left, because the button touches the screen edges.
	 */
	short x_pause,y_pause,w_pause,h_pause;
	boolean pause_pressed;
	
	//number of frames between 2 sequential balls.
	short frames_betweenballs;
	/**
	 * Points per ball in a plain collision. It starts at start_from_level+1 and rises by one each
	 * level.
	 */
	short level_points;
		
	int distance_drag;
	Random r;
	/**
	 * Spawn slot passed to Ball.reset. newBall cycles it through 0..3.
	 */
	byte last_position;
		
	/**
	 * Allocates every pool object up front, so gameplay only recycles them. It also builds the
	 * pause dialog: No resumes play and Yes returns to the menu.
	 */
	public Game() {
		
		int i;
		for (i=0 ; i<routes.length ; i++) {
			routes[i] = new Route();
		}
		
		for (i=0 ; i<balls.length ; i++) {
			balls[i] = new Ball();
			balls[i].visible = false;
		}
		
		// Pause alert
		pauseBox = new AlertDialog.Builder(Kernel.instance.activity);
		pauseBox.setMessage(
				"Do you want to finish the current game and go back to the menu?");
		pauseBox.setCancelable(false);
		pauseBox.setTitle("Pause");
		pauseBox.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						resumeGame();
					}
				});
		pauseBox.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						endGame();
					}
				});
		
		r = new Random();
		showAd = true;
	}
	
	@Override
	public void load() {
		super.load();
		w_area = Kernel.instance.width;
		h_area = Kernel.instance.height;
		// Example: on a 480x800 screen the diagonal is about 932.95. That gives ball_size ≈ 51.3,
		// ball_size2 ≈ 25.7, smoke_size ≈ 10.3, node_size 5 and embrion_size ≈ 18.0.
		float diagonal = (float) Math.sqrt(w_area*w_area + h_area*h_area); 
		ball_size = diagonal * 0.055f;
		ball_size2 = ball_size / 2;
		smoke_size = ball_size * 0.2f;
		Route.node_size = (short)(smoke_size/2);
		embrion_size = ball_size * 0.35f;
		
		int i,n_bitmaps=6*COLORS;
		bm_balls = new Bitmap[n_bitmaps];
		bm_embrion = new Bitmap[COLORS];
		
		Resources res = Kernel.instance.activity.getResources();
		// Each color has 6 consecutive frames starting at ball_0_0, so color n starts at index n*6. 8
		// colors give 48 bitmaps.
		for (i=n_bitmaps-1 ; i>=0 ; i--) {
			// Relies on the ball drawables having consecutive resource ids, since the id is formed
			// as ball_0_0+i.
			bm_balls[i] = Util.loadResizedBitmap(
					res,
					R.drawable.ball_0_0+i,
					ball_size,ball_size);
		}
		
		// embryos reuse the first ball frame of each color
		for (i=COLORS-1 ; i>=0 ; i--) {
			bm_embrion[i] = Util.loadResizedBitmap(
					res,
					R.drawable.ball_0_0+i*6,
					embrion_size,embrion_size); 
		}
		
		// Nine path bitmaps: indices 0..7 come from consecutive ids starting at smoke_0, and index
		// 8 comes from smoke.
		n_bitmaps = 9;
		bm_path = new Bitmap[n_bitmaps];
		for (i=n_bitmaps-2 ; i>=0 ; i--) {
			bm_path[i] = Util.loadResizedBitmap(
					res,
					R.drawable.smoke_0+i,
					smoke_size,smoke_size);
		}
		bm_path[8] = Util.loadResizedBitmap(res,R.drawable.smoke,smoke_size,smoke_size);
		
		// Explosion frames are 1.8 ball widths, for example 92 px when the ball is 51.3.
		w_explosion = (int)(ball_size * 1.8);
		n_bitmaps = EXPLOSION_FRAMES;
		bm_explosion = new Bitmap[n_bitmaps];
		for (i=n_bitmaps-1 ; i>=0 ; i--) {
			bm_explosion[i] = Util.loadResizedBitmap(
					res, 
					R.drawable.explo_00+i, 
					w_explosion,w_explosion);
		}
		
		level_sprite = Util.loadResizedBitmap(res, R.drawable.level, w_area*1.5f);
		
		App.parallax.load();
		
		gameover = Util.loadResizedBitmap(res,R.drawable.gameover,w_area*0.8f);
		bg_gameover = Util.loadResizedBitmap(res,R.drawable.go_bg,w_area*0.5f);
		
		pause_button = Util.loadResizedBitmap(res,R.drawable.icon_pause,ball_size*2);
		w_pause = (short)pause_button.getWidth();
		h_pause = (short)pause_button.getHeight();
		// Keeps the pause button 4 px inside the bottom-right corner.
		x_pause = (short)(w_area - w_pause - 4);
		y_pause = (short)(h_area - h_pause - 4);
		
		paint_ball_score.setTextSize(18);
		paint_ball_score.setTextAlign(Paint.Align.CENTER);
		paint_ball_score.setColor(Color.YELLOW);
		paint_ball_score.setAntiAlias(true);
		paint_ball_score_shadow.setTextSize(18);
		paint_ball_score_shadow.setTextAlign(Paint.Align.CENTER);
		paint_ball_score_shadow.setColor(0x995C5C5C);
		paint_ball_score_shadow.setAntiAlias(true);
		paint_score.setTextSize(18f);
		paint_score.setColor(Color.YELLOW);
		paint_score.setAntiAlias(true);
		paint_score_shadow.setTextSize(18f);
		paint_score_shadow.setColor(Color.YELLOW);
		paint_score_shadow.setAntiAlias(true);
		
		// Runs last, so the first balls take their bitmaps from the arrays loaded above.
		reset();
	}
	
	@Override
	public void unload(){
		int i,n_bitmaps = 6*COLORS;
		for (i=n_bitmaps-1 ; i>=0 ; i--) {
			bm_balls[i].recycle();
			bm_balls[i] = null;
		}
		bm_balls = null;
		for (i=COLORS-1 ; i>=0 ; i--) {
			bm_embrion[i].recycle();
			bm_embrion[i] = null;
		}
		
		n_bitmaps=9;
		for (i=n_bitmaps-1 ; i>=0 ; i--) {
			bm_path[i].recycle();
			bm_path[i] = null;
		}
		bm_path = null;
		
		n_bitmaps=EXPLOSION_FRAMES;
		for (i=n_bitmaps-1 ; i>=0 ; i--) {
			bm_explosion[i].recycle();
			bm_explosion[i] = null;
		}
		bm_explosion = null;
		level_sprite.recycle();
		level_sprite = null;
		gameover.recycle();
		gameover = null;
		bg_gameover.recycle();
		bg_gameover = null;
		pause_button.recycle();
		pause_button = null;
		
		App.parallax.unload();
		super.unload();
	}
	
	@Override
	public void doActions() {
		
		App.parallax.doActions();
		
		switch(state) {
		
			case ST_ACTION: {
				int i,nBalls = active_balls - 1;
				Ball b;
				// Walks from the highest index down. restoreBall moves the last live ball into
				// slot i, and that ball has already been visited, so no ball is skipped.
				for (i=nBalls ; i>=0 ; i--) {					
					b=balls[i];					
					if (b.state==Ball.ST_DEAD) {						
						restoreBall(b);
					}
					else {						
						b.doAction(w_area,h_area);
						// If the finger was lifted while the ball was held (ST_TOUCHED), it goes
						// back to ST_ADULT and its routes are detached.
						if (!touching_screen && b.state == Ball.ST_TOUCHED) {
							b.state=Ball.ST_ADULT;
							cleanRouteofBall(b);
						}
					}
				}

				checkCollisions();
				
				// Two balls spawn on every (BALL_FRECUENCY+1)-th frame, because the counter must
				// exceed the constant before it resets.
				if (++frames_betweenballs > Constants.BALL_FRECUENCY) {
					frames_betweenballs = 0;
					createBall = false;
					newBall();
					newBall();
				}
				break;
			}
		}
	}

	
	@Override
	public void doPaint(Canvas c) {
		
		App.parallax.onDraw(c);
		
		int i;
		int l = Route.node_size;
		// The score is drawn twice with a one-pixel offset, the second copy up and to the left.
		c.drawText(score_text, l, h_area - l, paint_score_shadow);
		c.drawText(score_text, l - 1, h_area - l - 1, paint_score);
		c.drawBitmap(pause_button, x_pause, y_pause, null);
		
		// During play, routes are drawn under the balls. Dead balls are recycled here with the
		// same backward-safe loop as in doActions.
		if (state != ST_GAMEOVER) {
			Route.draw(c);
			
			int nBalls = active_balls - 1;
			Ball b;
			for (i=nBalls ;i>=0 ; i--) {
				b=balls[i];
				b.draw(c);
				if (b.state == Ball.ST_DEAD) {
					restoreBall(balls[i]);
				}
			}
		}
		
		// game over
		if (state == ST_GAMEOVER) {
			Bitmap bm = Util.getResizedBitmap(bg_gameover, go_w, go_w, false);
			c.drawBitmap(bm, go_x - go_w/2, go_y - go_w/2, null);
			// The 1.2 factor overshoots and then settles. With go_target 240 and go_w 1, go_w goes
			// to 287.8, then 230.4, then 241.9, and each step leaves -0.2 of the gap.
			go_w += 1.2f*(go_target - go_w);
			
			c.drawBitmap(gameover, go_left, go_top, null);
			
			int nBalls = active_balls - 1;
			Ball b;
			for (i = nBalls ; i >= 0 ; i--) {
				b = balls[i];
				if (b.state != Ball.ST_DEAD) {					
					b.draw(c);
				}
			}
			return;
		}
		
		// draw level celebration
		if (level_factor > .01) {
			int w = (int)(level_sprite.getWidth() * level_factor);
			int h = (int)(level_sprite.getHeight() * level_factor);
			Bitmap bm = Util.getResizedBitmap(level_sprite, w, h,false);
			level_factor *= .97f;
			c.drawBitmap(bm,level_x - w/2, level_y - h/2,null);
			bm.recycle();
		}
	}
	
	//When user clicks the pause button and decides to remain in 
	//game, calling this function switches valriable state to 
	//continue the game.
	public void resumeGame() {
		state = ST_ACTION;
	}

	// when user decides to quit the current game, it calls this 
	// function, which sends the useer back to the menu
	public void endGame(){
		Kernel.instance.setScene(App.menu);
	}
		
	
	//Starts a new route drawn from the given ball.
	public synchronized Route createRoute(Ball b) {
		
		if (b.route != null) {
			clearRoute(b.route);
		}
		
		Route r = routes[next_route];
		r.reset(b);
		r.SEPARATION = ball_size * .4f;
		b.setRoute(r,Constants.DIR_TO_HEAD);
		b.newCombo();
		next_route++;
		return r;
	}
	
	//Activates the next free ball with a random color allowed by the
	//current level.
	public void newBall() {
		
		createBall = false;
		
		int n = current_level + 3 >= COLORS ? r.nextInt(COLORS) : r.nextInt(current_level + 3);
		if (n >= COLORS) {
			n = COLORS-1;
		}
		
		if (active_balls != MAX_BALLS) {
			Ball b = balls[active_balls];
			active_balls++;
			b.color = n;
			b.setBitmap(bm_balls[n*6]);			
			b.reset(r, Kernel.instance.width, Kernel.instance.height,
					ball_size,last_position);
			b.newCombo();
			b.visible = true;
			// Re-arms level counting after a level-up left level_change at -1.
			if (level_change < 0) {
				level_change = 0;
			}
			if (++last_position == 4) {
				last_position = 0;
			}
		}
	}
	
	/*
	 * 
	 * Returns the ball which is located at coordinates (x,y) 
	 */
	public int getBallAtPoint(float x, float y) {		
		int i,nBalls = active_balls - 1;
		Ball b;
		for (i=nBalls ; i>=0 ; i--) {
			b = balls[i];
			if (x < b.left || x > b.right || y < b.top || y >  b.bottom) {
				continue;
			}
			return i;
		}
		return -1;
	}
	
	/*
	 *  Returns the ball whose bounds, enlarged by half its width,
	 *  contain the point (x,y), or -1
	 */
	public int getBallNearPoint(float x, float y) {
		
		int i;
		Ball b;
		// Only the active balls; the hidden ones past active_balls keep their old bounds.
		for (i=active_balls-1 ;i>=0 ; i--) {
			b = balls[i];
			if (x < b.left - b.w2 ||
				x > b.right + b.w2 ||
				y < b.top - b.w2 ||
				y >  b.bottom + b.w2) {
				continue;
			}
			return i;
		}
		
		return -1;
	}

	
	// Returns the requested explosion animation frame
	public Bitmap getExplosionFrame(int frame) {
		return bm_explosion[frame];
	}

	/**
	 * Counts live balls carrying this combo id, whatever their state. The result picks the
	 * explosion sound.
	 */
	public int countCombo(int combo) {
		int i,nBalls = active_balls - 1,counter = 0;
		for (i=nBalls ; i>=0 ; i--) {
			if (balls[i].combo == combo) {
				counter++;
			}
		}
		return counter;
	}
	
	/*
	 * Checks if there are collisions between balls.
	 * 
	 * Balls of different colors end the game; balls of the same
	 * color explode.
	 *
	 */
	public void checkCollisions() {
		int i,j;
		
		Ball bi,bj;
		int nBalls = active_balls - 1;
		byte bi_state,bj_state;
		int combo;
		// Each pair is tested once (j < i). Only ST_ADULT, ST_STOP and ST_TOUCHED balls can collide.
		for (i=nBalls ; i>=0 ; i--) {
			bi = balls[i];
			bi_state = bi.state;
			if (bi_state != Ball.ST_ADULT &&
					bi_state != Ball.ST_STOP &&
					bi_state != Ball.ST_TOUCHED)				
				continue;
			
			// Search a ball near B[i]
			for (j=i-1 ; j>=0 ; j--) {
				bj = balls[j];
				bj_state = bj.state;
				if (bj_state != Ball.ST_ADULT &&
						bj_state != Ball.ST_STOP && 
						bj_state != Ball.ST_TOUCHED)					
					continue;
				
				if (!bi.isHitting(bj))
					continue;						
				
				if (bi.color != bj.color) {
					setGameOver(i, j);
					// Returns at once: the game is over, and no other pair is scored.
					return;
				}
				
				combo = bi.combo;
				if (combo == bj.combo) {
					
					if (bi_state == Ball.ST_ADULT &&
							bj_state == Ball.ST_ADULT
							&& bi.route != bj.route) {
						
						killBall(bi, true, 0);
						killBall(bj, true, -5);
						
						bi.setScore("+ " + level_points * 2);
						bj.setScore("+ " + level_points * 2);
						addScore(level_points * 4);
						playSoundCollision(2);
						break;
					}
					else {
						bi.stop();
						bj.stop();
						// Only when every member has stopped or exploded is the combo exploded as
						// a whole, with a sound sized by its member count.
						if (aliveInCombo(combo) == 0) {						
							playSoundCollision(countCombo(combo));
							killCombo(combo);
						}
					}
					
				}
				else {
					killBall(bi, true, 0);
					killBall(bj, true, -5);
					bi.setScore("+ " + level_points);
					bj.setScore("+ " + level_points);
					addScore(level_points * 2);
					// bi is gone, so it meets no other ball.
					break;
				}
			}
		}
	}
	
	/**
	 * Detaches every member of the combo from its routes and explodes the stopped members. Each
	 * stopped ball adds 10 to a running total, and addScore receives that running total. Example:
	 * three stopped balls add 10+20+30=60 to score, but the method returns 30.
	 */
	public synchronized int cleanCombo(int combo) {
		if (combo >= 0) {
			int i,n = active_balls - 1,total_points = 0,j;
			Ball b;
			Route r;
			int score_delay = 0;
			for (i = n ; i >= 0 ; i--) {
				b = balls[i];
				if (b.combo == combo) {
					b.route = null;
					balls[i].combo = -1;
					for (j = next_route - 1 ; j >=0 ; j--) {
						r = routes[j];
						if (r.isEater(b)) {
							r.removeEater(b);
							if (!r.hasEater()) {
								clearRoute(r);
							}
						}
					}
					
					if (balls[i].state == Ball.ST_STOP) {
						balls[i].explode(score_delay);
						total_points += 10;
						addScore(total_points);
						score_delay -= 5;
					}
				}
			} 
			return total_points;
		}
		return 0;
	}
	
	// A ball has been collided or captured deleted, so the route
	// must be cleaned
	public synchronized void cleanRouteofBall(Ball b) {
		
		if (b == null) {
			return;
		}
		
		Route r = b.route;
		
		if (r != null) {
			
			b.route = null;
			
			int i,nRoutes = next_route;
			Route r_;
			Ball b_;
			for (i = nRoutes - 1 ; i >= 0 ; i--) {
				r_ = routes[i];
				if (r_.tail_eater == b) {
					
					// clean head eater
					b_ = r_.head_eater;
					// The ball at the other end is detached. If it was following this route, it is
					// reattached to another route where it is the tail (DIR_TO_HEAD).
					if (b_ != null) {
						r_.head_eater = null;
						if (b_.route == r_) {
							b_.route = null;
							int j,n = next_route;
							for (j = n - 1 ; j >= 0 ; j--) {								
								if (routes[j].tail_eater == b_) {									
									b_.setRoute(routes[j], Constants.DIR_TO_HEAD);
									break;
								}
							}
						}
					}
					clearRoute(r_);
				}
				else if (r_.head_eater == b) {
					
					// clean tail eater
					b_ = r_.tail_eater;
					// Same as above with ends swapped. The partner rejoins a route where it is the
					// head (DIR_TO_TAIL).
					if (b_ != null) {
						r_.tail_eater = null;
						if (b_.route == r_) {
							b_.route = null;
							int j,n = next_route;
							for (j = n - 1 ; j >= 0 ; j--) {
								if (routes[j].head_eater == b_) {
									b_.setRoute(routes[j], Constants.DIR_TO_TAIL);
									break;
								}
							}
						}
					}
					clearRoute(r_);
				}
			}
			
			int combo = b.combo;
			b.newCombo();
			if (combo >= 0 && aliveInCombo(combo) == 0) {				
				// Only a combo broken by the player's own pickup plays a sound, and only when it
				// has more than one ball.
				if (b == pressed_ball) {
					int n = countCombo(combo);
					if (n > 1) {
						playSoundCollision(n);
					}
				}
				killCombo(combo);
			}
		}
	}
	
	/**
	 * Maps a ball count to a sound: 1–2 balls play SOUND_EXP_1, 3–6 play SOUND_EXP_2, and 7 or
	 * more play SOUND_EXP_3. Nothing plays when FX is off.
	 */
	public void playSoundCollision(int number) {
	
		if (GameOptionsScene.FX) {
			if (number < 3) {
				SoundManager.playSound(App.SOUND_EXP_1);
			}
			else if (number < 7) {
				SoundManager.playSound(App.SOUND_EXP_2);
			}
			else {
				SoundManager.playSound(App.SOUND_EXP_3);
			}
		}
	}

	/**
	 * Removes b as an eater from every live route. A route left with no eater is cleared. An
	 * oldRoute is cleared too, and its combo may be exploded if killcombos is set and no member
	 * still moves. An incomplete route only changes color. b.route is nulled in every case.
	 */
	public synchronized void cleanRoute(Ball b,boolean killcombos) {
		Route r;
		int nRoutes = next_route - 1,oldComboID;
		while (nRoutes >= 0) {
			r = routes[nRoutes--];
			if (r.isEater(b)) {
				r.removeEater(b);
				if (!r.hasEater()) {
					r.state = Constants.ROUTE_UNACTIVE;
					clearRoute(r);
				}
				else if (r.oldRoute()) {
					oldComboID = r.getCombo();
					r.state = Constants.ROUTE_UNACTIVE;
					clearRoute(r);
					if (killcombos && oldComboID >= 0 &&
							aliveInCombo(oldComboID) == 0) {
						killCombo(oldComboID);
					}
				}
				else if (!r.isComplete()) {
					r.color = 63;
				}
			}
		}
		b.route = null;
	}
	
	//When an ellement is captured and collides with another ellement
	//the route must be cleaned, using this function.
	public synchronized void clearRoute(Route r) {
		if (r != null) {
			r.clear();
			
			r.state = Constants.ROUTE_UNACTIVE;
			r.tail_eater = null;
			r.head_eater = null;
			
			int nRoutes = next_route - 1;
			while (nRoutes >= 0) {
				if (r == routes[nRoutes--]) {
					next_route--;
					routes[nRoutes+1] = routes[next_route];
					routes[next_route] = r;
					break;
				}
			}
		}
	}
	
	/*
	 * Explodes every ball of the given combo and returns the points
	 * awarded.
	 * 
	 */
	public int killCombo(int combo) {
		if (combo >= 0) {
			int i,n = active_balls - 1;
			Ball b;
			int score_delay = 0;
			int total_points = 0; 
			for (i = n ; i >= 0 ;i--) {
				b = balls[i];
				if (b.combo != combo) {
					continue;
				}
				// Passes killcombos=false, so detaching this ball cannot start another combo kill
				// inside this loop.
				killBall(b,false,score_delay);
				total_points += level_points * 2;
				addScore(total_points);
				b.setScore("+ "+total_points);
				score_delay -= 3;
			}			
			return total_points;
		}
		return 0;
	}
	
	//detaches a ball from its combo and routes and makes it explode.
	public synchronized void killBall(Ball b,boolean killcombos,int score_delay) {
		// The combo is reset before cleanRoute, so this ball no longer counts toward any combo's
		// aliveInCombo.
		if (b == pressed_ball) {
			pressed_ball = null;
		}
		b.combo = -1;
		cleanRoute(b,killcombos);
		b.explode(score_delay);
	}
	
	// hides a ball and moves it out of the active range
	public synchronized void restoreBall(Ball b) {
		b.visible = false;
		int i,n = active_balls - 1;
		for(i = n ; i >= 0 ; i--) {
			if (b == balls[i]) {
				active_balls--;
				balls[i] = balls[active_balls];
				balls[active_balls] = b;
				break;
			}
		}
	}
	
	//if ball reaches a point and exists a route, a segment of the route
	//must be cleaned
	public void ballReachedNode(Ball b) {
	
		int i,nRoutes = next_route - 1;
		Route r;
		
		for (i = nRoutes; i >= 0 ; i--) {
			
			r = routes[i];
			if (r.isHead(b)) {
				r.removeLastPoint();
			}
			else if (r.isTail(b)) {
				r.removeFirstPoint();
			}
		}
	}
	
	//Joins the route being drawn to the ball it reached, merging with
	//that ball's own route when it is complete.
	public synchronized void matchRoute(Route route,Ball ball) {
		
		Ball tail = route.tail_eater;
		
		if (tail == null) {
			current_route = null;
			clearRoute(route);
		}
		else if (ball.route == null) {
			// A ball with no route joins only if it has the tail's color and becomes the head,
			// moving backward (DIR_TO_TAIL).
			if (ball.color == tail.color) {
				tail.setCombo(ball.combo);			
				route.setHead(ball,true);				
				ball.setRoute(route,Constants.DIR_TO_TAIL);
				ball.redirect = 1;
				route.setColor(tail.color);
			}
		}
		else if (ball == ball.route.tail_eater) {
			if (ball.route.isComplete()) {
				route.addPointsOfRoute(ball.route,false);
				route.setColor(tail.color);
				route.setHead(ball.route.head_eater,false);
			}
			else {
				cleanRoute(ball,true);
				route.setHead(ball,true);
				ball.setRoute(route,Constants.DIR_TO_TAIL);
				ball.redirect = 1;
				route.setColor(tail.color);
			}
			tail.setCombo(ball.combo);
		}
		else if (ball == ball.route.head_eater) {
			if (ball.route.isComplete()) {
				route.addPointsOfRoute(ball.route,true);
				route.setColor(tail.color);
				route.setHead(ball.route.tail_eater,false);
			}
			else {
				cleanRoute(ball,true);
				route.setHead(ball,true);
				ball.setRoute(route,Constants.DIR_TO_TAIL);
				ball.redirect = 1;
				route.setColor(tail.color);
			}
			tail.setCombo(ball.combo);
		}		
	}

	/**
	 * Counts combo members still moving: states numbered below ST_STOP, plus ST_TOUCHED. Zero
	 * means the combo may be exploded.
	 */
	public int aliveInCombo(int combo) {
		int i,nBalls = active_balls - 1,n = 0;
		Ball b;
		for (i = nBalls ; i >= 0 ; i--) {
			b = balls[i];
			if (b.combo == combo && 
					(b.state < Ball.ST_STOP || 
					b.state == Ball.ST_TOUCHED)) {
				n++;
			}
		}
		return n;
	}
	
	// Add +points
	public synchronized void addScore(int points) {
		score+=points;
		
		if (level_change >= 0) {
			if(++level_change >= 20) {
				current_level++;
				nextLevel();
				level_change = -1;
			}	
		}
		refreshScorer();
	}
	
	/**
	 * Raises per-ball points and starts the level sprite at full scale, centered on the screen.
	 */
	public void nextLevel() {
		level_points++;
		level_factor = 1;
		level_x = w_area * .5f;
		level_y = h_area * .5f;
		refreshLayout();
	}
	
	//Refresh the scorer bar.
	public void refreshScorer() {
		// Example: score 120 at current_level 0 shows "Score: 120   Level: 1".
		score_text = "Score: "+score+"   Level: "+(current_level+1);
	}
	
	public void refreshViews() {
	}
	
	public void refreshLayout() {
	}
	
	//initialize your required attributes when the game starts.
	public void reset() {
		
		active_balls = 0;
		
		Route.initRoutes();
		
		time_newball = 2500;
		Ball.next_combo = 0;
		
		score = 0;
		
		current_level = start_from_level;
		level_change = 0;
		level_points = (short)(start_from_level + 1);
		current_route = null;
		
		frames_betweenballs=0;
		
		next_route = 0;
		// nextInt()%2 is -1, 0 or 1, so the product is -2, 0 or 2. The fix-up turns -2 into 0, so
		// play starts from slot 0 or 2.
		last_position = (byte)((r.nextInt() % 2) * 2);
		if (last_position < 0) {
			last_position = (byte)((-last_position) % 2);
		}
		
		newBall();
		newBall();
		
		state = ST_ACTION;
		start_time = System.currentTimeMillis();
		
		next_route = 0;
		
		refreshScorer();
	}
	
	/**
	 * Freezes all explosions, hides embryos, and explodes every other ball except the colliding
	 * pair, staggering delays 0, -1, -2 and so on. It then clears every route in the pool and
	 * places the overlay.
	 */
	public void setGameOver(int ball_i, int ball_j) {
		go_ball_1 = ball_i;
		go_ball_2 = ball_j;
		Ball b;
		int i,n = active_balls - 1;
		int score_delay = 0;
		for(i = n ; i>= 0 ; i--) {
			
			b = balls[i];
			b.freeze_explosion = true;
			
			// Embryos are not exploded. They are hidden.
			if (b.state == Ball.ST_EMBRION) {
				b.state = Constants.ST_HIDDEN;
				continue;				
			}
			
			if(i == go_ball_1 || i == go_ball_2) {
				continue;
			}
			
			killBall(b,false,score_delay--);
		}
		
		n = routes.length - 1;
		while (n >= 0) {
			clearRoute(routes[n--]);
		}
		// Lets go of the touch, so a finger that moves or lifts afterwards does nothing.
		releaseTouch();
		
		state = ST_GAMEOVER;
		
		int y_ref = Kernel.instance.height >> 1;
		// The banner avoids the colliding pair. Example: with height 800, a ball at y 300 puts it
		// at 600, and a ball at y 500 puts it at 200.
		y_ref = balls[go_ball_1].y < (y_ref) ? (Kernel.instance.height >> 2) * 3 : (y_ref >> 1);
		
		go_left = (w_area - gameover.getWidth()) / 2;
		go_top = y_ref - gameover.getHeight() / 2;
		
		Ball b1 = balls[ball_i];
		Ball b2 = balls[ball_j];
		b1.state = Ball.ST_STOP;
		b2.state = Ball.ST_STOP;
		
		go_x = (b1.x + b2.x) / 2;
		go_y = (b1.y + b2.y) / 2;
		go_w = 1;
		go_target = w_area * .5f;
		
		refreshLayout();
		
		// Restarts the clock that asyncTouchesBeganAtPoint checks before leaving the game-over
		// screen.
		start_time = System.currentTimeMillis();
	}
	
	public synchronized void scoreRecorded(boolean new_record) {

	}
	
	@Override
	public void asyncTouchesBeganAtPoint(float x, float y) {
		
		switch(state){
		
			// In every state except game over, records whether the press began in the pause
			// corner, so that a release there opens pause.
			default:
				pause_pressed = false;
				if (x > x_pause && y > y_pause) {
					pause_pressed = true;
				}
				break;

			case ST_GAMEOVER:
				// After 2.5 s, a record score asks for a name. Otherwise the score is submitted
				// and the top-scores scene opens.
				if (System.currentTimeMillis() - start_time > 2500) {
					if(Kernel.instance.topscores.isRecord(score)) {
						askForUserName();
					}
					else {
						Kernel.instance.topscores.saveOnlineRecord(
								score,App.topscores.handler);
						Kernel.instance.setScene(App.topscores);
					}						
				}
				break;
		}
	}
	
	/**
	 * Both buttons submit the score online. Save also stores the entered name through
	 * userNameEntered, which returns without changing scene when the field is empty.
	 */
	public void askForUserName() {
		recordBox = new AlertDialog.Builder(
				Kernel.instance.activity);
		recordBox.setMessage(
				"You just made a new top score with "+
				score+" points\n\nPlease enter your name:");
		recordBox.setTitle("Congratulations!");
		recordBox.setCancelable(false);
		userName = new EditText(Kernel.instance.activity);
		userName.setSingleLine();
		if (Kernel.instance.topscores.last_registered != null) {
			userName.setText(Kernel.instance.topscores.last_registered);
		}
		recordBox.setView(userName);
		recordBox.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Kernel.instance.topscores.saveOnlineRecord(
							score,App.topscores.handler);
					Kernel.instance.setScene(App.topscores);
				}
		});
		recordBox.setPositiveButton("Save",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Kernel.instance.topscores.saveOnlineRecord(
							score,App.topscores.handler);
					userNameEntered();
				}
		});
		recordBox.show();
	}
	
	public void userNameEntered() {
		if (userName.getText() == null ||
				userName.getText().length() == 0) {
			return;
		}
		App.topscores.newuser = userName.getText().toString();
		App.topscores.newscore = score;
		Kernel.instance.topscores.saveOptions();
		Kernel.instance.setScene(App.topscores);
	}
	
	@Override
	public void asyncTouchesMovedAtPoint(float x, float y) {		
	}
	
	@Override
	public void asyncTouchesEndedAtPoint(float x, float y) {
		
		// Pause opens only when the press both began and ended inside the button corner.
		if (pause_pressed && x > x_pause && y > y_pause) {
			back();
		}		
	}
	
	public void releaseTouch() {
		pressed_ball = null;
		current_route = null;
		moving_touch = false;
	}
	
	@Override
	public boolean back() {
		
		if (state == ST_PAUSE) {
			resumeGame();
		}
		else if (state == ST_ACTION) {
			showPauseAlert();
		}
		
		return true;
	}
	
	public void showPauseAlert() {
		
		state = ST_PAUSE;
		pauseBox.show();
	}
		
	@Override
	public void touchesBeganAtPoint(float x, float y) {
		
		// disable route creation
		current_route = null;
		
		// A ball still held from an earlier touch is released first, so at most one ball is held
		// at a time.
		if (pressed_ball != null) {
			touchesEndedAtPoint(x, y);
		}
		
		touching_screen = true;
		
		int index = getBallNearPoint(x, y);
		
		if (index >= 0) {
			
			pressed_ball = balls[index];
			
			// Only ST_ADULT balls can be picked up. The offset keeps the drag point relative to
			// the ball center.
			if (pressed_ball.state != Ball.ST_ADULT) {
				pressed_ball = null;
			}
			else {
				offset_x = x - pressed_ball.x;
				offset_y = y - pressed_ball.y;
				
				pressed_ball.state = Ball.ST_TOUCHED;
				// Picking up a ball detaches its existing routes, so the drag starts a fresh
				// route.
				cleanRouteofBall(pressed_ball);
			}
		}
		else {
			pressed_ball = null;
		}
	}
	
	@Override
	public void touchesMovedAtPoint(float x, float y) {
		
		// Moves the point from the finger to where the ball center should be.
		x -= offset_x;
		y -= offset_y;
		
		if (pressed_ball != null) {
			Route route = pressed_ball.route;
			if (route != null) {
				int index = getBallAtPoint(x, y);
				if (index >= 0) {
					Ball b = balls[index];
					// Touching any other ball of the same color ends the drag. The route is joined
					// only if that ball is ST_ADULT or ST_STOP.
					if (b != pressed_ball && pressed_ball.color == b.color) {
						if (b.state == Ball.ST_ADULT || b.state == Ball.ST_STOP) {
							route.addPointsTo(b.x,b.y);
							matchRoute(route,b);
						}
						pressed_ball.state = Ball.ST_ADULT;
						pressed_ball = null;
						current_route = null;
					}
				}
				else {
					// An empty spot extends the route toward the point. Route.addPointsTo receives
					// this Game.
					route.addPointsTo(x, y, this);
				}
			}
			else {
				// A route starts only once the ball center is dragged past half a ball. With
				// ball_size2 25.7, a distance of 30 starts it, while 25.9 truncates to 25 and does
				// not.
				if ((int)pressed_ball.getDistanceToPoint(x, y) > ball_size2) {
					current_route = createRoute(pressed_ball);
					pressed_ball.newCombo();
					current_route.addPointsFrom(x, y, pressed_ball);
					pressed_ball.redirect = 1;
				}
			}
		}
	}
	
	@Override
	public void touchesEndedAtPoint(float x, float y) {
		
		// Lifting the finger returns a held ball to ST_ADULT and stops any route being drawn.
		touching_screen = false;
		moving_touch = false;
		
		if (pressed_ball != null) {
			if (pressed_ball.state == Ball.ST_TOUCHED) {
				pressed_ball.state = Ball.ST_ADULT;
			}
		}
		
		current_route = null;
		pressed_ball = null;
	}
	
	/**
	 * Level a new game starts at. reset sets current_level to it and level_points to it plus one.
	 */
	byte start_from_level;
	/**
	 * Zero-based level. It is shown plus one, and newBall uses it to widen the color range.
	 */
	byte current_level;
	
	/*global balls props*/	
	boolean createBall;
}
