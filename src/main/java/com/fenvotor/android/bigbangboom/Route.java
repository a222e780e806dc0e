package com.fenvotor.android.bigbangboom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.FloatMath;

public class Route {

	static short node_size;

	/**
	 * Pool of 512 points shared by all routes. A point is in use while holders is above 0, and a
	 * point shared by several routes counts one holder per route.
	 */
	static Point global_points[] = new Point[Constants.TOTAL_POINTS];
	static short first_global_point;
	static short empty_point = 0;
	
	// Reserva global de puntos compartida por todas las rutas

	public static void initRoutes(){
		
		// first_global_point is the lowest pool index that draw() visits.
		for(int i=Constants.TOTAL_POINTS-1; i>=0; i--){
			Point p = new Point();
			global_points[i] = p;
		}
		
		first_global_point = Constants.TOTAL_POINTS-1;
	}
	
	/**
	 * Takes the highest free slot, gives it one holder and lowers first_global_point so draw()
	 * reaches it. Returns null when all 512 points are held.
	 */
	public static Point getNewPoint(){
		
		Point p=null;
		for(int i=Constants.TOTAL_POINTS-1; i>=0; i--){
			p = global_points[i];
			if(p.holders==0){		
				p.holders++;
				if(i<first_global_point) first_global_point = (short) i;
				return p;
			}
		}		
		
		return null;
	}
	
	/**
	 * After releases, moves first_global_point up to the lowest held slot. If nothing is held, it
	 * stays where it was.
	 */
	public static void refreshPoints(){
		

		Point p;
		for(int i=0; i<Constants.TOTAL_POINTS; i++){
			p = global_points[i];
			if(p.holders>0){
				first_global_point = (short) i;
				return;
			}
		}
		
	}
	
	public static final byte DIR_TO_HEAD = 1;
	public static final byte DIR_TO_TAIL = -1;

	public float SEPARATION = 12;

	Point[] points = new Point[Constants.ROUTE_POINTS];
	short first_point;
	short last_point;

	Ball tail_eater;
	Ball head_eater;

	byte state, color;

	/**
	 * Shares r's points rather than copying them. Each point gains a holder, so clearing r does
	 * not free it.
	 */
	public void addPointsOfRoute(Route r, boolean inverted){
		
		// Añade los puntos de la ruta r a la ruta actual.
		
		// Si inverted=true, se invierte el orden de los puntos al copiar.
		
		Point p;
		if(!inverted) for(int i=r.first_point; i<r.last_point; i++){
			
			p = r.points[i];			
			p.holders++;  // Para que no sea aniquilado
			
			points[last_point++] = p;
			
			
		}
			
		else for(int i=r.last_point-1; i>=r.first_point; i--){
			
			p = r.points[i];			
			p.holders++;
			
			points[last_point++] = p;
			
		}
			
	}
	
	public boolean isComplete(){
		return tail_eater != null && head_eater != null;		
	}
	
	public int pointsSize(){
		return last_point-first_point;		
	}
	
	public void removeEater(Ball m){
		if(tail_eater == m) tail_eater = null;
		if(head_eater == m) head_eater = null;		
	}
	
	public boolean isEater(Ball m){
		return tail_eater == m || head_eater == m;		
	}
	
	public boolean isHead(Ball m){
		return head_eater == m;		
	}
	
	public boolean isTail(Ball m){
		return tail_eater == m;		
	}
	
	public void setTail(Ball m){
		tail_eater = m;	
	}
	
	public void setHead(Ball m, boolean recalc_node){
		
		// Pone un eater en cabeza. No deja que sea el mismo que en cola
		
		if(m != tail_eater) {
			head_eater = m;
			if(recalc_node) m.route_node = last_point-1;
		}
		
	}
	
	/**
	 * Resets the indices without releasing holders; clear() is what frees the points.
	 */
	public void reset(Ball m){
		
		// Reconfigura la ruta.
		
		first_point = last_point = 0;
		tail_eater = m;
		head_eater = null;
		state = Constants.ROUTE_ACTIVE;
		color = 8;
		
	}
	
