/*
 * Abstract base for board pieces. It holds origin, angle (reduced mod 360), radius, a flip sign of
 * ±1 and a display scale; subclasses turn these into world vertices with y pointing up. Each mover
 * (move, moveTo, update, scale, rotation) writes state and then calls updateVertexs, and rotation
 * also redraws the cached bitmap. For image pieces (isbmp), the constructor prepares paint, path
 * and a tiling shader of the piece's image before calling the subclass's initialize. Drawing
 * converts y with screen_height - y. Hit tests reject points on or near edges and then fall back
 * to ray casting.
 */
package com.galvadex.tangram.geometry;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.galvadex.tangram.App;
import com.galvadex.tangram.board.BoardUtils;
import com.galvadex.tangram.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class Polygon {

	protected int index;
	protected int sapid;

	protected BitmapShader shader;

	protected float bangle;
	protected Paint paint;
	protected Path path;
	protected Bitmap base;
	protected boolean istlt;
	protected float bwidth;
	protected float bheight;

	/**
	 * Pixel size of the cached bitmap.
	 */
	protected int width;
	protected int height;

	/**
	 * Offset from the bitmap's top-left corner to origin; drawBitmap subtracts it to place the
	 * image.
	 */
	protected float hwidth;
	protected float hheight;

	protected float angle;

	protected int nvertices;

	protected float radius;

	protected int flip = 1;

	protected float scale = 1;

	protected final Point origin = new Point();

	protected final Point center = new Point();

	/**
	 * Outline relative to origin with y mirrored, used only to draw the cached bitmap.
	 */
	protected final List<Point> overtex = new ArrayList<Point>();

	protected final List<Point> vertices = new ArrayList<Point>();
	
	protected final List<Point> vertices2 = new ArrayList<Point>();

	/**
	 * 1 shrinking, 2 growing, 0 idle. Because it starts at 1, runScale animates even without
	 * startScale.
	 */
	private int status = 1;

	protected final boolean isbmp;

	/**
	 * Padding added to the outline's bounds. A 10.0-wide outline gives Math.round(11.5) = 12
	 * pixels, and hwidth = 1 - r.x, leaving a 1-pixel margin per side.
	 */
	public static final float w = 1.5f;

	public static final float h = 1.5f;

	public static final int NONE = 0;

	public static final int NARROW = 1;

	public static final int ENLARGE = 2;

	public static final float iscale = 0.75f;

	public static final float nscale = 1.0f;

	/**
	 * runScale steps by 0.075 from 1 down to about 0.7, then back up to 1.
	 */
	public static final float tscale = 0.075f;

	public Polygon(int index, int sapid, Point origin, float radius,
			float angle, int flip, boolean isbmp) {
		this.index = index;
		this.sapid = sapid;
		this.origin.set(origin);
		this.radius = radius;
		// Sign is kept: 400 becomes 40, and -30 stays -30.
		this.angle = angle % 360;
		this.flip = flip;
		this.isbmp = isbmp;

		if (isbmp) {
			path = new Path();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			paint.setStrokeWidth(1);
			paint.setColor(App.bgdata.game_board_color);
			shader = new BitmapShader(BitmapUtils.getInstance().getBitmap(sapid), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		// This runs inside the base constructor, before any subclass field initializers or
		// constructor body. initialize may rely only on Polygon state and on the shader prepared
		// above.
		initialize();
	}

	public Polygon(int index, int sapid, Point origin, float radius) {
		this(index, sapid, origin, radius, 0, 1, false);
	}

	public Polygon(int index, int sapid, Point origin, float radius,
			float angle, int flip) {
		this(index, sapid, origin, radius, angle, flip, false);
	}

	public BitmapShader getShader() {
		return shader;
	}

	/**
	 * Rebuilds the cached image from overtex, recycling the previous one. The padding and offsets
	 * computed here set width, height, hwidth and hheight.
	 */
	protected void updateBitmap() {
		if (!isbmp || !App.isupbmp)
			return;
		if (bitmap != null) {
			bitmap.recycle();
		}
		Rectangle r = Rectangle.getBounding(overtex);
		width = Math.round(r.width + w);
		height = Math.round(r.height + h);
		hwidth = -(r.x - (width - r.width) / 2);
		hheight = -(r.y - (height - r.height) / 2);

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The local shadows the field from here on, so this assignment is what stores the new
		// bitmap.
		this.bitmap = bitmap;
		path.reset();
		Point vertex = overtex.get(0);
		// Adding hwidth and hheight moves the origin-relative outline into bitmap pixel space.
		path.moveTo(vertex.x + hwidth, vertex.y + hheight);
		for (int i = 1; i < overtex.size(); i++) {
			vertex = overtex.get(i);
			path.lineTo((vertex.x + hwidth), vertex.y + hheight);
		}
		path.close();

		// Fills with the tiled image first, then strokes the outline in the board colour without a
		// shader.
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawPath(path, paint);

		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	public void drawBitmap(Canvas canvas, Paint paint) {
		if (!isbmp)
			return;
		canvas.save();
		if (scale != 1)
			canvas.scale(scale, scale, center.x, App.screen_height - center.y);
		if (bitmap != null)
			canvas.drawBitmap(bitmap, origin.x - hwidth, App.screen_height
					- origin.y - hheight, paint);
		canvas.restore();
	}

	/**
	 * Draws straight from world vertices, so vertices must be non-empty. It rewrites the caller's
	 * paint and leaves it set to stroke style with no shader.
	 */
	public void drawVertex(Canvas canvas, Paint paint) {
		if (!isbmp)
			return;
		path.reset();
		canvas.save();

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(1);
		paint.setColor(App.bgdata.game_board_color);

		Point vertex = vertices.get(0);
		path.moveTo(vertex.x, App.screen_height - vertex.y);
		for (int i = 1; i < vertices.size(); i++) {
			vertex = vertices.get(i);
			path.lineTo(vertex.x, App.screen_height - vertex.y);
		}
		path.close();

		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawPath(path, paint);

		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	protected void updateNormalBitmap() {
		if (!isbmp)
			return;
		if (bitmap != null) {
			bitmap.recycle();
		}
		// With a 100-pixel source and radius 40 (width 80), the translate moves the image to
		// -10..90, centred on 40. Scaling by 0.8 about 40 then maps it onto exactly 0..80.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap obmp = BitmapUtils.getInstance().getBitmap(sapid);
		int w = obmp.getWidth();
		int h = obmp.getHeight();
		Canvas canvas = new Canvas(bitmap);
		float sx = hwidth * 2f / w;
		float sy = hheight * 2f / h;
		canvas.scale(sx, sy, hwidth, hheight);
		canvas.translate((width - w) / 2f, (height - h) / 2f);
		canvas.drawBitmap(obmp, 0, 0, null);
	}

	protected void updateFlippedBitmap() {
		if (!isbmp)
			return;
		if (flipbitmap != null) {
			flipbitmap.recycle();
		}
		flipbitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(flipbitmap);
		Bitmap obmp = BitmapUtils.getInstance().getBitmap(sapid);
		int w = obmp.getWidth();
		int h = obmp.getHeight();
		float sx = hwidth * 2f / w;
		float sy = hheight * 2f / h;
		// Same mapping as updateNormalBitmap, but the negative x factor mirrors the image about
		// hwidth.
		canvas.scale(-sx, sy, hwidth, hheight);
		canvas.translate((width - w) / 2f, (height - h) / 2f);
		canvas.drawBitmap(obmp, 0, 0, null);
	}

	protected abstract void initialize();

	protected abstract void flippedShape();

	protected abstract void updateVertexs();

	protected abstract int vangle(Point vertex, float offset);

	protected Bitmap bitmap;

	protected Bitmap flipbitmap;

	public Bitmap getBitmap() {
		return getBitmap(1);
	}

	public Bitmap getBitmap(int isflip) {
		// Only -1 selects the mirrored copy; any other value returns the normal one.
		return isflip == -1?flipbitmap:bitmap;
	}

	public void startScale() {
		scale = 1f;
		status = 1;
	}

	/**
	 * Returns true while the pulse is running. Each tick rebuilds vertices at the new scale; the
	 * bitmap is scaled at draw time instead.
	 */
	public boolean runScale() {
		boolean isrun = true;
		if (status == 1) {
			if (scale > iscale) {
				scale -= tscale;
			} else {
				status = 2;
			}
			updateVertexs();
		} else if (status == 2) {
			if (scale < nscale) {
				scale += tscale;
			} else {
				scale = 1;
				status = 0;
			}
			updateVertexs();
		} else {
			isrun = false;
		}
		return isrun;
	}

	public void stopScale() {
		status = 0;
		scale = 1;
	}

	public void scale(float scale) {
		this.scale = scale;
		updateVertexs();
	}

	public void setTlt(boolean istlt) {
		this.istlt = istlt;
	}

	public boolean isTlt() {
		return istlt;
	}

	public void move(Point position) {
		this.origin.add(position);
		updateVertexs();
	}

	public void move(float x, float y) {
		this.origin.add(x, y);
		updateVertexs();
	}

	public void moveTo(Point origin) {
		this.origin.set(origin);
		updateVertexs();
	}

	public void moveTo(float x, float y) {
		this.origin.set(x, y);
		updateVertexs();
	}

	public void rotation(float angle) {
		float a = angle % 360;
		// Compares after reduction, so 370 on a piece at 10 changes nothing.
		if (this.angle != a) {
			this.angle = a;
			updateVertexs();
			updateBitmap();
		}
	}

	public void autoRotation(float angle) {
		float a = angle % 360;
		if (this.angle != a) {
			this.angle = a;
			updateVertexs();
			updateBitmap();
		}
	}

	public void flipped() {
		if (flip == 1) {
			flip = -1;
		} else {
			flip = 1;
		}
		flippedShape();
	}

	public int getFlip() {
		return flip;
	}

	/**
	 * Unlike rotation, only the vertices are rebuilt here; the cached bitmap is left as it is.
	 */
	public void update(Point origin, float angle) {
		this.origin.set(origin);
		this.angle = angle % 360;
		updateVertexs();
	}

	public void update(float x, float y, float angle) {
		this.origin.set(x, y);
		this.angle = angle % 360;
		updateVertexs();
	}

	public int getIndex() {
		return index;
	}

	public int getId() {
		return sapid;
	}

	public float getAngle() {
		return angle;
	}

	public int getNumVertices() {
		return nvertices;
	}

	public float getRadius() {
		return radius;
	}

	public float getWidth() {
		return hwidth;
	}

	public float getHeight() {
		return hheight;
	}

	/**
	 * Returns the internal point itself; changing it directly leaves vertices unchanged until the
	 * next updateVertexs.
	 */
	public Point getOrigin() {
		return origin;
	}

	public List<Point> getVertices() {
		return vertices;
	}

	public List<Point> getVertices2() {
		return vertices2;
	}

	public List<Point> getSurplusVertices(Point vertex) {
		return getSurplusVertices(vertex, 0);
	}

	/**
	 * Keeps vertices strictly farther than offset from vertex, so one at exactly offset is
	 * dropped. With offset 0, every vertex not equal to vertex is kept.
	 */
	public List<Point> getSurplusVertices(Point vertex, float offset) {
		List<Point> list = new ArrayList<Point>();
		for (int i = 0; i < vertices.size(); i++) {
			if (vertex.equals(vertices.get(i)))
				continue;
			if (vertex.dst(vertices.get(i)) > offset)
				list.add(vertices.get(i));
		}
		return list;
	}

	public boolean isContainsVertex(Point vertex) {
		return isContainsVertex(vertex, 0);
	}

	/**
	 * Matches by equality or by a distance strictly below offset.
	 */
	public boolean isContainsVertex(Point vertex, float offset) {
		for (int i = 0; i < vertices.size(); i++) {
			if (vertex.equals(vertices.get(i)))
				return true;
			if (vertex.dst(vertices.get(i)) < offset)
				return true;
		}
		return false;
	}

	public int getAngleForVertex(Point vertex) {
		return getAngleForVertex(vertex, 0);
	}

	public int getAngleForVertex(Point vertex, float offset) {
		return vangle(vertex, offset);
	}

	public Rectangle getBounding() {
		return Rectangle.getBounding(vertices);
	}

	/**
	 * A vertex, a point within offset of an edge, or a point closer than App.radius / 25 to an
	 * edge returns false; otherwise ray casting decides.
	 */
	public boolean contains(Point point, float offset) {
		for (int i = 0; i < vertices.size(); i++) {
			Point a = vertices.get(i);
			Point b = vertices.get((i + 1) % vertices.size());
			if (point.equals(a)) {
				return false;
			}
			if (BoardUtils.isPointInSegment(a, b, point, offset)) {
				return false;
			}
			if (distanceLinePoint(a, b, point) < App.radius / 25f) {
				return false;
			}
		}
		// With no vertices, the ray cast counts zero crossings and returns false.
		return contains2(point);
	}

	// Ray casting: counts edge crossings to the right of the point.
	public boolean contains2(Point point) {
		int nCross = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Point p1 = vertices.get(i);
			Point p2 = vertices.get((i + 1) % vertices.size());
			// Each edge spans [min y, max y), so a vertex level with the point counts for one of
			// the two edges that meet at it when the boundary passes through, and for both or
			// neither when it turns there.
			if (p1.y == p2.y)
				continue;
			if (point.y < Math.min(p1.y, p2.y))
				continue;
			if (point.y >= Math.max(p1.y, p2.y))
				continue;
			// The x where the edge meets the horizontal line through point. Edge (0,0)-(4,8) at y
			// 2 gives 2·4/8 + 0 = 1.
			double x = (double) (point.y - p1.y) * (double) (p2.x - p1.x)
					/ (double) (p2.y - p1.y) + p1.x;
			if (x > point.x)
				nCross++;
		}
		// An odd count of crossings to the right means inside.
		return (nCross % 2 == 1);
	}

	/**
	 * Scratch points reused across calls. distanceLinePoint overwrites tmp and tmp2, so calls must
	 * not overlap.
	 */
	Point tmp = new Point();
	Point best = new Point();
	Point tmp1 = new Point();
	Point tmp2 = new Point();
	Point tmp3 = new Point();

	/**
	 * Segment distance: t projects point onto start→end and is clamped to the ends. For
	 * (0,0)-(10,0) and point (5,3), t = 0.5, giving 3. For point (-4,3), t = -0.4, so the distance
	 * to start is 5.
	 */
	public float distanceLinePoint(Point start, Point end, Point point) {
		float dst = 0;
		tmp.set(end.x, end.y);
		float l2 = tmp.sub(start.x, start.y).len2();
		// A zero-length segment degenerates to the distance from start.
		if (l2 == 0f)
			dst = point.dst(start);
		else {
			tmp.set(point.x, point.y);
			tmp.sub(start.x, start.y);
			tmp2.set(end.x, end.y);
			tmp2.sub(start.x, start.y);
			float t = tmp.dot(tmp2) / l2;
			if (t < 0f) {
				dst = point.dst(start);
			} else if (t > 1f) {
				dst = point.dst(end);
			} else {
				tmp.set(end.x, end.y);
				tmp.sub(start.x, start.y).mul(t).add(start.x, start.y);
				dst = tmp2.set(point.x, point.y).dst(tmp);
			}
		}
		return dst;
	}

	/**
	 * After this, path and paint are null, so the draw methods of an image piece can no longer
	 * run.
	 */
	public void dispose() {
		path = null;
		paint = null;
		shader = null;
		overtex.clear();
		vertices.clear();
		vertices2.clear();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (flipbitmap != null) {
			flipbitmap.recycle();
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("index = " + index + "\n");
		buffer.append("sapid = " + sapid + "\n");
		buffer.append("angle = " + angle + "\n");
		buffer.append("nvertices = " + nvertices + "\n");
		buffer.append("radius = " + radius + "\n");
		buffer.append("isbmp = " + isbmp + "\n");
		buffer.append("flip = " + flip + "\n");
		buffer.append("origin = " + origin + "\n");
		buffer.append("istlt = " + istlt + "\n");
		for (int i = 0; i < vertices.size(); i++) {
			buffer.append("v" + i + " = " + vertices.get(i) + "\n");
		}
		return buffer.toString();

	}
}
