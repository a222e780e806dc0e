/*
 * Sprite for one ball. reset places it just outside a random screen edge as an embryo aimed at a
 * random point in the central half of the screen. doAction runs each tick: it counts down the
 * embryo time, then moves the ball by speed × unit vector, either in a straight line that bounces
 * off the edges or along a Route point by point, reporting each reached node to App.game. draw
 * shows the embryo bitmap, a six-frame adult animation, or an explosion with a rising score text.
 * The combo counter is static and shared by all balls.
 */
package com.fenvotor.android.bigbangboom;

import android.graphics.Canvas;
import android.util.FloatMath;

import java.util.Random;

public class Ball extends Sprite{
	/** Ball states */
	public static byte ST_EMBRION = 0;
	public static byte ST_BABY = 1;
	public static byte ST_ADULT = 2;
	public static byte ST_TOUCHED = 8;
	public static byte ST_STOP = 3;
	public static byte ST_EXPLOSION = 4;
	public static byte ST_DEAD = 5;

	/**
	 * Shared by all balls; newCombo takes the current value and then increments it, so each call
	 * gets a new id.
	 */
	static int next_combo = 0;
	static byte last_position;
	
	int color;

	byte state;

	/**
	 * Frame runs 0..5 within the ball's colour strip; frame_change counts draws until the next
	 * frame.
	 */
	byte frame = 0;
	byte frame_change = 0;

	/**
	 * Unit direction vector, normalised by calcVectorTo and calcVectorToRoute, and scaled by speed
	 * when moving.
	 */
	float vx;
	float vy;
	
	Route route;
	/**
	 * A value of 1 makes the next doAction re-aim at the route, after which it is set to 2.
	 */
	byte redirect;
	int route_node;
	int route_dir;

	/**
	 * Current explosion frame; a negative value counts up to zero before any frame is drawn.
	 */
	int explosion;
	int explosion_counter;
	float explosion_left;
	float explosion_top;
	boolean freeze_explosion;
	int combo;

	String stScore;
	float score_offset;

	int ticks_born;

	final byte EMBRION_TIME = Constants.EMBRION_TIME;

	float embrion_left;
	float embrion_top;

	/**
	 * Distance left to the current route point; zero or less means a new target must be fetched.
	 */
	float target_distance = 0f;
	float speed = 1f;

	public Ball() {
		super();
	}

	@Override
	public void draw(Canvas canvas) {
		if(state==Constants.ST_HIDDEN)
			return;
		if(state==Constants.ST_EMBRION){
			// The embryo is drawn at the edge-clamped position from reset, because the sprite
			// itself sits off-screen.
			canvas.drawBitmap(App.game.bm_embrion[color],embrion_left,embrion_top,null);
		}else{

			super.draw(canvas);

			if(state==Constants.ST_EXPLOSION){
				
				if(explosion>=0){
					if(explosion>=0){
						canvas.drawBitmap(App.game.getExplosionFrame(explosion),explosion_left,explosion_top, null);

						// The counter starts at 0 after reset, so the first draw advances at once
						// and later draws advance every second call. From frame 0, reaching 15
						// takes 29 draws.
						if(--explosion_counter<=0){
							explosion_counter=2;
							explosion++;
							// At frame 10 the sprite is hidden; at EXPLOSION_FRAMES (15) the ball
							// becomes ST_DEAD.
							if(explosion==10){
								visible = false;
							}else if(explosion==Constants.EXPLOSION_FRAMES){
								state = Constants.ST_DEAD;
							}
						}
						if(!freeze_explosion){
							// Shadow drawn 2px down-right first; score_offset decreasing by 0.9
							// per draw makes the text rise.
							canvas.drawText(stScore, x+2, y+ score_offset+2, App.game.paint_ball_score_shadow);
							canvas.drawText(stScore, x, y+ score_offset, App.game.paint_ball_score);
							score_offset-=0.9f;
						}
					}else
						explosion++;
				}else{
					explosion++;
				}
			}else if(state==Constants.ST_ADULT){
				if(--frame_change<=0){
					if(++frame==6)frame=0;
					frame_change = 15;
					// Each colour owns six consecutive bitmaps, so colour 2 frame 3 is index 15.
					// Frames change every 15 draws.
					setBitmap(App.game.bm_balls[(color*6)+frame]);
				}
			}
		}
	}
	
