/*
 * Builds a right isosceles triangle from a center, a radius and an angle. The right-angle corner
 * lies at the angle, the other two at angle+90 and angle+270, so the origin is the midpoint of the
 * hypotenuse. initialize fixes the vertex count at 3 before updateVertexs writes the corners into
 * the lists shared with Polygon, optionally shrinking them toward an inner center by scale. Only
 * bitmap-backed triangles at full scale also get the mirrored overtex list and vertices2, the
 * corners followed by edge midpoints. flippedShape mirrors the angle and then rebuilds everything.
 */
package com.galvadex.tangram.geometry;

import java.util.ArrayList;
import java.util.List;

public class Triangle extends Polygon {

	public Triangle(int index, int id, Point origin, float radius) {
		super(index, id, origin, radius);
	}
	
	public Triangle(int index, int id, Point origin, float radius, float angle, int flip) {
		super(index, id, origin, radius, angle, flip, false);
	}

	public Triangle(int index, int id, Point origin, float radius, float angle, int flip, boolean isbmp) {
		super(index, id, origin, radius, angle, flip, isbmp);
	}

	@Override
	public void initialize() {
		nvertices = 3;
		updateVertexs();
		updateBitmap();
	}

	@Override
	protected void flippedShape() {
		// Mirrors the angle across the vertical axis, so 30 becomes 150. Java's % keeps the sign,
		// so 270 becomes -90, which cos and sin treat as 270.
		angle = (180f - angle) % 360f;
		initialize();
	}

	private void updateOvertex() {
		if (!isbmp || scale != 1) return;

		// Uses the same three directions as the corners but with the angle negated and no origin
		// offset.
		float cangel = -angle;
		Point v;
		overtex.clear();
		v = new Point((float) Math.cos(Math.toRadians(cangel)) * radius, (float) Math.sin(Math.toRadians(cangel)) * radius);
		overtex.add(v);

		v = new Point((float) Math.cos(Math.toRadians(cangel + 90)) * radius, (float) Math.sin(Math.toRadians(cangel + 90)) * radius);
		overtex.add(v);

		v = new Point((float) Math.cos(Math.toRadians(cangel + 270)) * radius, (float) Math.sin(Math.toRadians(cangel + 270)) * radius);
		overtex.add(v);
	}

	@Override
	public void updateVertexs() {
		updateOvertex();

		vertices.clear();

		Point v;
		v = new Point((float) Math.cos(Math.toRadians(angle)) * radius + origin.x, (float) Math.sin(Math.toRadians(angle)) * radius + origin.y);
		vertices.add(v);
		v = new Point((float) Math.cos(Math.toRadians(angle + 90)) * radius + origin.x, (float) Math.sin(Math.toRadians(angle + 90)) * radius + origin.y);
		vertices.add(v);
		v = new Point((float) Math.cos(Math.toRadians(angle + 270)) * radius + origin.x, (float) Math.sin(Math.toRadians(angle + 270)) * radius + origin.y);
		vertices.add(v);

		if (scale != 1) {
			Point v1 = vertices.get(0);
			Point v2 = vertices.get(1);
			Point v3 = vertices.get(2);

			// v is the hypotenuse midpoint, and center lies halfway between it and the right-angle
			// corner. Angle 0, radius 10 and origin (0,0) give corners (10,0), (0,10), (0,-10) and
			// center (5,0).
			v = new Point((v3.x + v2.x) / 2f, (v3.y + v2.y) / 2f);

			center.set((v1.x + v.x) / 2f, (v1.y + v.y) / 2f);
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

		// The midpoint loop wraps with % nvertices, so the last entry is the midpoint of the edge
		// from corner 2 back to corner 0. That gives six points in total.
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
		if (touch.equals(vertices.get(0)) || touch.dst(vertices.get(0)) < delta) {
			return 90;
		} else if (touch.equals(vertices.get(1)) || touch.dst(vertices.get(1)) < delta) {
			return 45;
		} else if (touch.equals(vertices.get(2)) || touch.dst(vertices.get(2)) < delta) {
			return 45;
		}
		return 0;
	}

}
