/*
 * Runs one tangram puzzle screen. It loads a level's target silhouette and its movable boards from
 * App's level lists, turns touches into selecting, dragging and rotating one board, and snaps that
 * board after release. It then checks whether the outline corners of the boards match the
 * silhouette's. Movable boards live in DynamicBoards, ordered by Indexs; the silhouette lives in
 * StaticShapes, ordered by Indexs2. A touch calls getBoardIdByPoint, then surplusBoardsVertices
 * and updateBoard per move; release runs snap, calcBoardsVertices, then passDetection, as
 * flipBoard does. Solved layouts and designs are written back into App's caches and level list.
 */
package com.galvadex.tangram.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.galvadex.tangram.App;
import com.galvadex.tangram.R;
import com.galvadex.tangram.common.Adjacent;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;
import com.galvadex.tangram.geometry.Rectangle;
import com.galvadex.tangram.geometry.Rotate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 七巧板游戏控制类
 **/
public class BoardsController {

	/**
	 * Touch states set by getBoardIdByPoint and read by updateBoard: no gesture, dragging the
	 * selected board, or turning it.
	 */
	public static final int STATUS_NONE = 0x00;
	public static final int STATUS_MOVE = 0x01;
	public static final int STATUS_ROTATION = 0x02;
	/**
	 * Highest board set number addBoard and removeBoard may choose; the set number is a 1-based
	 * position in the loaded board list.
	 */
	public static final int MAX_SET = 5;
	/**
	 * Bounds for the running area total mArea; removeBoard refuses to go below MIN_AREA, and
	 * MAX_AREA divides the total when a board set is picked.
	 */
	public static final float MIN_AREA = 1;
	public static final float MAX_AREA = 16;
	public static final int MAX_BOARD = 5;
	/**
	 * Sign of the last applied rotation step (1 or -1), kept so boardAutoRotate can lean the snap
	 * toward the way the user was turning.
	 */
	private int dir = 1;
	private int mIndex;// 选中的index
	private int mSapid;
	private int mSet = 1;
	private Polygon rotate;
	private boolean isPassed;// 是否通过
	private boolean isDesigned;// 是否自己设计的关卡
	private Paint paint;
	private Path path;
	private Bitmap bgbitmap;
	/**
	 * Last touch position. Drags measure from it, and rotation updates it only when a turn is
	 * applied.
	 */
	private Point mPoint;
	/**
	 * Running area total that addBoard and removeBoard adjust with getAreaById values; it starts
	 * at 16.
	 */
	private float mArea = 16;
	private int status;
	private int mMode;// 0-通关模式 1-设计布局模式 2-布局校验模式
	private int mPolygonId;
	private ShapesData datas;
	private ShapesData board;
	private BoardsListener listener;
	/**
	 * SurplusVertices holds the corners of every board except the selected one, and
	 * DuplicateVertices holds corners shared by boards. BoardsVertices is their merge with the
	 * selected board, compared by passDetection against ShapesVertices.
	 */
	private List<Point> SurplusVertices = new ArrayList<Point>();// 多余图形的顶点
	private List<Point> DuplicateVertices = new ArrayList<Point>();// 重复图形的顶点
	private List<Point> BoardsVertices = new ArrayList<Point>();// 板子的所有顶点
	private List<Point> ShapesVertices = new ArrayList<Point>();// 图形的所有顶点
	/**
	 * Target silhouette polygons keyed by index and drawn in Indexs2 order; only play mode fills
	 * them.
	 */
	public HashMap<Integer, Polygon> StaticShapes = new HashMap<Integer, Polygon>();
	/**
	 * Movable boards keyed by index. Indexs is their order: the last entry is topmost and is
	 * hit-tested first.
	 */
	public HashMap<Integer, Polygon> DynamicBoards = new HashMap<Integer, Polygon>();
	public List<Integer> Indexs = new ArrayList<Integer>();
	public List<Integer> Indexs2 = new ArrayList<Integer>();

	/**
	 * Opening a saved level while in init mode switches to mode 2 and marks it as designed, which
	 * makes getBoardIdByPoint refuse every selection. init must come before loadData because
	 * generateBitmap draws with path and paint.
	 */
	public BoardsController(int sapid, int mode, boolean ispassed) {
		status = STATUS_NONE;
		mPoint = new Point();
		mSapid = sapid;
		mMode = mode;
		if (mMode == App.mode_init && mSapid > 0) {
			mMode = 2;
			isDesigned = true;
		}
		init();
		loadData();
		if (!ispassed)
			isPassed = false;
	}