	public void explode(int delay){
		state = ST_EXPLOSION;
		// A larger delay starts the sequence at a later frame: delay 2 begins at frame 6.
		explosion = delay*3;
		vx=0f;vy=0f;
		score_offset=-10;
		// The explosion image is placed 0.9 of the ball width up and left of x,y.
		float w_exp = w*0.9f;
		explosion_left = x - w_exp;
		explosion_top = y - w_exp;
	}
	
	public void stop(){
		state = ST_STOP;
		vy=0f;
		vx=0f;
	}
	
	public void setScore(String score){
		stScore = score;
		score_offset=-3;
	}
	public void newCombo(){
		combo = next_combo;
		next_combo++;
	}
	public void setCombo(int combo){
		this.combo = combo;
	}
	public float getDistanceToPoint(float px,float py){
		float dx = x - px;
		float dy = y - py;
		return FloatMath.sqrt((dx*dx)+(dy*dy));
	}
	public void reset(Random r,int w_area,int h_area,float size,int side){            
		h = size;
		w = size;
		w2 = h2 = size/2;
		explosion=0;
		explosion_counter=0;
		freeze_explosion = false;
		route = null;

		// Speed scales with size: size 40 gives 0.042 × 40 = 1.68 per tick.
		speed = (Constants.BALL_SPEED*size);
		
		ticks_born = EMBRION_TIME;
		state = Constants.ST_EMBRION;
		float bx = 0;
		float by = 0;

		float embrion_size = App.game.embrion_size;
		// side: 0 top, 1 bottom, 2 left, 3 right
		switch(side){
		case 0:
			bx = r.nextInt(w_area);
			by = -size;
			
			embrion_left = bx - embrion_size/2;
			embrion_top = 0;
			break;
		case 1:
			bx = r.nextInt(w_area);
			by = h_area+size;

			embrion_left = bx - embrion_size/2;
			embrion_top = h_area-embrion_size;
			break;
		case 2:
			by = r.nextInt(h_area);
			bx = -size;

			embrion_left = 0;
			embrion_top = by - embrion_size/2;
			break;
		case 3:
			by = r.nextInt(h_area);
			bx = w_area+size;

			embrion_left = w_area-embrion_size;
			embrion_top = by - embrion_size/2;
			break;
		}
		
		setPosition(bx, by);
		
		
		// The target lies in the central half: for w_area 480, tw is 240 and margin_x is 120, so
		// tx falls in [120, 360).
		float tw = w_area*0.5f;//%of the screen
		float th = h_area*0.5f;
		int margin_x = ((int)(w_area-tw))>>1;
		int margin_y = ((int)(h_area-th))>>1;
		float tx, ty;
		if(side==0 || side==1){
			tx = r.nextInt((int)tw)+margin_x;
			ty = (h_area>>1);
		}else{
			tx = (w_area>>1);
			ty = r.nextInt((int)th)+margin_y;
		}

        // calcVectorTo returns false only when the target equals the position. The start is
        // off-screen and the target is inside, so they differ.
        while(!calcVectorTo(tx, ty)){
        }
		visible = true;
	}
	/**
	 * On zero distance it returns false and leaves vx and vy unchanged.
	 */
	public boolean calcVectorTo(float tx,float ty){
		float dx = tx - x;
		float dy = ty - y;
		float distance = FloatMath.sqrt((dx*dx)+(dy*dy));
        if(distance>0){
        	vx = dx/distance;
        	vy = dy/distance;
        	return true;
        }
        return false;
	}
	
