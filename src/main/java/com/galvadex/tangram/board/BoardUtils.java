/*
 * Builds tangram pieces from shape records and supplies the geometry used to place, move and match
 * them. Each list loader disposes and clears the caller's previous pieces, sizes pieces through
 * calcRadius from a divisor in the data, builds a Triangle, Square or Parallelogram per record,
 * then shifts the set toward the screen center. The static radius fields and assayDistance are
 * shared state set by calcRadius and read by every piece constructor call and by the snapping
 * helpers. So calcRadius, directly or through a list loader, must run before loadShapes(Shape),
 * assayVertices or autoAssay give sized results.
 */
package com.galvadex.tangram.board;

import com.galvadex.tangram.App;
import com.galvadex.tangram.common.Adjacent;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Parallelogram;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;
import com.galvadex.tangram.geometry.Rectangle;
import com.galvadex.tangram.geometry.Square;
import com.galvadex.tangram.geometry.Triangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 积木帮助类
public final class BoardUtils {
	
	// 积木变量
	public static float assayDistance;
	/**
	 * Set together by calcRadius and passed as the size argument when a piece is built; as static
	 * floats they read 0 until calcRadius has run.
	 */
	public static float radius_rt;	// 大四边形半径
	public static float radius_tl;	// 大三角形半径
	public static float radius_tm;	// 中三角形半径
	public static float radius_ts;	// 小三角形半径
	public static float radius_sq;	// 方形半径
	public static float radius_pm; 	// 平行四边形
	
	// 计算背景块半径
	public static void calcRadius(float divisor) {
		// All sizes derive from half the screen width. Example: center_x 360 and divisor 4 give
		// radius 90 × 1.414 ≈ 127.3, offset ≈ 2.55, assayDistance ≈ 9.09, radius_tl ≈ 63.6,
		// radius_tm ≈ 45.0, radius_ts and radius_sq ≈ 31.8, and radius_pm ≈ 22.5. The fields are
		// static, so each load overwrites the sizes used by every later load.
		App.radius = App.center_x / divisor * (float)Math.sqrt(2.0f);
		App.offset = App.radius / 50.0f;
		assayDistance = App.radius / 14.0f;
		radius_rt = App.radius * 0.63f;
		radius_tl = 0.5f * App.radius;
		radius_tm = 0.25f * App.radius * (float)Math.sqrt(2.0f);
		radius_ts = 0.25f * App.radius;
		radius_sq = 0.25f * App.radius;
		radius_pm = 0.125f * App.radius * (float)Math.sqrt(2.0f);
	}
	
	/**
	 * 积木加载数据
	 * data 数据文件 
	 * indexs 积木索引
	 * datas 积木集合
	 */
	public static void loadShapes(ShapesData data, List<Integer> indexs, HashMap<Integer, Polygon> datas){
		// Builds pieces with isbmp false; every other effect is that of the four-argument
		// overload.
		loadShapes(data, indexs, datas, false);
	}
	
	/**
	 * 积木加载数据
	 * data 数据文件 
	 * indexs 积木索引
	 * datas 积木集合
	 */
	public static void loadShapes(ShapesData data, List<Integer> indexs, HashMap<Integer, Polygon> datas, boolean isbmp){
		// Releases each polygon registered under the previous ids before both collections are
		// emptied; clearing first would drop the only references to them undisposed. Ids with no
		// map entry or a null entry are skipped.
		for(int i = 0; i < indexs.size(); i++){
			int id = indexs.get(i);
			if(datas.containsKey(id)){
				Polygon p = datas.get(id);
				if(p != null){
					p.dispose();
				}
			}
		}
		datas.clear();
		indexs.clear();
		
		// With null data the caller is left with empty collections, and the radius fields keep the
		// sizes from the last load.
		if(data == null) return;
		
		// 计算背景块半径
		calcRadius(data.divisor);
		
		List<Shape> shapes = data.shapes;
		for (int i = 0; i < shapes.size(); i++)
		{
			Shape p = shapes.get(i);
			if(p != null){
				int index = p.index;
				int sapid = p.sapid;
				float angle = p.angle;
				int flip = p.flip;
				// Record coordinates are fractions scaled by App.center_x and App.center_y; with
				// center_x 360, an x of 0.5 places the origin at 180.
				Point origin = new Point(p.x * App.center_x, p.y * App.center_y);
				
				// The id is listed before the switch, so a sapid that matches no case still adds
				// it to indexs while datas gets no entry for it.
				indexs.add(index);
				Polygon polygon = null;
				// Both large triangles share radius_tl and both small ones radius_ts, so each pair
				// differs only by id, angle and flip. A repeated index replaces the earlier map
				// entry while indexs lists it twice.
				switch (sapid) {
					case App.shape_l1:
						polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
						break;
					case App.shape_l2:
						polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
						break;
					case App.shape_tm:
						polygon = new Triangle(index, sapid, origin, radius_tm, angle, flip, isbmp);
						break;
					case App.shape_sq:
						polygon = new Square(index, sapid, origin, radius_sq, angle, flip, isbmp);
						break;
					case App.shape_s1:
						polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
						break;
					case App.shape_s2:
						polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
						break;
					case App.shape_pm:
						polygon = new Parallelogram(index, sapid, origin, radius_pm, angle, flip, isbmp);
						break;
				}
				if(polygon != null){
					datas.put(index, polygon);
				}
			}
		}
		
		// Centering runs after every piece exists because it needs the union of all their bounds.
		Point center = new Point(App.screen_width / 2.0f, App.screen_height / 2.0f);
		shapesAutoCenter(indexs, datas, center);
	}
	