	private void init() {
		path = new Path();
		paint = new Paint();
		paint.setColor(App.bgdata.game_shape_color);// 设置颜色
		paint.setStrokeWidth(1.25f);
	}

	/**
	 * -1 in both fields means no board is selected; most touch methods return early on it.
	 */
	private void reset() {
		mIndex = -1;
		mPolygonId = -1;
	}

	/**
	 * An out-of-range sapid returns before anything loads, so datas keeps its earlier value (null
	 * on first use). The board layout with the same divisor as the level is used; when none
	 * matches and no board is set yet, the first layout is used.
	 */
	private void loadData() {
		List<ShapesData> boards = App.boards;
		if (mSapid < 0 || mSapid >= App.datas.size())
			return;
		this.datas = App.datas.get(mSapid);
		for (int i = 0; i < boards.size(); i++) {
			final ShapesData data = boards.get(i);
			if (datas.divisor == data.divisor) {
				board = data;
				break;
			} else if (board == null)
				board = boards.get(0);
		}
		loadBoards();
		loadShapes();
	}

	/**
	 * Play mode builds the silhouette, its background bitmap and its outline corners in
	 * ShapesVertices. Design mode instead fills ShapesVertices with a snap grid spaced radius_pm
	 * apart. For example, center_x 500, center_y 300 and radius_pm 100 give p 5 and q 3, so x runs
	 * 0..5 and y runs 1..2: 12 points.
	 */
	public void loadShapes() {
		if (mMode == App.mode_play) {
			BoardUtils.loadShapes(datas, Indexs2, StaticShapes);
			Rectangle rectangle = BoardUtils.getRectangle(Indexs2, StaticShapes);
			generateBitmap(rectangle, true);
			BoardUtils.verticesClassify(-1, ShapesVertices, DuplicateVertices, Indexs2, StaticShapes, App.offset);
			filterDuplicateVertices(ShapesVertices, DuplicateVertices, Indexs2, StaticShapes, App.offset);
		} else if (mMode == App.mode_design) {
			ShapesVertices.clear();
			int p = (int) (App.center_x / BoardUtils.radius_pm);
			int q = (int) (App.center_y / BoardUtils.radius_pm);
			for (int x = 0; x <= p; x++) {
				for (int y = 1; y < q; y++) {
					ShapesVertices.add(new Point(x * BoardUtils.radius_pm + App.delta_x, y
							* BoardUtils.radius_pm + App.delta_y));
				}
			}
		}
	}