	/**
	 * Returns false when there is no route, the route gives no point, or the ball already sits on
	 * that point.
	 */
	public boolean calcVectorToRoute(){
		if(route==null)return false;
		Point p = route.nextPoint(this);
        if(p!=null){
        	float prev_vx = vx;
        	float prev_vy = vy;
        	float dx = p.x - x;
        	float dy = p.y - y;
        	target_distance = FloatMath.sqrt((dx*dx)+(dy*dy));
        	
            if(target_distance>0){
            	vx = dx/target_distance;
            	vy = dy/target_distance;
            	if(vx==0 && vy==0){
            		vx = prev_vx;
            		vy = prev_vy;
            	}
            	return true;
            }
        }
		return false;
	}
	
	public synchronized void doAction(int maxX,int maxY){
		// Stop, explosion, dead, hidden and touched (8) are all at least ST_STOP, so balls in
		// those states never move.
		if(state>=ST_STOP)return;
		if(state==ST_EMBRION){
			if(--ticks_born<=0){
				// The embryo goes straight to ST_ADULT once EMBRION_TIME (50) ticks have passed.
				state=ST_ADULT;
			}
		}else{	
			if(redirect==1){
				if(!calcVectorToRoute()){
					setPosition(x+(speed*vx),y+(speed*vy));
				}
				redirect = 2;
			}else{
				if(target_distance<=0){
					if(!calcVectorToRoute()){
						setPosition(x+(speed*vx),y+(speed*vy));
					}
				}else if(target_distance<=speed){
					// Overshoot is carried over: with speed 1.68 and target_distance 0.5, the ball
					// snaps to the point and then moves the remaining 1.18 along the new
					// direction.
					float pending = speed-target_distance;
					Point p = (route!=null && route.state==Constants.ROUTE_ACTIVE)?route.nextPoint(this):null;
					if(p!=null){
						setPosition(p.x,p.y);
						route_node += route_dir;
						App.game.ballReachedNode(this);

	                    // When the route is emptied, the route is cleaned and the leftover
	                    // movement becomes the old target_distance, so target_distance ends at 0.
	                    if(route.pointsSize()<=0){
	                    	App.game.cleanRoute(this,true);
	                    	pending = target_distance;
	                    }else{
	                    	calcVectorToRoute();
	                    }
	                    setPosition(x+(vx*pending),y+(vy*pending));
	                    target_distance -= pending;
					}else{
						target_distance = 0f;
					}
				}else{
					setPosition(x+(speed*vx),y+(speed*vy));
					target_distance -= speed;
				}
			}
			// Bouncing applies only off-route. A component flips only while it points outward, so
			// a ball still beyond an edge does not flip back and forth.
			if(route==null){
				if(vx<0 && left<0)
					vx = -vx;
				else if(vx>0 && x>=maxX)
					vx = -vx;

				if(vy<0 && y<0)
					vy = -vy;
				else if(vy>0 && y>=maxY)
					vy = -vy;
			}
		}
	}
	
	public void setRoute(Route r,int dir){
		route = r;
		route_dir = dir;
		// Travelling toward the tail starts at the last point and steps by -1; toward the head it
		// starts at 0 and steps by +1.
		if(dir==Constants.DIR_TO_TAIL){
			route_node = r.pointsSize()-1;
		}else{
			route_node = 0;
		}
	}
	public boolean isHitting(Ball b){
		// A cheap bounding-box rejection comes first; then centres closer than this ball's width
		// count as a hit.
		if(b.bottom < top || b.top > bottom || b.right < left || b.left > right ){
			return false;
		}
		return (distanceToBall(b)<w);	
	}
	public float distanceToBall(Ball b){
		float dx = b.x - x;
		float dy = b.y - y;
		return FloatMath.sqrt((dx*dx)+(dy*dy));
	}

}