	public boolean hasEater(){
		return tail_eater != null || head_eater != null;		
	}
	
	/**
	 * A ball heading to the tail takes the last point and any other ball takes the first. Returns
	 * null when the route is empty.
	 */
	public Point nextPoint(Ball m){
		
		// El metodo no verifica si el punto ha sido alcanzado
		
		if(last_point <= first_point) return null;
			
		else if(m.route_dir == DIR_TO_TAIL) return points[last_point-1];
		else return points[first_point];
		
	}
	
	public int nNodes(){
		// Puntos actuales
		return last_point - first_point;
	}
	
	public int getCombo(){
		
		return tail_eater != null?tail_eater.combo:head_eater != null?head_eater.combo:-1;
		
	}
	
	public boolean oldRoute(){
		
		return tail_eater != null && head_eater == null && tail_eater.state == Ball.ST_STOP ||
		       head_eater != null && tail_eater == null && head_eater.state == Ball.ST_STOP;
	}
	
	public void removeLastPoint(){
		if(last_point > first_point){
			last_point--;
			points[last_point].holders--;
			points[last_point] = null;
			refreshPoints();
		}
	}
	
	public void removeFirstPoint(){
		if(last_point > first_point){
			points[first_point].holders--;
			points[first_point] = null;
			first_point++;
			refreshPoints();
		}
	}
	
	public void addPoint(float x, float y){

		if(last_point >= Constants.ROUTE_POINTS) return;
		
		Point p = getNewPoint();
		p.x = x;
		p.y = y;
		p.color = color;
		

		points[last_point++] = p;
		
	}
	
	/**
	 * Builds the route backwards from the contact point toward the ball, one point every
	 * SEPARATION pixels, and stops within the ball's half width w2.
	 */
	public void addPointsFrom(float pt_x, float pt_y, Ball ball){

		// Sólo se conecta si la ruta está vacía
		if(last_point > first_point) return;

		// Nodo_camino de m a punto, asumiendo que punto es ocupado por eater
		float vx_to_c_eater = pt_x - ball.x, vy_to_c_eater = pt_y - ball.y,
				len_to_eater = FloatMath.sqrt(vx_to_c_eater*vx_to_c_eater + 
						vy_to_c_eater*vy_to_c_eater);
		
		vx_to_c_eater /= len_to_eater; vy_to_c_eater /= len_to_eater;
		
		float ox = pt_x, oy = pt_y;
		float radio = ball.w2;
		
		// Reserves the slots in front of the contact point, one per SEPARATION, which is never fewer
		// than the fill needs. With distance 60, SEPARATION 12 and w2 10, last_point becomes 5
		// (60/12). The contact point lands at 5 and the fill covers 4 down to 1, so first_point ends
		// at 1.
		last_point += len_to_eater/SEPARATION;
		
		if(last_point>=Constants.ROUTE_POINTS) last_point=Constants.ROUTE_POINTS-1;
		
		// Añadir punto de contacto con eater
		Point p = getNewPoint();
		p.x = ox;
		p.y = oy;
		p.color = color;

		points[last_point++] = p;
		
		len_to_eater -= SEPARATION;
		int ol = last_point-2;  // Saltando contacto con eater
		
		while(len_to_eater>radio){

			ox -= SEPARATION*vx_to_c_eater;  // Va de atrás a adelante
			oy -= SEPARATION*vy_to_c_eater;

			p = getNewPoint();
			p.x = ox;
			p.y = oy;
			p.color = color;

			points[ol--] = p;
			
			
			len_to_eater -= SEPARATION;
			
		}
		
		first_point = (short) (ol+1);
		
	}
	