	/** 生成背景 */
	private void generateBitmap(Rectangle r, boolean isstatic) {
		List<Integer> indexs = Indexs2;
		HashMap<Integer, Polygon> data = StaticShapes;
		if (bgbitmap != null) {
			bgbitmap.recycle();
		}
		// The bitmap is only as large as the silhouette's bounding rectangle and is placed centred
		// on the screen. A bitmap returned earlier by getBgBitmap is recycled here.
		bgbitmap = Bitmap.createBitmap((int) r.width, (int) r.height, Bitmap.Config.ARGB_8888);
		Point pos = new Point(App.screen_width / 2.0f, App.screen_height / 2.0f);
		pos.sub(r.width / 2, r.height / 2);
		Canvas canvas = new Canvas(bgbitmap);
		for (int i = 0; i < indexs.size(); i++) {
			Polygon polygon = data.get(indexs.get(i));
			path.reset();
			List<Point> vertices = polygon.getVertices();
			Point p = vertices.get(0);
			// Vertex y is flipped against screen_height and then offset by pos. For example, with
			// screen height 800 and a rectangle 200 high, pos.y is 300, so a vertex at y 500 lands
			// on bitmap row 0.
			path.moveTo(p.x - pos.x, App.screen_height - p.y - pos.y);
			for (int j = 1; j < vertices.size(); j++) {
				p = vertices.get(j);
				path.lineTo(p.x - pos.x, App.screen_height - p.y - pos.y);
			}
			path.close();
			// Each polygon is filled and then stroked with the same paint. A shader is applied
			// only to the fill, and only when not static, then cleared so the outline stays plain.
			paint.setStyle(Paint.Style.FILL);
			if (!isstatic)
				paint.setShader(polygon.getShader());
			canvas.drawPath(path, paint);
			if (!isstatic)
				paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
	}

	public int getStatus() {
		return status;
	}

	public Bitmap getBgBitmap() {
		return bgbitmap;
	}

	/**
	 * isPassed ends true only in play mode when App.caches already holds a solved layout for this
	 * level, which is then shown as it was left. Design mode loads a cached design or the level
	 * itself. Other cases lay out fresh boards from the chosen board layout. Needs datas to be
	 * loaded.
	 */
	public void loadBoards() {
		reset();
		isPassed = true;
		int sapid = datas.id;
		if (mMode == App.mode_play && App.caches.containsKey(sapid)) {// 如果当前关卡已经通过,就显示已经通过之前摆放的形状
			isPassed = true;
			BoardUtils.loadShapes(App.caches.get(sapid), Indexs, DynamicBoards, true);
		} else {
			isPassed = false;
			if (mMode == App.mode_design) {
				if (App.caches.containsKey(sapid)) {// 如果进入自己设计的关卡
					BoardUtils.loadShapes(App.caches.get(sapid), Indexs, DynamicBoards, true);
				} else {// 如果是初始, 甚至是设计模式状态
					BoardUtils.loadShapes(datas, Indexs, DynamicBoards, true);
				}
			} else {
				BoardUtils.loadShapes(false, board, datas, Indexs, DynamicBoards, true);
			}
		}
		// The rotation marker is rebuilt on every load. Its origin follows the selected board, and
		// its radius defines the touch ring used in getBoardIdByPoint.
		rotate = new Rotate(0, 7, new Point(), BoardUtils.radius_rt, 0, 1, true);// 旋转标志
	}

	/** 通过坐标获得板子id */
	public int getBoardIdByPoint(Point point) {
		// Solved or designed levels cannot be touched, so the selection is cleared and -1
		// returned.
		if (isPassed || isDesigned) {
			mPolygonId = -1;
			mIndex = -1;
			return mIndex;
		}
		mPoint.set(point);
		// Walks from topmost to bottom. A hit on a board other than the selected one selects it
		// and starts a drag. A miss tests the marker ring instead: the outer half rotates, the
		// inner half drags. For example, with radius 100, a touch 60 away rotates and 30 away
		// drags; the current selection is then kept.
		for (int i = Indexs.size() - 1; i >= 0; i--) {
			Polygon polygon = DynamicBoards.get(Indexs.get(i));
			if (mIndex != polygon.getIndex() && polygon.contains2(point)) {
				rotate.moveTo(polygon.getOrigin());
				status = STATUS_MOVE;
				mIndex = polygon.getIndex();
				mPolygonId = polygon.getId();
				if (listener != null)
					listener.pressed();
				return mIndex;
			} else {
				if (mMode == App.mode_init)
					continue;
				float radius = rotate.getOrigin().dst(point);
				if (radius <= rotate.getRadius()) {
					if (radius >= rotate.getRadius() * 0.5f)// 旋转
						status = STATUS_ROTATION;
					else
						status = STATUS_MOVE;
					if (mIndex != -1)
						return mIndex;
				}
			}
		}
		// Nothing was hit, so an existing selection is dropped and the listener is told about a
		// plain touch.
		if (mIndex != -1) {
			reset();
			if (listener != null)
				listener.touched();
		}
		status = STATUS_NONE;
		return mIndex;
	}

	/**
	 * For each vertex outside the screen bounds, the board is shifted by exactly the overshoot,
	 * with adheight kept clear at top and bottom. For example, a vertex at x -10 moves the board
	 * 10 to the right, and the marker follows.
	 */
	public void adjustBoardPosition() {
		if (mIndex == -1)
			return;
		Polygon polygon = DynamicBoards.get(mIndex);
		List<Point> vertices = polygon.getVertices();
		for (int j = 0; j < vertices.size(); j++) {
			Point vertex = vertices.get(j);
			float x = 0, y = 0;
			if (vertex.x <= 0)
				x = 0 - vertex.x;
			else if (vertex.x >= App.screen_width)
				x = App.screen_width - vertex.x;
			if (vertex.y <= App.adheight)
				y = App.adheight - vertex.y;
			else if (vertex.y >= App.screen_height - App.adheight)
				y = App.screen_height - vertex.y - App.adheight;
			if (x != 0 || y != 0) {
				polygon.move(x, y);
				rotate.getOrigin().set(polygon.getOrigin());
			}
		}
	}

	/** 将选中的板子排到最后,并计算其余板子的顶点 */
	public void surplusBoardsVertices() {
		if (mIndex == -1)
			return;
		int size = Indexs.size();
		if (Indexs.get(size - 1) != mIndex) {
			for (int i = 0; i < size; i++) {
				int index = Indexs.get(i);
				if (index == mIndex) {
					Indexs.remove(i);
					Indexs.add(index);
				}
			}
		}
		BoardUtils.verticesClassify(mIndex, SurplusVertices, DuplicateVertices, Indexs, DynamicBoards,
				App.offset);
		filterDuplicateVertices(SurplusVertices, DuplicateVertices, Indexs, DynamicBoards, App.offset);
	}

	/** 更新板子 */
	public void updateBoard(Point point) {
		if (mIndex == -1)
			return;
		Polygon polygon = DynamicBoards.get(mIndex);
		switch (status) {
		case STATUS_MOVE:
			moveBoard(polygon, point);
			break;
		case STATUS_ROTATION:
			rotateBoard(polygon, point);
			break;
		default:
			break;
		}
	}

	/**
	 * point is turned into the delta from the last touch in place, so the absolute position is
	 * kept in tmpPoint to become the new mPoint. isOutRange result 1 keeps only the y move, 2
	 * keeps only the x move, and any other non-zero value leaves the board in place.
	 */
	private void moveBoard(Polygon polygon, Point point) {
		final Point tmpPoint = new Point(point);
		point.sub(mPoint);
		int checked = BoardUtils.isOutRange(polygon, point);
		if (checked == 0) {
			polygon.move(point);
			rotate.moveTo(polygon.getOrigin());
		} else if (checked == 1) {
			polygon.move(new Point(0, point.y));
			rotate.moveTo(polygon.getOrigin());
		} else if (checked == 2) {
			polygon.move(new Point(point.x, 0));
			rotate.moveTo(polygon.getOrigin());
		}
		mPoint.set(tmpPoint);
	}

	/**
	 * mPoint advances only when a turn is applied, so small drags add up from the same start until
	 * they pass 0.5 degrees.
	 */
	private void rotateBoard(Polygon polygon, Point point) {
		float deg = BoardUtils.calcRotateAngle(polygon.getOrigin(), mPoint, point);
		if (!Float.isNaN(deg)) {// 判断角度值要合法
			if (Math.abs(deg) > 0.5f) {// 滑动超过0.5度才进行旋转
				dir = deg > 0 ? 1 : -1;
				final Point tmpPoint = new Point(point);
				polygon.rotation(polygon.getAngle() + deg);
				mPoint.set(tmpPoint);
			}
		}
	}

	/** 自由旋转后自动旋转 */
	public void boardAutoRotate() {
		if (mIndex == -1)
			return;
		final Polygon polygon = DynamicBoards.get(mIndex);
		// The angle is rounded to the nearest 45 after a 5-degree lean in the last turning
		// direction. For example, 20 degrees rounds to 45 when turning positively (25/45 rounds to
		// 1) but to 0 when turning negatively (15/45 rounds to 0).
		final float angle = Math.round((polygon.getAngle() + dir * 5) / 45) * 45;
		polygon.autoRotation(angle);
	}

	/** 自由下落得自动吸附 */
	public void boardAutoAssay() {
		if (mIndex == -1)
			return;
		// Only play mode lets the silhouette's corners take part in snapping; other modes try the
		// other boards and then the grid.
		if (mMode == App.mode_play)
			fastAssay(true);
		else {
			if (fastAssay(false))
				return;
			// Free layout: after board snapping fails, the first vertex within assayDistance of a
			// grid point is pulled onto it.
			int n = ShapesVertices.size();
			final Polygon polygon = DynamicBoards.get(mIndex);
			final List<Point> vertices = polygon.getVertices2();
			for (int k = 0; k < vertices.size(); k++) {
				Point svertex = vertices.get(k);
				for (int m = 0; m < n; m++) {
					Point avertex = ShapesVertices.get(m);
					if (svertex.dst(avertex) < BoardUtils.assayDistance) {
						polygon.move(avertex.x - svertex.x, avertex.y - svertex.y);
						rotate.moveTo(polygon.getOrigin());
						return;
					}
				}
			}
		}
	}

	/**
	 * Counts matching vertices between the selected board and each other board, keeping the first
	 * board with the highest count. In play mode the silhouette's count is also taken, and it wins
	 * only when strictly larger. Returns true when a snap move was applied.
	 */
	private boolean fastAssay(boolean isstatic) {
		if (mIndex == -1)
			return false;
		calcPolygon(mIndex, isstatic);
		ArrayList<Integer> numsList = new ArrayList<Integer>();
		Polygon focusPolygon = DynamicBoards.get(mIndex);
		for (int k = 0; k < TotalPolygon.size(); k++)
			numsList.add(BoardUtils.assayVertices(focusPolygon, TotalPolygon.get(k).getVertices2()));
		int pos1 = 0;
		int maxPolygons = 0;
		for (int k = 0; k < numsList.size(); k++) {
			int val = numsList.get(k);
			if (val > maxPolygons) {
				maxPolygons = val;
				pos1 = k;
			}
		}
		int sumPolygons = 0;
		if (isstatic)
			sumPolygons = BoardUtils.assayVertices(focusPolygon, ShapesVertices);
		if (sumPolygons > 0 || maxPolygons > 0) {
			if (sumPolygons > maxPolygons) {
				focusPolygon.move(BoardUtils.autoAssay(focusPolygon, ShapesVertices));
				rotate.moveTo(focusPolygon.getOrigin());
			} else {
				focusPolygon.move(BoardUtils.autoAssay(focusPolygon, TotalPolygon.get(pos1).getVertices2()));
				rotate.moveTo(focusPolygon.getOrigin());
			}
			return true;
		}
		return false;
	}

	private List<Polygon> TotalPolygon = new ArrayList<Polygon>();

	/**
	 * Fills TotalPolygon with every board in Indexs except the given index; TotalPolygon is
	 * scratch space reused by each fastAssay.
	 */
	private void calcPolygon(int index, boolean isstatic) {
		TotalPolygon.clear();
		for (int i = 0; i < Indexs.size(); i++) {
			if (index != Indexs.get(i))
				TotalPolygon.add(DynamicBoards.get(Indexs.get(i)));
		}
	}

	/** 重新计算板子顶点 */
	public void calcBoardsVertices() {
		calcBoardsVertices(mIndex);
	}

	/** 重新计算板子顶点 */
	public void calcBoardsVertices(int index) {
		if (index == -1)
			return;
		BoardsVertices.clear();
		BoardsVertices.addAll(SurplusVertices);
		Polygon polygon = DynamicBoards.get(index);
		final List<Point> vertices = polygon.getVertices();
		List<Point> added = new ArrayList<Point>();
		for (int i = 0; i < vertices.size(); i++) {
			Point vertex = vertices.get(i);
			boolean isAdd = true;
			for (int j = 0; j < BoardsVertices.size(); j++) {
				Point bvertex = BoardsVertices.get(j);
				if (vertex.equals(bvertex) || vertex.dst(bvertex) < App.offset) {
					isAdd = false;
					break;
				}
			}
			if (!isAdd) {
				isAdd = true;
				for (int j = 0; j < DuplicateVertices.size(); j++) {
					Point dvertex = DuplicateVertices.get(j);
					if (vertex.equals(dvertex) || vertex.dst(dvertex) < App.offset) {
						isAdd = false;
						break;
					}
				}
				if (isAdd)
					DuplicateVertices.add(vertex);
			} else
				added.add(vertex);
		}
		if (!added.isEmpty())
			BoardsVertices.addAll(added);
		filterDuplicateVertices(BoardsVertices, DuplicateVertices, Indexs, DynamicBoards, App.offset);
	}

	/** 过滤无效的重复顶点 */
	private void filterDuplicateVertices(List<Point> keys, List<Point> values,
			List<Integer> Indexs, HashMap<Integer, Polygon> Data, float offset) {
		filterDuplicateVertices2(keys, values, Indexs, Data, offset);
	}

	/** 过滤无效的重复顶点 */
	private void filterDuplicateVertices2(List<Point> keys, List<Point> values,
			List<Integer> Indexs, HashMap<Integer, Polygon> Data, float offset) {
		for (int i = 0; i < values.size(); i++) {
			Point vertex = values.get(i);
			List<Polygon> datas = BoardUtils.getPolygonListForVertex(vertex, Indexs, Data, offset);
			List<Adjacent> adjacents = BoardUtils.adjacentBoardsClassify(vertex, datas, offset);
			boolean isRetain = false;
			for (int k = 0; k < adjacents.size(); k++) {
				Adjacent adjacent = adjacents.get(k);
				int totalangle = BoardUtils.getBoardsVertexTotalAngle(adjacent.vertex, adjacent.data,
						offset);
				if (totalangle % 180 != 0) {
					isRetain = true;
					break;
				}
			}
			if (!isRetain){
				if(!keys.remove(vertex)){
					for (int j = 0; j < keys.size(); j++) {
						if(keys.get(j).equals(vertex) || keys.get(j).dst(vertex) < offset)
							keys.remove(j);
					}
				}
			}
		}
	}

	/** 检查是否通过 */
	public void passDetection() {
		// Outside play mode, a level already passed is not checked again.
		if (mIndex == -1 || (mMode != App.mode_play && isPassed))
			return;
		// When both corner lists are the same size, each silhouette corner removes one matching
		// board corner, exact or within App.offset. The level passes when BoardsVertices ends up
		// empty. This empties BoardsVertices, so calcBoardsVertices must run before each check.
		if (ShapesVertices.size() == BoardsVertices.size()) {
			for (int i = 0; i < ShapesVertices.size(); i++) {
				final Point sp = ShapesVertices.get(i);
				if (!BoardsVertices.remove(sp)) {
					for (int j = 0; j < BoardsVertices.size(); j++) {
						if (BoardsVertices.get(j).equals(sp)
								|| BoardsVertices.get(j).dst(sp) < App.offset)
							BoardsVertices.remove(j);
					}
				}
			}
		}
		isPassed = BoardsVertices.isEmpty();
		if (isPassed) {
			reset();
			if (listener != null)
				listener.finished();
			// Board origins are stored as fractions of center_x and center_y. The solved layout
			// goes into both caches and is saved, which is what loadBoards later finds to show the
			// level as passed.
			ArrayList<Shape> shapes = new ArrayList<Shape>();
			for (int i = 0; i < Indexs.size(); i++) {
				Polygon p = DynamicBoards.get(Indexs.get(i));
				Shape shape = new Shape(p.getIndex(), p.getId(), p.getAngle(), p.getFlip(), p
						.getOrigin().x
						/ App.center_x, p.getOrigin().y / App.center_y);
				shapes.add(shape);
			}
			final ShapesData data = new ShapesData(datas.id, 0, datas.divisor, shapes);
			App.cache.put(datas.id, data);
			App.caches.put(datas.id, data);
			App.saveShapesDataCache(data);
		}
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public List<Point> getTShapesVertices() {
		return ShapesVertices;
	}

	/**
	 * Flipping reruns the release sequence: snap, recalculate corners, then check for a pass, in
	 * that order.
	 */
	public void flipBoard() {
		if (mIndex == -1 || mMode == App.mode_init)
			return;
		DynamicBoards.get(mIndex).flipped();
		boardAutoAssay();
		calcBoardsVertices();
		passDetection();
		if (listener != null)
			listener.flipped();
	}

	public int getIndex() {
		return mIndex;
	}

	public int getSapid() {
		return mSapid;
	}

	public int getPolygonId() {
		return mPolygonId;
	}

	public Polygon getFocusBoard() {
		return DynamicBoards.containsKey(mIndex) ? DynamicBoards.get(mIndex) : null;
	}

	public Polygon getRotate() {
		return rotate;
	}

	public boolean isPassed() {
		return isPassed;
	}

	public boolean isDesigned() {
		return isDesigned;
	}

	public boolean isLast() {
		return mSapid == (App.datas.size() - 1);
	}

	public boolean isFirst() {
		return mSapid == 0;
	}

	public void prevLevel() {
		if (mMode != App.mode_play)// 只有闯关模式才可以换关
			return;
		// Both directions wrap. With 10 levels, prevLevel from 0 goes to 9, and nextLevel from 9
		// goes to 0.
		if (mSapid == 0)
			mSapid += App.datas.size();
		mSapid -= 1;
		loadData();
	}

	public void nextLevel() {
		if (mMode != App.mode_play)// 只有闯关模式才可以换关
			return;
		mSapid += 1;
		mSapid %= App.datas.size();
		loadData();
	}

	/**
	 * First line is 48 minus the area total; the second, shown only with a selection, is how many
	 * more copies of the selected shape addBoard would allow.
	 */
	public String getArea() {
		return String.valueOf(((int) (48.0f - mArea)) + "\n"
				+ (mIndex == -1 ? "" : MAX_BOARD - getPolygonCount()));
	}

	/** 获取图形面积 */
	private int getAreaById(int id) {
		int area = 0;
		switch (id) {
		case App.shape_l1:
			area = 4;
			break;
		case App.shape_l2:
			area = 4;
			break;
		case App.shape_tm:
			area = 2;
			break;
		case App.shape_sq:
			area = 2;
			break;
		case App.shape_s1:
			area = 1;
			break;
		case App.shape_s2:
			area = 1;
			break;
		case App.shape_pm:
			area = 2;
			break;
		default:
			break;
		}
		return area;
	}

	/** 获取被选中的图形 */
	public Polygon getPolygon() {
		if (mPolygonId != -1) {
			for (int i = 0; i < Indexs.size(); i++) {
				Polygon polygon = DynamicBoards.get(Indexs.get(i));
				if (polygon != null) {
					if (polygon.getId() == mPolygonId)
						return polygon;
				}
			}
		}
		return null;
	}

	/** 获取图形的个数 */
	public int getPolygonCount() {
		int count = 0;
		if (mPolygonId != -1) {
			for (int i = 0; i < Indexs.size(); i++) {
				Polygon polygon = DynamicBoards.get(Indexs.get(i));
				if (polygon != null && !polygon.isTlt() && polygon.getId() == mPolygonId)
					count += 1;
			}
			return count;
		}
		return count;
	}

	/** 添加板子 */
	public void addBoard() {
		if (mMode != App.mode_init)// 只有布局模式才可可以添加或移除
			return;
		Polygon polygon = getPolygon();
		if (polygon == null || getPolygonCount() >= MAX_BOARD)
			return;
		int area = getAreaById(polygon.getId());
		float val = (mArea + area) / (MAX_AREA);
		float step = 0.5f;
		float n = 1;
		for (float i = 1; i <= MAX_SET; i += step, n += 1) {
			if (val <= i) {
				mSet = (int) (i + step * (n - 1));
				break;
			}
		}
		if (mSet > MAX_SET) {
			mSet = MAX_SET;
			return;
		}
		mArea += area;
		List<ShapesData> boards = App.loadLocalShapesData(R.raw.map_board_7);
		App.boards = boards;
		board = boards.get(mSet - 1);
		// The copy gets an index one past the largest in use, and takes the selected board's
		// shape, angle, flip and origin.
		datas.addShape(new Shape(Collections.max(Indexs) + 1, polygon.getId(), polygon.getAngle(), polygon
				.getFlip(), polygon.getOrigin().x, polygon.getOrigin().y));
		BoardUtils.loadShapes(true, board, datas, Indexs, DynamicBoards, true);
	}

	/** 移除板子 */
	public void removeBoard() {
		if (mMode != App.mode_init)// 只有布局模式才可可以添加或移除
			return;
		Polygon polygon = getPolygon();
		if (polygon == null || polygon.isTlt())
			return;
		int area = getAreaById(polygon.getId());
		if (mArea - area < MIN_AREA)
			return;
		float val = (mArea - area) / (MAX_AREA);
		float step = 0.5f;
		float n = 1;
		for (float i = 1; i <= MAX_SET; i += step, n += 1) {
			if (val <= i) {
				mSet = (int) (i + step * (n - 1));
				break;
			}
		}
		if (mSet > MAX_SET) {
			mSet = MAX_SET;
			return;
		}
		mArea -= area;
		List<ShapesData> boards = App.loadLocalShapesData(R.raw.map_board_7);
		App.boards = boards;
		board = boards.get(mSet - 1);
		datas.removeShape(polygon.getId());
		BoardUtils.loadShapes(true, board, datas, Indexs, DynamicBoards, true);
	}

	public void resetBoards() {
		reset();
		isPassed = false;
		isDesigned = false;
		if (mMode == App.mode_play)// 只有闯关模式才可重置
			BoardUtils.loadShapes(false, board, datas, Indexs, DynamicBoards, true);
	}

	/**
	 * i advances only when a board is kept, because removing shifts the next entry into position
	 * i. Removed boards leave datas, Indexs and DynamicBoards together.
	 */
	private void filterBoard() {
		for (int i = 0; i < Indexs.size();) {
			int index = Indexs.get(i);
			Polygon polygon = DynamicBoards.get(index);
			if (polygon.isTlt()) {
				datas.removeShape(polygon.getId(),true);
				Indexs.remove(i);
				DynamicBoards.remove(index);
			} else
				i++;
		}
	}

	/** 开始设计 */
	public void startDesign() {
		reset();
		if (mMode != App.mode_init)// 只有布局模式才可以开始设计
			return;
		mMode = 2;
		filterBoard();
		loadShapes();
	}

	/** 取消设计 */
	public void cancelDesign() {
		reset();
		if (mMode != App.mode_play)
			restoreData();
	}

	/** 重新设计 */
	public void reDesign() {
		reset();
		if (mMode == App.mode_design && mSapid != 0)
			resetBoards();
	}

	/** 恢复原始数据 */
	public void restoreData() {
		reset();
		App.caches.remove(datas.id);
		App.boards = App.loadLocalShapesData(R.raw.map_board_7);
		App.datas.remove(0);
		App.datas.add(0, App.boards.get(0));
	}

	/** 保存设计 */
	public void saveDesign() {
		reset();
		if (mMode != App.mode_design)// 只有演算模式才可以保存
			return;
		isDesigned = true;
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		for (int i = 0; i < Indexs.size(); i++) {
			Polygon p = DynamicBoards.get(Indexs.get(i));
			Shape shape = new Shape(p.getIndex(), p.getId(), p.getAngle(), p.getFlip(), p
					.getOrigin().x
					/ App.center_x, p.getOrigin().y / App.center_y);
			shapes.add(shape);
		}
		ShapesData data;
		// Design slot 0 saves as a new level at the end, with the id after the last one, and the
		// screen goes on with it. Any other sapid replaces its level in place.
		if (mSapid == 0) {
			mSapid = App.datas.size();
			data = new ShapesData(App.datas.get(mSapid - 1).id + 1, 0, board.divisor, shapes);
			App.datas.add(data);
			App.saveShapesDataCache(data, false);
			datas = data;
		} else {
			data = new ShapesData(datas.id, 0, board.divisor, shapes);
			App.cache.put(datas.id, data);
			App.datas.remove(mSapid);
			App.datas.add(mSapid, data);
			App.saveShapesDataCache(data, false);
			App.removeShapesDataCache(App.works_cache, datas.id);
		}
		// This runs after either branch, so level 0 and the board list are reset and the cache
		// entry for the level just saved is dropped.
		restoreData();
	}

	public ShapesData getShapesData() {
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		for (int i = 0; i < Indexs.size(); i++) {
			Polygon p = DynamicBoards.get(Indexs.get(i));
			Shape shape = new Shape(p.getIndex(), p.getId(), p.getAngle(), p.getFlip(), p
					.getOrigin().x
					/ App.center_x, p.getOrigin().y / App.center_y);
			shapes.add(shape);
		}
		// A design started from slot 0 reports id 0; every other case reports the level's own id.
		return new ShapesData(mMode == App.mode_design && mSapid == 0 ? mSapid : datas.id, 0, board.divisor,
				shapes);
	}

	public void setBoardsListener(BoardsListener listener) {
		this.listener = listener;
	}

	/**
	 * Frees the bitmap, marker and every polygon and clears all lists. Calls that draw or touch
	 * boards afterwards would meet null path, paint or rotate, so this must be the last call.
	 */
	public void dispose() {
		path = null;
		paint = null;
		listener = null;
		reset();
		BoardsVertices.clear();
		SurplusVertices.clear();
		ShapesVertices.clear();
		DuplicateVertices.clear();
		if (rotate != null) {
			rotate.dispose();
			rotate = null;
		}
		if (bgbitmap != null) {
			bgbitmap.recycle();
			bgbitmap = null;
		}
		TotalPolygon.clear();
		for (int i = 0; i < Indexs.size(); i++) {
			int index = Indexs.get(i);
			if (DynamicBoards.containsKey(index)) {
				Polygon polygon = DynamicBoards.get(index);
				if (polygon != null)
					polygon.dispose();
			}
		}
		Indexs.clear();
		DynamicBoards.clear();
		for (int i = 0; i < Indexs2.size(); i++) {
			int index = Indexs2.get(i);
			if (StaticShapes.containsKey(index)) {
				Polygon polygon = StaticShapes.get(index);
				if (polygon != null)
					polygon.dispose();
			}
		}
		Indexs2.clear();
		StaticShapes.clear();
	}

}