	/**
	 * 积木加载数据
	 * source 底板数据
	 * data 积木数据
	 * indexs 积木索引
	 * datas 积木集合
	 */
	public static void loadShapes(boolean isfirst, ShapesData source, ShapesData data, List<Integer> indexs, HashMap<Integer, Polygon> datas){
		// Builds pieces with isbmp false.
		loadShapes(isfirst, source, data, indexs, datas, false);
	}
	
	/**
	 * 积木加载数据
	 * source 底板数据
	 * data 积木数据
	 * indexs 积木索引
	 * datas 积木集合
	 */
	public static void loadShapes(boolean isfirst, ShapesData source, ShapesData data, List<Integer> indexs, HashMap<Integer, Polygon> datas, boolean isbmp){
		// Same dispose-then-clear order as the other map loader, for the same reason.
		for(int i = 0; i < indexs.size(); i++){
			int id = indexs.get(i);
			if(datas.containsKey(id)){
				Polygon p = datas.get(id);
				if(p != null){
					p.dispose();
				}
			}
		}
		datas.clear();
		indexs.clear();
		
		// Only source is checked up front; when data is null the board records themselves become
		// the pieces.
		if(source == null) return;
		
		// 计算背景块半径
		calcRadius(isfirst ? source.divisor : data.divisor);

		// Sizes come from the board's divisor when isfirst is true and from the piece data's
		// otherwise. Each board record is a slot: with piece data, every piece sharing the slot's
		// sapid is built there, keeping the piece's index and istlt flag but taking the slot's
		// position, angle and flip.
		List<Shape> boards = source.shapes;
		List<Shape> shapes = data != null ? data.shapes : null;
		for (int i = 0; i < boards.size(); i++)
		{
			Shape b = boards.get(i);
			if(b != null){
				int index = b.index;
				int sapid = b.sapid;
				float angle = b.angle;
				int flip = b.flip;
				if(data != null){
					// 同类积木依次横向错开
					int z = 0;
					for(int x = 0; x < shapes.size(); x++){
						Point origin = new Point(b.x * App.center_x, b.y * App.center_y);
						Shape p = shapes.get(x);
						// Matching is by sapid only, so every piece record of that kind lands on
						// this slot; a sapid repeated across slots would build the same indexes
						// again.
						if(sapid == p.sapid){
							index = p.index;
							origin.add(z  * 20, 0.0f);
							indexs.add(index);
							Polygon polygon = null;
							switch (sapid) {
								case App.shape_l1:
									polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
									break;
								case App.shape_l2:
									polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
									break;
								case App.shape_tm:
									polygon = new Triangle(index, sapid, origin, radius_tm, angle, flip, isbmp);
									break;
								case App.shape_sq:
									polygon = new Square(index, sapid, origin, radius_sq, angle, flip, isbmp);
									break;
								case App.shape_s1:
									polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
									break;
								case App.shape_s2:
									polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
									break;
								case App.shape_pm:
									polygon = new Parallelogram(index, sapid, origin, radius_pm, angle, flip, isbmp);
									break;
							}
							if(polygon != null){
								// Only this path copies istlt; pieces built straight from slots
								// never have it set here.
								polygon.setTlt(p.istlt);
								datas.put(index, polygon);
							}
							
							// The step direction depends on the slot: with b.x below 0.5
							// successive matches shift by 0, +20, +40 px; otherwise by 0, −20, −40
							// px. z starts at 0 again for each slot.
							if(b.x < 0.5f){
								z = z + 1;
							}
							else{
								z = z - 1;
							}
						}
					}
				}
				else{
					Point origin = new Point(b.x * App.center_x, b.y * App.center_y);
					if(indexs != null) indexs.add(index);
					Polygon polygon = null;
					switch (sapid) {
						case App.shape_l1:
							polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
							break;
						case App.shape_l2:
							polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
							break;
						case App.shape_tm:
							polygon = new Triangle(index, sapid, origin, radius_tm, angle, flip, isbmp);
							break;
						case App.shape_sq:
							polygon = new Square(index, sapid, origin, radius_sq, angle, flip, isbmp);
							break;
						case App.shape_s1:
							polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
							break;
						case App.shape_s2:
							polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
							break;
						case App.shape_pm:
							polygon = new Parallelogram(index, sapid, origin, radius_pm, angle, flip, isbmp);
							break;
					}
					if(polygon != null){
						datas.put(index, polygon);
					}
				}
			}
		}
		
		Point center = new Point(App.screen_width / 2.0f, App.screen_height / 2.0f);
		// isfirst centers the union box on both axes. Otherwise shapesAutoCenter2 centers only
		// vertically and shifts every piece horizontally by screen_width/2 − center_x/2, whatever
		// the pieces' extent.
		if(isfirst)
			shapesAutoCenter(indexs, datas, center);
		else 
			shapesAutoCenter2(indexs, datas, center);
	}
	
