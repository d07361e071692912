/*
 * Axis-aligned box with public fields and getters; getBounding builds one from a list of points in
 * a single pass.
 */
package com.galvadex.tangram.geometry;

import java.util.List;

/**
 * An axis-aligned rectangle: x, y is its lower-left corner in the y-up world of the pieces.
 */
public class Rectangle {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * The smallest rectangle holding every point. An empty list gives an empty rectangle at 0,0.
	 */
	public static Rectangle getBounding(List<Point> points) {
		if (points.isEmpty())
			return new Rectangle(0, 0, 0, 0);
		// Both minimum and maximum start at the first point, so the loop starts at index 1.
		float minX = points.get(0).x, minY = points.get(0).y;
		float maxX = minX, maxY = minY;
		for (int i = 1; i < points.size(); i++) {
			Point p = points.get(i);
			minX = Math.min(minX, p.x);
			minY = Math.min(minY, p.y);
			maxX = Math.max(maxX, p.x);
			maxY = Math.max(maxY, p.y);
		}
		// Width and height are the spans: points (1,2) and (4,0) give x 1, y 0, width 3, height 2.
		// A single point gives a zero-sized rectangle at that point.
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}
}
