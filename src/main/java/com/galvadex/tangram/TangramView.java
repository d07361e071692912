/*
 * Draws a tangram game from a BoardsController and routes touches back to it. onDraw paints three
 * layers in order: the target shape, the movable boards, then the rotate bitmap of the selected
 * board, each skipped without a controller. Touch coordinates are turned into a bottom-origin
 * system (screen_height minus y) before reaching the controller, and the last touch action is kept
 * in a field that drawBoards reads to dim the selected board while it is held. Drawing style per
 * layer follows the type fields, all set to TYPE_BITMAP in initView.
 */
package com.galvadex.tangram;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;

import java.util.HashMap;
import java.util.List;

public class TangramView extends View {

	public static final int OPTIMIZE_SHAPE = 4;
	public static final int OPTIMIZE_BOARD = 5;
	public static final int OPTIMIZE_ROTATE = 6;
	public static final int OPTIMIZE_END = 3;
	public static final float OPTM_COUNT = 50.0f;
	public static final long OPTIMIZE_DELAY = 10;
	public static final int OPTIMIZING = 2;

	public static final int inval = -1;
	public static final int OPTM_SHAPE = 1;
	public static final int OPTM_BOARD = 2;

	public static final int OPTM_ROTATE = 3;

	public static final int TYPE_BITMAP = 1;
	public static final int TYPE_VERTEX = 2;
	public static final int TYPE_ANIMATION = 3;

	public static int optm_num = inval;

	public boolean isRunAnimation;

	/**
	 * All three layers start as TYPE_BITMAP and nothing in this class changes them afterwards.
	 */
	private int shape_type = TangramView.TYPE_BITMAP;
	private int board_type = TangramView.TYPE_BITMAP;
	private int rotate_type = TangramView.TYPE_BITMAP;

	private Paint paint;

	private PaintFlagsDrawFilter filter;

	private ProgressDialog optmdg;
	/**
	 * Last MotionEvent action, set in onTouchEvent and read during the following draw.
	 */
	private int action;
	private BoardsController controller;

	public TangramView(Context context) {
		super(context);
		initView(context);
	}