	/**
	 * 积木加载数据
	 * data 数据文件 
	 * datas 积木集合
	 */
	public static void loadShapes(ShapesData data, List<Polygon> datas){
		
		// List form: pieces are kept in record order with no id list, and null or unmatched
		// records are left out.
		for(int i = 0; i < datas.size(); i++){
			Polygon p = datas.get(i);
			if(p != null){
				p.dispose();
			}
		}
		datas.clear();
		
		if(data == null) return;
		
		// 计算背景块半径
		calcRadius(data.divisor);
		
		List<Shape> shapes = data.shapes;
		for (int i = 0; i < shapes.size(); i++)
		{
			// Goes through the single-record loader with isbmp false, so this overload never
			// passes isbmp true.
			Polygon polygon = loadShapes(shapes.get(i));
			if(polygon != null){
				datas.add(polygon);
			}
		}
		
		Point center = new Point(App.screen_width / 2.0f, App.screen_height / 2.0f);
		shapesAutoCenter(datas, center);
		
	}
	
	/**
	 * 积木加载数据
	 * p 积木数据
	 */
	public static Polygon loadShapes(Shape p){
		// Reads the static radius fields, so sizes are those from the most recent calcRadius call,
		// or 0 before any.
		return loadShapes(p, false);
	}
	
	/**
	 * 积木加载数据
	 * p 积木数据
	 */
	public static Polygon loadShapes(Shape p, boolean isbmp){
		
		// Returns null for a null record or a sapid outside the seven handled ids; the list loader
		// skips such results.
		if(p == null) return null;
		
		int index = p.index;
		int sapid = p.sapid;
		float angle = p.angle;
		int flip = p.flip;
		Point origin = new Point(p.x * App.center_x, p.y * App.center_y);
		
		Polygon polygon = null;
		switch (sapid) {
			case App.shape_l1:
				polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
				break;
			case App.shape_l2:
				polygon = new Triangle(index, sapid, origin, radius_tl, angle, flip, isbmp);
				break;
			case App.shape_tm:
				polygon = new Triangle(index, sapid, origin, radius_tm, angle, flip, isbmp);
				break;
			case App.shape_sq:
				polygon = new Square(index, sapid, origin, radius_sq, angle, flip, isbmp);
				break;
			case App.shape_s1:
				polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
				break;
			case App.shape_s2:
				polygon = new Triangle(index, sapid, origin, radius_ts, angle, flip, isbmp);
				break;
			case App.shape_pm:
				polygon = new Parallelogram(index, sapid, origin, radius_pm, angle, flip, isbmp);
				break;
		}
		return polygon;
	}
	
	/**
	 * 积木居中显示
	 */
	public static void shapesAutoCenter2(List<Polygon> datas, Point center){
		// Vertical only: the box's vertical midpoint goes to center.y and x always shifts by
		// center.x − center_x/2. Example: center (360, 640), center_x 360 and y bounds 100 to 300
		// give delta (180, 440). An empty list moves nothing.
		if(!datas.isEmpty()){
			Rectangle rect = datas.get(0).getBounding();
			float minY = rect.y;	// 最小y坐标
			float maxY = rect.y + rect.height; // 最大y坐标
			
			int len = datas.size();
			for(int i = 1; i < len; i++){
				rect = datas.get(i).getBounding();
				minY = Math.min(minY, rect.y);
				maxY = Math.max(maxY, rect.y + rect.height);
			}
			moveRectangle(datas, center.sub(new Point(App.center_x / 2.0f, (minY + maxY) / 2.0f)));
		}
	}
	