	/**
	 * Adds a point every SEPARATION pixels toward (x, y), but not (x, y) itself. The leftover
	 * distance is measured again from the last point on the next call.
	 */
	public void addPointsTo(float x, float y){
		
		if(last_point >= Constants.ROUTE_POINTS) return;
			
		if(last_point<=first_point){
			// Primer punto
			first_point = last_point = 0;
			addPoint(x, y);
			
		} else {
			
			// Añado un punto intermedio por cada SEPARATION píxeles
			
			Point p = points[last_point-1];

			float vx_to_c_eater = x - p.x, vy_to_c_eater = y - p.y,
			len_to_eater = FloatMath.sqrt(vx_to_c_eater*vx_to_c_eater +
						vy_to_c_eater*vy_to_c_eater);

			vx_to_c_eater /= len_to_eater; vy_to_c_eater /= len_to_eater;
			
			// Desde el último punto
			float ox = p.x, oy = p.y;
			while(len_to_eater>SEPARATION){
				ox += SEPARATION*vx_to_c_eater;
				oy += SEPARATION*vy_to_c_eater;
				addPoint(ox, oy);
				len_to_eater -= SEPARATION;   // Nuevo punto
			}
		}
		
	}
	
	/**
	 * Stops when a new point lands on another ST_ADULT or ST_STOP ball of the tail eater's colour.
	 * The route is then closed at that ball's centre, passed to the game and the touch is released.
	 * Needs tail_eater.
	 */
	public void addPointsTo(float x, float y, Game game){

		if(last_point >= Constants.ROUTE_POINTS) return;
			
		if(last_point<=first_point){
			
			// Primer punto de la ruta 
			
			first_point = last_point = 0;
			addPoint(x, y);
			
		} else {
			
			// Añado un punto intermedio por cada SEPARATION píxeles
			
			Point p = points[last_point-1];

			float vx_to_c_eater = x - p.x, vy_to_c_eater = y - p.y,
					len_to_eater = FloatMath.sqrt(vx_to_c_eater*vx_to_c_eater +
							vy_to_c_eater*vy_to_c_eater);

			vx_to_c_eater /= len_to_eater; vy_to_c_eater /= len_to_eater;

			// Desde el último punto
			float ox = p.x, oy = p.y;
			while(len_to_eater>SEPARATION){

				ox += SEPARATION*vx_to_c_eater;
				oy += SEPARATION*vy_to_c_eater;
				addPoint(ox, oy);

				int mallado_id = game.getBallAtPoint(ox, oy);

				// Si es una bola con igual color y diferente a mi
				if(mallado_id>=0){
					Ball bm = game.balls[mallado_id];
					if(bm != tail_eater && tail_eater.color == bm.color &&
						(bm.state == Ball.ST_ADULT || bm.state == Ball.ST_STOP)){
						addPointsTo(bm.x, bm.y);
						game.matchRoute(this, bm);

						tail_eater.state = Ball.ST_ADULT;

						game.releaseTouch();

						break;
					}
				}

				len_to_eater -= SEPARATION;   // Nuevo punto
			}
		}
	}
	
	public void setColor(int color){
		
		this.color = (byte) color;
		for(int i=first_point; i<last_point; i++) 
			if(points[i]!=null) 
				points[i].color = this.color;
			else
				System.out.println("Punto nulo:"+i+"    first:"+first_point+"   last:"+last_point);
			
	}
	
	public void clear(){

		// Elimina la ruta y desbloquea los puntos
		
		for(int i=first_point; i<last_point; i++){
			if(points[i]!=null){
				points[i].holders--;
				points[i] = null;
			}
		}
		
		refreshPoints();
		
	}
	
	/**
	 * Draws every held pool point, whichever route holds it, centred by node_size. path is indexed
	 * by point colour, so it needs an entry for colour 8, which reset() sets.
	 */
	public static void draw(Canvas canvas){
		
		Bitmap path[] = App.game.bm_path;
				
		for(int i=Constants.TOTAL_POINTS-1; i>=first_global_point; i--){
		
			Point p = global_points[i];
			if(p.holders==0) continue;
			canvas.drawBitmap(path[p.color], p.x-node_size, p.y-node_size, null);	

		}		
	}
}
