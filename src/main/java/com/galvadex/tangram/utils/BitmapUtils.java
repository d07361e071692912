/*
 * Loads, caches, renders and exports Android bitmaps for the puzzle pieces. A lazily created
 * singleton holds one map from piece id to decoded texture, filled by loadBitmap and recycled when
 * a different list is loaded, plus a one-slot cache for a rotation image. Static generateBitmap
 * overloads load shapes through BoardUtils, turn each polygon's vertices into a closed Path, and
 * fill it with a repeating texture or a flat color, flipping y because the geometry counts upward
 * from the bottom of the screen. Other helpers round corners, add shadows or reflections, scale
 * images and write PNG files.
 */
package com.galvadex.tangram.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galvadex.tangram.App;
import com.galvadex.tangram.R;
import com.galvadex.tangram.board.BoardUtils;
import com.galvadex.tangram.common.BitmapData;
import com.galvadex.tangram.common.ShapesData;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;
import com.galvadex.tangram.geometry.Rectangle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapUtils {

	private static BitmapUtils instance = null;
	/**
	 * Holds the list last passed to loadBitmap; it is compared with equals to skip reloading and
	 * is used to decide which bitmaps to recycle.
	 */
	private List<BitmapData> datas;

	/**
	 * Maps piece id to texture. The same map object is always returned and refilled, so callers
	 * holding it see its contents change on the next reload.
	 */
	private HashMap<Integer, Bitmap> bitmap = new HashMap<Integer, Bitmap>();

	/**
	 * Holds the resource id of the image in rotate. Its initial 0 means a request for id 0 returns
	 * the still-null rotate.
	 */
	private int resid = 0;
	private Bitmap rotate;

	public static synchronized BitmapUtils getInstance() {
		if (instance == null) {
			instance = new BitmapUtils();
		}
		return instance;
	}

	/**
	 * Returns the cached map untouched when the list equals the last one loaded. Otherwise it
	 * recycles the old textures and clears the map, and a null list leaves the map empty.
	 */
	public HashMap<Integer, Bitmap> loadBitmap(List<BitmapData> datas) {
		if (this.datas != null && this.datas.equals(datas)) {
			return bitmap;
		}
		this.recycle(this.datas);
		this.datas = datas;

		Resources res = App.context.getResources();
		if (datas == null) return bitmap;

		Bitmap polygon = null;
		int r = 0;
		for (BitmapData data : datas) {
			// Decodes only when the resource changes from the previous entry, so consecutive
			// entries sharing a resource share one Bitmap. For the resources 1, 1, 2, 1 it decodes
			// three times.
			if (r != data.res) {
				r = data.res;
				polygon = BitmapFactory.decodeResource(res, r);
			}
			this.bitmap.put(data.id, polygon);
		}

		return bitmap;
	}

	/**
	 * Caches one image. Asking for a different id recycles the previous Bitmap, so a caller must
	 * not keep drawing an earlier result after that.
	 */
	public Bitmap getRotateBitmap(int id) {
		if (resid == id)
			return rotate;

		if (rotate != null)
			rotate.recycle();

		resid = id;
		Resources res = App.context.getResources();
		rotate = BitmapFactory.decodeResource(res, id);

		return rotate;
	}

	public Bitmap getBitmap(int id) {
		if (!bitmap.containsKey(id)) {
			return null;
		}

		return bitmap.get(id);
	}

	public HashMap<Integer, Bitmap> getBitmap() {
		return this.bitmap;
	}

	/**
	 * Recycles the bitmaps stored under each id in the given list, skipping absent ids. It then
	 * empties the map even when the list is null.
	 */
	private void recycle(List<BitmapData> datas) {
		if (datas != null) {
			for (BitmapData data : datas) {
				if (bitmap.get(data.id) == null)
					continue;

				bitmap.get(data.id).recycle();
			}
		}

		bitmap.clear();
	}

	public static Bitmap scaleBitmap(Bitmap target, int newWidth, int newHeight) {
		// The scale factors are computed separately per axis, so the aspect ratio is not kept: a
		// 200x100 image scaled to 50x50 uses 0.25 and 0.5.
		float scaleWidth = ((float) newWidth) / target.getWidth();
		float scaleHeight = ((float) newHeight) / target.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static List<Bitmap> generateThumbnailsBitmap(ShapesData shapes, float width) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		// Renders one thumbnail per texture set listed by DataUtils, each with 10-pixel rounded
		// corners. Each call loads that set into the shared singleton map, replacing and recycling
		// the previous set.
		List<Integer> index = DataUtils.getInstance().getBitmapIndex();

		Bitmap bmp;
		for (int i = 0; i < index.size(); i++) {
			bmp = BitmapUtils.generateThumbnailsBitmap(shapes, width, DataUtils.getInstance().getBitmap(index.get(i)));
			bmp = generateRoundCornerBitmap(bmp, 10);
			list.add(bmp);
		}
		return list;
	}

	public static Bitmap generateThumbnailsBitmap(ShapesData shapes, float width, List<BitmapData> picdatas) {
		return generateBitmap(shapes, width, BitmapUtils.getInstance().loadBitmap(picdatas));
	}

	public static Bitmap generateBitmap(ShapesData shapes, float width, HashMap<Integer, Bitmap> bitmap) {
		List<Polygon> vertexs = new ArrayList<Polygon>();
		BoardUtils.loadShapes(shapes, vertexs);

		// These offsets move the screen center into the thumbnail. With radius 300, width 600 and
		// screen width 720, deltax = (300+200)/2 - 360 = -110, so the screen's center x of 360
		// lands at 250 in a 600-pixel-wide bitmap.
		float deltax = (App.radius + width / 3f) / 2f - App.screen_width / 2f;
		float deltay = (App.radius + width / 4f) / 2f - App.screen_height / 2f;
		Bitmap targetBitmap = Bitmap.createBitmap((int) (App.radius + width / 2f), (int) (App.radius + width / 2f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawColor(Color.WHITE);

		BitmapShader shader;
		Path path;
		Paint paint;

		Bitmap bmp;
		Polygon polygon;
		for (int i = 0; i < vertexs.size(); i++) {
			polygon = vertexs.get(i);
			// Shrinks each piece by 0.86 before drawing, so neighboring pieces show a gap.
			polygon.scale(0.86f);

			path = new Path();
			List<Point> vs = polygon.getVertices();
			Point v = vs.get(0);
			// Canvas y grows downward, so y is flipped with screen_height - y before the offset is
			// added.
			path.moveTo(v.x + deltax, App.screen_height - v.y + deltay);
			for (int j = 1; j < vs.size(); j++) {
				v = vs.get(j);
				path.lineTo(v.x + deltax, App.screen_height - v.y + deltay);
			}
			path.close();

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			bmp = null;
			if (bitmap.containsKey(polygon.getId())) {
				bmp = bitmap.get(polygon.getId());
			}

			// The texture tiles with REPEAT, so pieces larger than the image still fill. The
			// shader is removed before the 1-pixel black outline so the stroke is plain color.
			shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paint.setShader(shader);
			canvas.drawPath(path, paint);
			paint.setShader(null);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1f);
			paint.setColor(Color.BLACK);
			canvas.drawPath(path, paint);
		}
		return targetBitmap;
	}

	/**
	 * Rounds the corners first, then surrounds the result with an outer blur shadow of the given
	 * radius.
	 */
	public static Bitmap generateSpecialBitmap(Bitmap bitmap, float roundPX, int radius) {
		Bitmap bmp = generateRoundCornerBitmap(bitmap, roundPX);
		bmp = generateShadow(bmp, radius);
		return bmp;
	}

	public static Bitmap generateReflectionImageWithOrigin(Bitmap bitmap, int reflectionGap) {
		final int reflectionGapPx = reflectionGap;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the bottom half of the image flipped vertically. The output only adds height/3
		// below the original, so part of this half is cut off: for height 300 the canvas is 400
		// tall and only 100 minus the gap rows of the 150-row reflection show.
		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2, width, height / 2, matrix, false);
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height / 3 + height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(bitmap, 0, 0, null);
		Paint defaultPaint = new Paint();
		defaultPaint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, height, width, height + reflectionGapPx, defaultPaint);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGapPx, null);
		Paint paint = new Paint();
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient. The
		// reflection therefore fades from alpha 0x70 at the original's bottom edge to fully
		// transparent.
		LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGapPx, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGapPx, paint);
		return bitmapWithReflection;
	}

	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN so pixels survive only
	 * inside it. The corners stay transparent, and the result is a new mutable bitmap while the
	 * input is unchanged.
	 */
	public static Bitmap generateRoundCornerBitmap(Bitmap bitmap, float roundPX) {

		// create new bitmap, input bitmap is immutable bitmap

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setColor(0xff424242);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return target;
	}

	public static Bitmap generateShadow(Bitmap srcSketch, int radius) {
		if (srcSketch == null) return null;
		BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);
		int[] offsetXY = new int[2];
		// extractAlpha with an OUTER blur returns only the halo around the image's opaque pixels,
		// and offsetXY receives where that mask sits relative to the source. Copying to ARGB_8888
		// gives a mutable bitmap to draw on. Drawing the source at the negated offset, for example
		// at (8,8) when the offset is (-8,-8), puts it back over its own halo.
		Bitmap shadowImage = srcSketch.extractAlpha(shadowPaint, offsetXY);
		shadowImage = shadowImage.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(shadowImage);
		c.drawBitmap(srcSketch, -offsetXY[0], -offsetXY[1], null);
		return shadowImage;
	}

	public static Bitmap generateBitmap(ShapesData shapes, float width) {
		// Uses whatever textures the singleton currently holds, so loadBitmap must already have
		// been called with the matching set.
		return generateBitmap(shapes, width, getInstance().getBitmap());
	}

	public static Bitmap generateBitmap(int width, ShapesData shapes, int color, boolean istatic) {
		List<Polygon> vertexs = new ArrayList<Polygon>();
		BoardUtils.loadShapes(shapes, vertexs);
		// dst scales the screen coordinates to the output. With width 300 and center_x 400, dst =
		// 0.5 and the bitmap is 200 wide by 300 high.
		float dst = width / (App.center_x * 1.5f);

		Bitmap target = Bitmap.createBitmap((int) (width / 1.5f), width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);

		Path path;
		Paint paint;
		Polygon p;

		for (int i = 0; i < vertexs.size(); i++) {
			p = vertexs.get(i);
			path = new Path();
			List<Point> vs = p.getVertices();
			Point v = vs.get(0);
			path.moveTo((v.x - App.delta_x) * dst, (App.center_y - v.y + App.delta_y) * dst);
			for (int j = 1; j < vs.size(); j++) {
				v = vs.get(j);
				path.lineTo((v.x - App.delta_x) * dst, (App.center_y - v.y + App.delta_y) * dst);
			}
			path.close();

			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// A static render fills with the flat color. Otherwise each piece is filled with the
			// texture stored under its id in the singleton map, so those textures must be loaded
			// first.
			if (istatic) {
				paint.setColor(color);
			} else {
				paint.setAntiAlias(true);
				Bitmap polygon = BitmapUtils.getInstance().getBitmap(p.getId());
				BitmapShader shader = new BitmapShader(polygon, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(shader);
			}
			canvas.drawPath(path, paint);
			paint.setShader(null);

			paint.setStyle(Paint.Style.STROKE);
			float stroke = istatic ? 0.9f : 0.75f;
			paint.setStrokeWidth(stroke);
			paint.setColor(color);
			canvas.drawPath(path, paint);
		}
		return target;
	}

	public static Bitmap generateBitmap(ShapesData shapes) {
		Path path = new Path();
		Paint paint = new Paint();
		// Draws a flat silhouette in the game shape color, sized to the bounding rectangle that
		// BoardUtils computes for the loaded shapes.
		paint.setColor(App.bgdata.game_shape_color);
		paint.setStrokeWidth(1.25f);

		List<Integer> types = new ArrayList<Integer>();
		HashMap<Integer, Polygon> vertexs = new HashMap<Integer, Polygon>();
		BoardUtils.loadShapes(shapes, types, vertexs);
		return generateBitmap(path, paint, types, vertexs, BoardUtils.getRectangle(types, vertexs), true);
	}

	public static Bitmap generateBitmap(Path path, Paint paint, List<Integer> types, HashMap<Integer, Polygon> vertexs, Rectangle rectangle, boolean istatic) {
		Bitmap target = Bitmap.createBitmap((int) rectangle.width, (int) rectangle.height, Bitmap.Config.ARGB_8888);

		// dv maps the screen center onto the bitmap center. With a 720x1280 screen and a 400x300
		// rectangle, dv = (160, 490), so the point (360, 640) lands at (200, 150).
		Point dv = new Point(App.screen_width / 2f, App.screen_height / 2f);
		dv.sub(rectangle.width / 2f, rectangle.height / 2f);

		Canvas canvas = new Canvas(target);

		Polygon p;
		for (int i = 0; i < types.size(); i++) {
			// Pieces are drawn in the order of types, each looked up by its type key. The caller's
			// path and paint are reused and changed, so their state after the call is not the
			// state passed in.
			p = vertexs.get(types.get(i));
			path.reset();
			List<Point> vs = p.getVertices();
			Point v = vs.get(0);
			path.moveTo(v.x - dv.x, App.screen_height - v.y - dv.y);
			for (int j = 1; j < vs.size(); j++) {
				v = vs.get(j);
				path.lineTo(v.x - dv.x, App.screen_height - v.y - dv.y);
			}
			path.close();

			paint.setStyle(Paint.Style.FILL);
			if (!istatic) {
				paint.setShader(p.getShader());
			}
			canvas.drawPath(path, paint);
			if (!istatic) {
				paint.setShader(null);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
		return target;
	}

	public static File createPngByBitmap(Bitmap bitmap, String filename, int deltaTime, boolean removable) {
		File file = null;
		if (bitmap != null && filename != null) {
			// The name is the cache directory string followed by filename, a dash, deltaTime and
			// ".png": "shape" with 5 gives "shape-5.png" in that directory.
			file = new File(new StringBuilder(String.valueOf(App.sdcard_cache)).append(filename).append("-").append(deltaTime).append(".png").toString());
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				// The source is recycled only after a successful write and only when removable is
				// set. The method returns null on a write failure and also when bitmap or filename
				// is null.
				if (removable && bitmap != null) {
					bitmap.recycle();
				}
			} catch (FileNotFoundException exception) {
				return null;
			} catch (IOException exception) {
				try {
					bos.close();
				} catch (IOException e) {
				}
				return null;
			}
		}
		return file;
	}

	public static Drawable createDialogIcon() {
		Bitmap ibmp = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.ic_launcher);
		// Scales the launcher icon to the system's app icon size in pixels, stretching it if the
		// icon is not square.
		final int dimension = App.context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		return new BitmapDrawable(BitmapUtils.scaleBitmap(ibmp, dimension, dimension));
	}

	/**
	 * Clears the singleton first so the next getInstance builds a fresh instance, then recycles
	 * every texture and the rotation image this one held.
	 */
	public void dispose() {
		instance = null;
		recycle(datas);
		if (rotate != null) {
			rotate.recycle();
			rotate = null;
		}
	}
}