	/**
	 * 积木居中显示
	 */
	public static void shapesAutoCenter(List<Polygon> datas, Point center){
		// Moves the midpoint of the union bounding box onto center. Example: x bounds 100 to 300
		// and y bounds 200 to 600 with center (360, 640) give midpoint (200, 400) and delta (160,
		// 240). An empty list moves nothing.
		if(!datas.isEmpty()){
			Rectangle rect = datas.get(0).getBounding();
			float minX = rect.x;	// 最小X坐标
			float minY = rect.y;	// 最小y坐标
			float maxX = rect.x + rect.width; // 最大x坐标
			float maxY = rect.y + rect.height; // 最大y坐标
			
			int len = datas.size();
			for(int i = 1; i < len; i++){
				rect = datas.get(i).getBounding();
				minX = Math.min(minX, rect.x);
				minY = Math.min(minY, rect.y);
				maxX = Math.max(maxX, rect.x + rect.width);
				maxY = Math.max(maxY, rect.y + rect.height);
			}
			moveRectangle(datas, center.sub(new Point((minX + maxX) / 2.0f, (minY + maxY) / 2.0f)));
		}
	}
	
	// 移动
	public static void moveRectangle(List<Polygon> datas, Point delta){
		// Every polygon gets the same delta, so the pieces keep their relative layout.
		for(int i = 0; i < datas.size(); i++){
			datas.get(i).move(delta);
		}
	}
	
	/**
	 * 积木居中显示
	 */
	public static void shapesAutoCenter2(List<Integer> indexs, HashMap<Integer, Polygon> data, Point center){
		// Same vertical-only rule as the list form; each id in indexs must have a polygon in data.
		if(!indexs.isEmpty()){
			Rectangle rect = data.get(indexs.get(0)).getBounding();
			float minY = rect.y;	// 最小y坐标
			float maxY = rect.y + rect.height; // 最大y坐标
			
			int len = indexs.size();
			for(int i = 1; i < len; i++){
				rect = data.get(indexs.get(i)).getBounding();
				minY = Math.min(minY, rect.y);
				maxY = Math.max(maxY, rect.y + rect.height);
			}
			moveRectangle(indexs, data, center.sub(new Point(App.center_x / 2.0f, (minY + maxY) / 2.0f)));
		}
	}
	
	/**
	 * 积木居中显示
	 */
	public static void shapesAutoCenter(List<Integer> indexs, HashMap<Integer, Polygon> data, Point center){
		// Same centering as the list form, reaching pieces through their ids; each id in indexs
		// must map to a polygon in data.
		if(!indexs.isEmpty()){
			Rectangle rect = data.get(indexs.get(0)).getBounding();
			float minX = rect.x;	// 最小X坐标
			float minY = rect.y;	// 最小y坐标
			float maxX = rect.x + rect.width; // 最大x坐标
			float maxY = rect.y + rect.height; // 最大y坐标
			
			int len = indexs.size();
			for(int i = 1; i < len; i++){
				rect = data.get(indexs.get(i)).getBounding();
				minX = Math.min(minX, rect.x);
				minY = Math.min(minY, rect.y);
				maxX = Math.max(maxX, rect.x + rect.width);
				maxY = Math.max(maxY, rect.y + rect.height);
			}
			moveRectangle(indexs, data, center.sub(new Point((minX + maxX) / 2.0f, (minY + maxY) / 2.0f)));
		}
	}
	
	/**
	 * 获取可视范围内积木的最大矩形
	 */
	public static Rectangle getRectangle(List<Integer> indexs, HashMap<Integer, Polygon> data){
		// Returns only the size of the union box, anchored at (0, 0) rather than at its position,
		// or null when indexs is empty. Example: x bounds 100 to 300 and y bounds 50 to 150 give
		// Rectangle(0, 0, 200, 100).
		if(!indexs.isEmpty()){
			Rectangle rect = data.get(indexs.get(0)).getBounding();
			float minX = rect.x;	// 最小X坐标
			float minY = rect.y;	// 最小y坐标
			float maxX = rect.x + rect.width; // 最大x坐标
			float maxY = rect.y + rect.height; // 最大y坐标
			
			int len = indexs.size();
			for(int i = 1; i < len; i++){
				rect = data.get(indexs.get(i)).getBounding();
				minX = Math.min(minX, rect.x);
				minY = Math.min(minY, rect.y);
				maxX = Math.max(maxX, rect.x + rect.width);
				maxY = Math.max(maxY, rect.y + rect.height);
			}
			return new Rectangle(0.0f, 0.0f, maxX - minX, maxY - minY);
		}
		return null;
	}
		
	// 移动
	public static void moveRectangle(List<Integer> indexs, HashMap<Integer, Polygon> data, Point delta){
		// Order of ids does not matter, but an id listed twice moves its piece twice.
		for(int i = 0; i < indexs.size(); i++){
			data.get(indexs.get(i)).move(delta);
		}
	}
	
