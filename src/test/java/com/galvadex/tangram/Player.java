/*
 * Plays a puzzle by sending synthetic touches to a TangramView. For each index, place taps near
 * the screen's top-left corner, then taps the piece's centroid. It runs the injected flip when a
 * shape_pm piece's flip differs from its target's, turns the piece along the rotate handle's ring,
 * then drags it by the target-minus-piece origin offset. touch maps the pieces' y-up points to
 * screen y.
 */
package com.galvadex.tangram;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvadex.tangram.board.BoardsController;
import com.galvadex.tangram.geometry.Point;
import com.galvadex.tangram.geometry.Polygon;

import java.util.ArrayList;
import java.util.List;

/** Plays a puzzle the way a finger does: touch events on the TangramView. */
class Player {
	private final TangramView view;
	private final BoardsController controller;
	private final Runnable flip;

	Player(TangramView view, BoardsController controller, Runnable flip) {
		this.view = view;
		this.controller = controller;
		this.flip = flip;
	}

	/** Moves the piece of each given index onto its place in the target figure. */
	void place(List<Integer> indexes) {
		for (int index : indexes) {
			Polygon target = controller.StaticShapes.get(index);
			Polygon piece = controller.DynamicBoards.get(index);
			// touch sends screen_height minus y, so this tap lands at screen point (2, 2).
			tap(new Point(2, App.screen_height - 2));
			tap(centroid(piece));
			if (piece.getId() == App.shape_pm && piece.getFlip() != target.getFlip()) {
				flip.run();
			}
			// Folds the difference into [-180, 180), so the shorter way round is used; the +540
			// offsets Java's negative remainders. Target 10, piece 350: -340, then 200, then a
			// turn of 20.
			float turn = ((target.getAngle() - piece.getAngle()) % 360 + 540) % 360 - 180;
			if (Math.abs(turn) > 1) {
				rotate(piece, turn);
			}
			Point from = centroid(piece);
			// add and sub change the point they are called on, as centroid's loop shows, so from
			// is copied before being shifted.
			drag(from, new Point(from).add(target.getOrigin()).sub(piece.getOrigin()));
		}
	}

	void solve() {
		place(new ArrayList<Integer>(controller.Indexs2));
	}

	/** Drags around the rotate handle's ring, at a spot no other piece covers. */
	void rotate(Polygon piece, float turn) {
		float radius = controller.getRotate().getRadius() * 0.8f;
		Point origin = new Point(piece.getOrigin());
		// Tries up to 24 start angles, 15 degrees apart, beginning straight up; the first that is
		// on screen horizontally and off every other piece wins.
		for (int start = 90; start < 450; start += 15) {
			Point p = onRing(origin, radius, start);
			if (p.x < 0 || p.x > App.screen_width || coveredByOther(piece, p))
				continue;
			touch(MotionEvent.ACTION_DOWN, p);
			// Each move turns at most 15 degrees: a turn of 20 gives moves to start+10 and
			// start+20.
			int steps = (int) Math.ceil(Math.abs(turn) / 15);
			for (int i = 1; i <= steps; i++) {
				touch(MotionEvent.ACTION_MOVE, onRing(origin, radius, start + turn * i / steps));
			}
			touch(MotionEvent.ACTION_UP, onRing(origin, radius, start + turn));
			return;
		}
		throw new AssertionError("no free spot on the rotate ring");
	}

	private boolean coveredByOther(Polygon piece, Point p) {
		for (Polygon other : controller.DynamicBoards.values()) {
			if (other != piece && other.contains2(p))
				return true;
		}
		return false;
	}

	private static Point onRing(Point origin, float radius, float degrees) {
		double a = Math.toRadians(degrees);
		return new Point(origin.x + radius * (float) Math.cos(a), origin.y + radius * (float) Math.sin(a));
	}

	static Point centroid(Polygon polygon) {
		Point c = new Point();
		for (Point v : polygon.getVertices()) {
			c.add(v);
		}
		return c.mul(1f / polygon.getVertices().size());
	}

	/**
	 * The single move jumps straight to the end point.
	 */
	void drag(Point from, Point to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	void tap(Point p) {
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
	}

	/** p is in the pieces' y-up coordinates. */
	void touch(int action, Point p) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, p.x, App.screen_height - p.y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
