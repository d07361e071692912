/*
 * Builds the four corners of a square from a center, a radius and a start angle, and stores them
 * in the point lists shared with its Polygon base. initialize sets the vertex count before
 * updateVertexs runs, because every loop and the step angle there divide by it. updateVertexs
 * places the corners and can shrink them toward the center by scale. Only for bitmap-backed
 * squares at full scale does it also fill the mirrored overtex list and the vertices2 list of
 * corners plus edge midpoints.
 */
package com.galvadex.tangram.geometry;

import java.util.ArrayList;
import java.util.List;

public class Square extends Polygon {

	public Square(int index, int id, Point origin, float radius) {
		super(index, id, origin, radius);
	}
	
	public Square(int index, int id, Point origin, float radius, float angle, int flip) {
		super(index, id, origin, radius, angle, flip, false);
	}

	public Square(int index, int id, Point origin, float radius, float angle, int flip, boolean isbmp) {
		super(index, id, origin, radius, angle, flip, isbmp);
	}

	@Override
	public void initialize() {
		nvertices = 4;
		updateVertexs();
		updateBitmap();
	}

	@Override
	protected void flippedShape() {
		initialize();
	}

	private void updateOvertex() {
		if (!isbmp || scale != 1) return;

		float cangel = -angle;
		Point v;
		overtex.clear();
		// Corner i lies at minus the angle plus i*90 degrees, relative to (0,0) rather than the
		// origin: with angle 30 the corners sit at -30, 60, 150 and 240 degrees.
		int deltaangle = 360 / nvertices;
		for (int i = 0; i < nvertices; i++) {
			v = new Point((float) Math.cos(Math.toRadians(i * deltaangle + cangel)) * radius, (float) Math.sin(Math.toRadians(i * deltaangle + cangel)) * radius);
			overtex.add(v);
		}
	}

	@Override
	public void updateVertexs() {
		updateOvertex();

		vertices.clear();

		Point v;
		int deltaangle = 360 / nvertices;
		for (int i = 0; i < nvertices; i++) {
			v = new Point((float) Math.cos(Math.toRadians(angle + i * deltaangle)) * radius + origin.x, (float) Math.sin(Math.toRadians(angle + i * deltaangle)) * radius + origin.y);
			vertices.add(v);
		}

		// Corners 0 and 2 are opposite, so their midpoint is the square's center. Each corner then
		// becomes center - (center - corner) * scale: with origin (0,0), radius 10, angle 0 and
		// scale 0.86, corner (10,0) moves to (8.6,0).
		if (scale != 1) {
			Point v1 = vertices.get(0);
			Point v2 = vertices.get(nvertices / 2);

			center.set((v1.x + v2.x) / 2f, (v1.y + v2.y) / 2f);
			Point c = center;

			Point v0, vt;
			List<Point> verts = new ArrayList<Point>();
			for (int i = 0; i < vertices.size(); i++) {
				v0 = new Point(c);
				vt = new Point(c);
				v0.sub(vertices.get(i)).mul(scale);
				vt.sub(v0);
				verts.add(vt);
			}
			vertices.clear();
			vertices.addAll(verts);
		}

		if (!isbmp || scale != 1) return;
		vertices2.clear();
		vertices2.addAll(vertices);
		Point v1, v2;
		for (int i = 0; i < vertices.size(); i++) {
			v1 = vertices.get(i);
			v2 = vertices.get((i + 1) % nvertices);
			v = new Point((v1.x + v2.x) / 2f, (v1.y + v2.y) / 2f);
			vertices2.add(v);
		}
	}

	@Override
	protected int vangle(Point touch, float delta) {
		for (int i = 0; i < vertices.size(); i++) {
			if (touch.equals(vertices.get(i)) || touch.dst(vertices.get(i)) < delta) {
				return 360 / nvertices;
			}
		}
		return 0;
	}
}