	// 获取顶点集合
	public static void verticesClassify(int polygonId, List<Point> container, List<Point> duplicate, List<Integer> indexs, HashMap<Integer, Polygon> data, float offset){
		// container ends up with one entry for every distinct vertex of all pieces except the one
		// whose getIndex() equals polygonId. duplicate gets one entry for each position shared by two
		// or more of those pieces. Points match when they are equal or closer than offset; with
		// offset 0 only exact equality matches, because a distance is never below 0.
		int len = 0;
		container.clear();
		duplicate.clear();
		// The first piece in indexs order to bring a position supplies the stored Point object for
		// it.
		for(int i = 0; i < indexs.size(); i++){
			int index = indexs.get(i);
			Polygon polygon = data.get(index);
			if(polygon.getIndex() != polygonId){
				List<Point> vertices = polygon.getVertices();
				// A piece's own vertices are gathered apart and added after the piece, so they are
				// compared only with earlier pieces; two coinciding vertices of one piece never
				// count as a duplicate.
				List<Point> turnover = new ArrayList<Point>();
				for(int j = 0; j < vertices.size(); j++){
					boolean save = true;
					Point vertex = vertices.get(j);
					len = container.size();
					for(int k = 0; k < len; k++){
						Point svertex = container.get(k);
						if(vertex.equals(svertex) || vertex.dst(svertex) < offset){
							save = false;
							break;
						}
					}
					// A position already seen goes into duplicate once, however many further
					// pieces share it.
					if(!save) {
						save = true;
						len = duplicate.size();
						for(int k = 0; k < len; k++){
							Point dvertex = duplicate.get(k);
							if(vertex.equals(dvertex) || vertex.dst(dvertex) < offset){
								save = false;
								break;
							}
						}
						if(save) duplicate.add(vertex);
					}
					else turnover.add(vertex);
				}
				if(!turnover.isEmpty()) container.addAll(turnover);
			}
		}
	}
	
	// 获取顶点集合
	public static void verticesClassify2(int polygonId, List<Point> container, List<Point> duplicate, HashMap<Integer, Polygon> data, float offset){
		// Unlike verticesClassify, pieces are taken by map key 0 to data.size() − 1, so the keys
		// must be exactly that run; polygonId is compared with the key rather than getIndex(), and
		// getVertices2 supplies the points. Matching and the duplicate rules are the same.
		int len = 0;
		container.clear();
		duplicate.clear();
		for(int i = 0; i < data.size(); i++){
			if(i != polygonId){
				List<Point> vertices = data.get(i).getVertices2();
				List<Point> turnover = new ArrayList<Point>();
				for(int j = 0; j < vertices.size(); j++){
					boolean save = true;
					Point vertex = vertices.get(j);
					len = container.size();
					for(int k = 0; k < len; k++){
						Point svertex = container.get(k);
						if(vertex.equals(svertex) || vertex.dst(svertex) < offset){
							save = false;
							break;
						}
					}
					if(!save) {
						save = true;
						len = duplicate.size();
						for(int k = 0; k < len; k++){
							Point dvertex = duplicate.get(k);
							if(vertex.equals(dvertex) || vertex.dst(dvertex) < offset){
								save = false;
								break;
							}
						}
						if(save) duplicate.add(vertex);
					}
					else turnover.add(vertex);
				}
				if(!turnover.isEmpty()) container.addAll(turnover);
			}
		}
	}
	
	// 获取顶点集合
	public static void verticesClassify(int polygonId, List<Point> container, List<Point> duplicate, List<Integer> indexs, HashMap<Integer, Polygon> data){
		// Offset 0: only exactly equal points merge.
		verticesClassify(polygonId, container, duplicate, indexs, data, 0.0f);
	}
	
	// 获取顶点集合
	public static void verticesClassify2(int polygonId, List<Point> container, List<Point> duplicate, HashMap<Integer, Polygon> data){
		// Offset 0: only exactly equal points merge.
		verticesClassify2(polygonId, container, duplicate, data, 0.0f);
	}
	
	// 线段相交算法
	public static boolean intersectSegments(Point p1, Point p2, Point p3, Point p4, Point intersection){
		// Solves p1 + ua·(p2 − p1) = p3 + ub·(p4 − p3). Example: (0,0)–(2,2) against (0,2)–(2,0)
		// gives d = −8, ua = ub = 0.5 and intersection (1, 1).
		float x1 = p1.x, y1 = p1.y;
		float x2 = p2.x, y2 = p2.y;
		float x3 = p3.x, y3 = p3.y;
		float x4 = p4.x, y4 = p4.y;
		
		float d = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		// d is the cross product of the two directions; 0 means parallel or collinear, reported as
		// no intersection even when collinear segments overlap.
		if (d == 0)
			return false;
		
		float ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / d;
		float ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / d;
		
		// Both parameters inside [0, 1] put the crossing on both segments; endpoints count, so
		// segments touching at a vertex return true.
		if(ua < 0 || ua > 1)
			return false;

		if(ub < 0 || ub > 1)
			return false;

		// intersection may be null when only the yes/no answer is needed.
		if(intersection != null) 
			intersection.set(x1 + (x2 - x1) * ua, y1 + (y2 - y1) * ua);
		return true;
	}
	