	public TangramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TangramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		App.isupbmp = true;
		paint = new Paint();
		filter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		shape_type = TYPE_BITMAP;
		board_type = TYPE_BITMAP;
		rotate_type = TYPE_BITMAP;
	}

	public void setController(BoardsController controller) {
		this.controller = controller;
	}

	public void setAnimation(boolean isRun) {
		isRunAnimation = isRun;
	}

	/**
	 * After this filter is null, so drawBoards applies no bitmap filtering even while an animation
	 * runs.
	 */
	public void dispose() {
		App.isupbmp = true;
		filter = null;
		if (optmdg != null) {
			if (optmdg.isShowing()) {
				optmdg.dismiss();
			}
			optmdg = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order sets stacking: boards cover the target shape and the rotate bitmap covers both.
		if (controller != null) {
			drawShapes(canvas, shape_type);
			drawBoards(canvas, board_type);
			drawRotate(canvas, rotate_type);
		}
	}

	private long drawShapes(Canvas canvas, int type) {
		if (controller == null)
			return 0;

		long s = System.currentTimeMillis();
		// Play mode paints the target shape; design mode paints only its vertices as points; any
		// other mode paints no target.
		switch (controller.getMode()) {
		case App.mode_play:
			switch (type) {
			case TangramView.TYPE_BITMAP: {
				Bitmap bitmap = controller.getBgBitmap();
				canvas.save();
				// Centers the bitmap: a 600 x 600 bitmap on a 720 x 1280 screen is translated to
				// (60, 340).
				canvas.translate((App.screen_width - bitmap.getWidth()) / 2.0f,
						(App.screen_height - bitmap.getHeight()) / 2.0f);
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.restore();
				break;
			}
			case TangramView.TYPE_VERTEX: {
				List<Integer> indexs = controller.Indexs2;
				HashMap<Integer, Polygon> shapes = controller.StaticShapes;
				Path p = new Path();
				Polygon ply = null;
				Paint paint = this.paint;
				paint.reset();
				paint.setColor(App.bgdata.game_shape_color);
				paint.setStrokeWidth(1.25f);
				for (int i = 0; i < indexs.size(); i++) {
					ply = shapes.get(indexs.get(i));
					p.reset();
					List<Point> vs = ply.getVertices();
					Point v = vs.get(0);
					// Polygon y grows upward, so it is flipped: with screen_height 1280 a vertex
					// at y 200 lands at 1080.
					p.moveTo(v.x, App.screen_height - v.y);
					for (int j = 1; j < vs.size(); j++) {
						v = vs.get(j);
						p.lineTo(v.x, App.screen_height - v.y);
					}
					p.close();
					// Filling then stroking in the same color makes each piece extend half the
					// 1.25 stroke width past its edges.
					paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(p, paint);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(p, paint);
				}
				break;
			}
			}
			break;
		case App.mode_design: {
			Paint paint = this.paint;
			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(App.bgdata.game_point_color);
			paint.setStrokeWidth(3.0f);
			List<Point> ps = controller.getTShapesVertices();
			Point p = null;
			for (int i = 0; i < ps.size(); i++) {
				p = ps.get(i);
				canvas.drawPoint(p.x, App.screen_height - p.y, paint);
			}
			break;
		}
		}

		return System.currentTimeMillis() - s;
	}

	private long drawBoards(Canvas canvas, int type) {

		if (controller == null)
			return 0;

		long s = System.currentTimeMillis();

		// Boards are drawn in the order of Indexs, so later entries appear on top.
		List<Integer> indexs = controller.Indexs;
		HashMap<Integer, Polygon> boards = controller.DynamicBoards;

		switch (type) {
		case TangramView.TYPE_BITMAP: {
			Paint paint = this.paint;

			// Bitmap filtering is on only while an animation runs.
			canvas.setDrawFilter(isRunAnimation ? filter : null);

			for (int i = 0; i < indexs.size(); i++) {
				int index = indexs.get(i);
				Polygon ply = boards.get(index);
				paint.reset();
				// After reset alpha is 255; outside init mode the selected board drops to 150
				// while pressed or moving and returns to 255 on release, and in init mode any
				// board whose isTlt is true is drawn at 150.
				if (controller.getMode() != App.mode_init) {
					if (index == controller.getIndex()) {
						switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							paint.setAlpha(150);
							break;
						case MotionEvent.ACTION_UP:
							paint.setAlpha(255);
							break;

						default:
							break;
						}
					}
				}
				if (controller.getMode() == App.mode_init) {
					if (ply.isTlt()) {
						paint.setAlpha(150);
					}
				}
				ply.drawBitmap(canvas, paint);
			}
			break;
		}
		case TangramView.TYPE_VERTEX:
			for (int i = 0; i < indexs.size(); i++) {
				int index = indexs.get(i);
				Polygon ply = boards.get(index);
				int alpha = 255;
				if (controller.getMode() != App.mode_init) {
					if (index == controller.getIndex()) {
						switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							alpha = 150;
							break;
						case MotionEvent.ACTION_UP:
							alpha = 255;
							break;

						default:
							break;
						}
					}
				}
				if (controller.getMode() == App.mode_init) {
					if (ply.isTlt()) {
						alpha = 150;
					}
				}
				Paint paint = this.paint;
				paint.reset();
				paint.setAlpha(alpha);
				ply.drawVertex(canvas, paint);
			}
			break;
		}

		// In init mode a selected polygon's bitmap is drawn again; the origin cancels out of the
		// offset, so its left edge is center_x / 2 minus its width (with center_x 360, 180 -
		// width) wherever the polygon sits.
		if (controller.getMode() == App.mode_init) {
			if (controller.getIndex() != -1) {
				Polygon ply = controller.getPolygon();

				if (ply == null) {
					return System.currentTimeMillis() - s;
				}

				Point offset = new Point(App.center_x / 2.0f, App.center_y
						- App.adheight / 1.5f);
				offset.sub(ply.getOrigin());

				canvas.save();
				canvas.drawBitmap(ply.getBitmap(), ply.getOrigin().x
						- ply.getWidth() + offset.x, App.screen_height
						- ply.getOrigin().y - ply.getHeight() - offset.y, null);
				canvas.restore();
			}
		}

		return System.currentTimeMillis() - s;
	}

	private long drawRotate(Canvas canvas, int type) {
		if (controller == null) {
			return 0;
		}

		long s = System.currentTimeMillis();
		// Only drawn for a selected board outside init mode; the bitmap is chosen by that board's
		// flip state and both types draw it the same way.
		if (controller.getIndex() != -1
				&& controller.getMode() != App.mode_init) {
			Polygon rlx = controller.getRotate();
			switch (type) {
			case TangramView.TYPE_BITMAP:
			case TangramView.TYPE_VERTEX:
				Bitmap bitmap = rlx.getBitmap(controller.DynamicBoards.get(
						controller.getIndex()).getFlip());
				canvas.save();
				// Treats the origin as the bitmap's bottom-right corner in bottom-up coordinates.
				canvas.translate(rlx.getOrigin().x - rlx.getWidth(),
						App.screen_height - rlx.getOrigin().y
								- rlx.getHeight());
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.restore();
				break;
			}
		}

		return System.currentTimeMillis() - s;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (controller == null) {
			return true;
		}

		// Stored before handling so the redraw below sees this action.
		action = event.getAction();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch point is passed in bottom-origin form; the return value is ignored and the
			// selection is read later through getIndex.
			controller.getBoardIdByPoint(new Point(event.getX(),
					App.screen_height - event.getY()));
			if (controller.getMode() != App.mode_init) {
				controller.adjustBoardPosition();
				controller.surplusBoardsVertices();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (controller.getMode() != App.mode_init) {
				controller.updateBoard(new Point(event.getX(),
						App.screen_height - event.getY()));
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release the board takes its final position, then auto-rotate, auto-assay, vertex
			// recalculation and pass detection run in that order.
			if (controller.getMode() != App.mode_init) {
				controller.updateBoard(new Point(event.getX(),
						App.screen_height - event.getY()));
				controller.boardAutoRotate();
				controller.boardAutoAssay();
				controller.calcBoardsVertices();
				controller.passDetection();
			}
			break;
		}

		// Repaints while a board is selected, and on every press so a press that hits nothing
		// still redraws; returning true keeps the move and up events of the gesture coming.
		if (controller.getIndex() != -1 || action == MotionEvent.ACTION_DOWN)
			invalidate();
		return true;
	}
}