	// 矩形相交算法
	public static boolean intersectRectangles(Rectangle a, Rectangle b){
		// Edges are exclusive, so boxes that only touch do not intersect. Example: a spanning x 0
		// to 10 and b spanning x 10 to 20 fail the second test and return false.
		if (a.getX() >= b.getX() + b.getWidth()) return false;
		if (a.getX() + a.getWidth() <= b.getX()) return false;
		if (a.getY() >= b.getY() + b.getHeight()) return false;
		if (a.getY() + a.getHeight() <= b.getY()) return false;
		return true;
	}

	// 判断是否越界
	public static int isOutRange(Polygon polygon, Point point){
		// Adds up, per axis, how far the moved vertices lie past the screen: positive past the
		// left or top limit, negative past the right or bottom, with adheight as a margin at top
		// and bottom. Result 0 means inside, 1 horizontal only, 2 vertical only, 3 both.
		int ox = 0, oy = 0;
		List<Point> vertices = polygon.getVertices();
		for(int i = 0; i < vertices.size(); i++){
			Point dest = new Point(vertices.get(i));
			dest.add(point);
			float x = 0, y = 0;
			if(dest.x <= 0){
				x = 0 - dest.x;
			}else if(dest.x >= App.screen_width){
				x = App.screen_width - dest.x;
			}
			if(dest.y <= App.adheight){
				y = App.adheight - dest.y;
			}else if(dest.y >= (App.screen_height - App.adheight)){
				y = App.screen_height - dest.y - App.adheight;
			}
			// The running sum is cut to int after each vertex, so an overshoot below 1 px on its
			// own adds nothing: x −0.4 gives 0, x −5.5 gives 5.
			ox = (int)(ox + x);
			oy = (int)(oy + y);
		}
		int out = 0;
		if(oy != 0 && ox != 0){
			out = 3;
		}
		else if(oy != 0){
			out = 2;
		}
		else if(ox != 0){
			out = 1;
		}
		return out;
	}
	
	// 计算角度
	public static float calcRotateAngle(Point origin, Point point1, Point point2){
		// 操作数:
		float dir = crossProduct(origin, point2, point1);

		// 计算两个向量的模：
		float dit1 = distance(origin, point1);
		float dit2 = distance(origin, point2);

		// 计算向量的点积
		float dot = dotProduct(origin, point1, point2);

		// 计算夹角的cos值：
		float ditx2 = dit1 * dit2;

		// Cosine of the angle at origin; the clamp absorbs float rounding just outside [−1, 1]
		// that would make Math.acos return NaN. If either point equals origin the quotient is 0/0,
		// and NaN passes both checks.
		float angrad = dot / ditx2;
		if (angrad > 1.0f) {
			angrad = 1.0f;
		} else if (angrad < -1.0f) {
			angrad = -1.0f;
		}
		// Magnitude is 0 to 180 degrees; the sign comes from crossProduct(origin, point2, point1).
		// Example: origin (0,0), point1 (1,0), point2 (0,1) give cross −1 and dot 0, so the result
		// is +90.
		return (float) (Math.toDegrees(Math.acos(angrad)) * (dir < 0 ? 1 : -1));
	}
	
	// 叉积
	public static float crossProduct(Point p1, Point p2, Point p3){
		// z component of (p2 − p1) × (p3 − p1); its sign tells which side of the line p1→p2 p3
		// lies on, and it is 0 when the three are collinear.
		return (p2.x - p1.x) * (p3.y - p1.y) - (p3.x - p1.x) * (p2.y - p1.y);
	}

	// 两点之间的距离
	public static float distance(Point p1, Point p2){
		return (float) Math.sqrt((p1.x - p2.x ) * (p1.x - p2.x ) + (p1.y - p2.y) * (p1.y - p2.y));
	}
	
	// 点积
	public static float dotProduct(Point p1, Point p2, Point p3){
		// Dot product of the vectors from p1 to p2 and from p1 to p3.
		return (p2.x - p1.x) * (p3.x - p1.x) + (p3.y - p1.y) * (p2.y - p1.y);
	}
	
	// 判断两块积木是否相交
	public static boolean isBoardsIntersect(List<Integer> indexs, HashMap<Integer, Polygon> data, float offset){
		
		// Checks each unordered pair once, with bounding boxes as a quick reject. Within a
		// candidate pair, a vertex of either piece that the other contains, tested with offset,
		// means overlap; otherwise an edge crossing counts only when it lies more than offset from
		// all four endpoints, so pieces meeting at corners are not reported.
		int len = indexs.size();
		for(int i = 0; i < len - 1; i++){
			Polygon p1 = data.get(indexs.get(i));
			for(int j = i + 1; j < len; j++){
				Polygon p2 = data.get(indexs.get(j));
				if(intersectRectangles(p1.getBounding(), p2.getBounding())){
					int ps1 = p1.getVertices().size();
					int ps2 = p2.getVertices().size();
					
					for(int m = 0; m < ps1; m++){
						if(p2.contains(p1.getVertices().get(m), offset))
							return true;
					}
					for(int n = 0; n < ps2; n++){
						if(p1.contains(p2.getVertices().get(n), offset))
							return true;
					}
					for(int m = 0; m < ps1; m++){
						Point vm = p1.getVertices().get(m);
						// (m + 1) % ps1 wraps the last vertex back to the first, treating the
						// vertex list as a closed outline.
						Point vm2 = p1.getVertices().get((m + 1) % ps1);
						for(int n = 0; n < ps2; n++){
							Point vn = p2.getVertices().get(n);
							Point vn2 = p2.getVertices().get((n + 1) % ps2);
							Point ist = new Point();
							if(intersectSegments(vm, vm2, vn, vn2, ist)){
								if(!ist.equals(vm) && ist.dst(vm) > offset
										&& !ist.equals(vm2) && ist.dst(vm2) > offset
										&& !ist.equals(vn) && ist.dst(vn) > offset
										&& !ist.equals(vn2) && ist.dst(vn2) > offset)
									return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	// 获取顶点所在积木
	public static List<Polygon> getPolygonListForVertex(Point vertex, List<Integer> indexs, HashMap<Integer, Polygon> data, float offset){
		// Keeps indexs order; each piece for which isContainsVertex holds with offset is included.
		List<Polygon> list = new ArrayList<Polygon>();
		for(int i = 0; i < indexs.size(); i++){
			Polygon polygon = data.get(indexs.get(i));
			if(polygon.isContainsVertex(vertex, offset)){
				list.add(polygon);
			}
		}
		return list;
	}
	
	// 获取顶点所在积木
	public static List<Polygon> getPolygonListForVertex(Point vertex, List<Integer> indexs, HashMap<Integer, Polygon> data){
		return getPolygonListForVertex(vertex, indexs, data, 0.0f);
	}
	
	// 获取相邻的顶点集合
	public static List<Adjacent> adjacentBoardsClassify(Point vertex, List<Polygon> data, float offset){
		// Empties the caller's list: every piece is removed and ends up in exactly one Adjacent.
		// Each group starts from the first remaining piece and grows until a pass adds nothing; a
		// remaining piece joins when vertex lies on the segment from one of its surplus vertices
		// to one of a group member's.
		List<Adjacent> adjacent = new ArrayList<Adjacent>();
		while(data.size() != 0){
			List<Polygon> alist = new ArrayList<Polygon>();
			List<Polygon> dlist = new ArrayList<Polygon>();
			Polygon p = data.remove(0);
			List<Point> list = p.getSurplusVertices(vertex, offset);
			dlist.add(p);
			do{
				if(alist.size() != 0){
					while(alist.size() != 0){
						// 添加当前符合的积木集合
						for(int i = 0; i < alist.size(); i++){
							if(!dlist.contains(alist.get(i))){
								dlist.add(alist.get(i));
							}
						}
						alist.clear();
						
						// i advances only when nothing was removed, because removal shifts the
						// next piece into slot i. A piece can land in alist more than once; the
						// contains check above keeps dlist free of repeats.
						for(int i = 0; i < data.size();){
							boolean isRemoved = false;
							Polygon p2 = data.get(i);
							List<Point> list2 = p2.getSurplusVertices(vertex, offset);
							for(int j = 0; j < dlist.size(); j++){
								Polygon p3 = dlist.get(j);
								List<Point> list3 = p3.getSurplusVertices(vertex, offset);
								for(int k = 0; k < list3.size(); k++){
									Point p4 = list3.get(k);
									for(int m = 0; m < list2.size(); m++){
										if(isPointInSegment(p4, list2.get(m), vertex, offset)){
											alist.add(p2);
											data.remove(p2);
											isRemoved = true;
										}
									}
								}
							}
							if(!isRemoved) i++;
						}
					}
				}
				else{
					// First pass of a group: candidates are tested only against the starting
					// piece's surplus vertices.
					for(int i = 0; i < data.size();) {
						boolean isRemoved = false;
						Polygon p2 = data.get(i);
						List<Point> list2 = p2.getSurplusVertices(vertex, offset);
						for(int j = 0; j < list.size(); j++){
							Point pk = list.get(j);
							for(int m = 0; m < list2.size(); m++){
								if(isPointInSegment(pk, list2.get(m), vertex, offset)){
									alist.add(p2);
									data.remove(p2);
									isRemoved = true;
								}
							}
						}
						if(!isRemoved) i++;
					}
				}
			}while(alist.size() != 0);
			adjacent.add(new Adjacent(vertex, dlist));
		}
		return adjacent;
	}
	
	// 获取相邻的顶点集合
	public static List<Adjacent> adjacentBoardsClassify(Point vertex, List<Polygon> data){
		return adjacentBoardsClassify(vertex, data, 0.0f);
	}
	
	// 判断点是否在线段上
	public static boolean isPointInSegment(Point start, Point end, Point point, float offset){
		// offset serves both as a slope tolerance and as a coordinate tolerance. When neither end
		// shares point's x, the slopes from point to each end must agree within offset. Example:
		// start (0,0), end (4,4), point (2,2) give slopes 1 and 1.
		float spx = start.x - point.x;
		float epx = end.x - point.x;
		if(spx != 0 && epx != 0)
		{
			if(Math.abs((start.y - point.y) / spx - (end.y - point.y) / epx) > offset){
				return false;
			}
			if(start.x > end.x){
				if(point.x > start.x + offset && point.x < end.x - offset){
					return false;
				}
			}
			else{
				if(point.x > end.x + offset && point.x < start.x - offset){
					return false;
				}
			}
		}
		else
		{
			// Here start or end shares point's x, and the other end must also lie within offset of
			// that x, as on a vertical segment.
			if(Math.abs(spx - epx) > offset){
				return false;
			}
			if(start.y > end.y){
				if(point.y > start.y + offset && point.y < end.y - offset){
					return false;
				}
			}
			else{
				if(point.y > end.y + offset && point.y < start.y - offset){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Exact form with offset 0.
	 */
	public static boolean isPointInSegment(Point start, Point end, Point point){
		return isPointInSegment(start, end, point, 0f);
	}
	
	public static int getBoardsVertexTotalAngle(Point vertex, List<Polygon> data){
		return getBoardsVertexTotalAngle(vertex, data, 0f);
	}
	
	// 获取积木顶点角度总和
	public static int getBoardsVertexTotalAngle(Point vertex, List<Polygon> data, float offset){
		// Sums each piece's angle at vertex as reported by getAngleForVertex; the two-argument
		// form matches with offset 0.
		int angle = 0;
		for(int i = 0; i < data.size(); i++){
			Polygon polygon = data.get(i);
			angle += polygon.getAngleForVertex(vertex, offset);
		}
		return angle;
	}
	
	// 对点计数
	public static int assayVertices(Polygon polygon, List<Point> vertices){
		int count = 0;
		// Uses getVertices2, the same points autoAssay snaps with, so both methods judge matches
		// on the same vertices.
		List<Point> verts2 = polygon.getVertices2();
		for(int i = 0; i < verts2.size(); i++){
			Point v = verts2.get(i);
			for(int j = 0; j < vertices.size(); j++){
				Point v2 = vertices.get(j);
				// assayDistance is the matching distance; with the example sizes in calcRadius it is
				// about 9.09 px. Each polygon vertex counts at most once, against the first target
				// that is close enough.
				if(v.dst(v2) < assayDistance){
					count++;
					break;
				}
			}
		}
		return count;
	}
	
	// 自动对点
	public static Point autoAssay(Polygon polygon, List<Point> vertices){
		// Finds the translation that snaps polygon onto the target vertices. Each polygon vertex
		// contributes the offset to the first target within assayDistance; targets are copied
		// before subtracting.
		Point move = new Point();
		ArrayList<Point> points = new ArrayList<Point>();
		List<Point> verts2 = polygon.getVertices2();
		for(int i = 0; i < verts2.size(); i++){
			Point v = verts2.get(i);
			for(int j = 0; j < vertices.size(); j++){
				Point v2 = new Point(vertices.get(j));
				if(v2.dst(v) < assayDistance){
					points.add(v2.sub(v));
					break;
				}
			}
		}
		// One match is returned directly. With none, the loops below do nothing and the fresh
		// Point move is returned.
		if(points.size() == 1){
			return points.get(0);
		}
		else{
			ArrayList<Integer> counts = new ArrayList<Integer>();
			// For each offset but the last, counts it plus the exactly equal offsets after it, and
			// the earliest highest count wins. Example: offsets A, B, A give counts 2 and 1, so A
			// is returned; all distinct give 1 each, so the first offset.
			for(int i = 0; i < points.size() - 1; i++){
				int count = 1;
				Point p1 = points.get(i);
				for(int j = i + 1; j < points.size(); j++){
					Point p2 = points.get(j);
					if(p1.equals(p2)){
						count++;
					}
				}
				counts.add(count);
			}
			int max = 0, index2 = 0;
			for(int i = 0; i < counts.size(); i++){
				int count = counts.get(i);
				if(count > max){
					max = count; index2 = i;
				}
			}
			if(max > 0){
				return points.get(index2);
			}
		}
		return move;
	}
}
