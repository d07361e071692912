/*
 * Four-sided piece built around origin from angle, radius and the flip sign. Corners 1 and 3 sit
 * at radius from origin, at angle+90 and angle+270. Corners 0 and 2 sit at angle and angle+180,
 * pushed a further radius·√2 along angle±45·flip. This gives a shape symmetric about origin with
 * 45° and 135° corners. Every geometry change goes through updateVertexs, which also rebuilds the
 * bitmap outline and the midpoint list when the piece is drawn as an image at full scale.
 */
package com.galvadex.tangram.geometry;

import java.util.ArrayList;
import java.util.List;

public class Parallelogram extends Polygon {

	public Parallelogram(int index,int id, Point origin, float radius) {
		super(index,id, origin, radius);
	}

	public Parallelogram(int index,int id, Point origin, float radius, float angle,
			int flip) {
		super(index,id, origin, radius, angle, flip);
	}

	public Parallelogram(int index,int id, Point origin, float radius, float angle,
			int flip, boolean isbmp) {
		super(index,id, origin, radius, angle, flip,isbmp);
	}
	
	/**
	 * nvertices must be set before updateVertexs, which uses it for the scaling midpoint index and
	 * the wrap in the midpoint loop. This runs from Polygon's constructor and again after every
	 * flip.
	 */
	@Override
	public void initialize() {
		nvertices = 4;
		updateVertexs();
		updateBitmap();
	}
	
	

	/**
	 * flipped has already negated flip when this runs. For example, angle 90 with flip -1 gives
	 * (-180+90)%360 = -90, and angle 45 gives (-90+45) = -45. Java's % keeps the sign, so angles
	 * can become negative.
	 */
	@Override
	protected void flippedShape() {
		if(angle%90 == 0)
			angle = (flip*180+angle)%360;
		else
			angle = (flip*90+angle)%360;
		initialize();
	}

	/**
	 * Same corners relative to origin, mirrored in y (negated angle) for screen-down bitmap
	 * drawing. It is skipped while scaled, so the cached bitmap keeps its full-size outline.
	 */
	private void updateOvertex() {
		if(!isbmp || scale != 1.0f)
			return;
		float i = -angle;
		overtex.clear();
		Point vertex;
		vertex = new Point((float) Math.cos(Math.toRadians(i)) * radius + (float) Math.cos(Math.toRadians(i-45*flip)) * radius * (float) Math.sqrt(2)
				,(float) Math.sin(Math.toRadians(i)) * radius + (float) Math.sin(Math.toRadians(i-45*flip)) * radius * (float) Math.sqrt(2));
		overtex.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(i + 90)) * radius
				,(float) Math.sin(Math.toRadians(i + 90)) * radius);
		overtex.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(i + 180)) * radius + (float) Math.cos(Math.toRadians(i + 180-45*flip)) * radius * (float) Math.sqrt(2)
				,(float) Math.sin(Math.toRadians(i + 180)) * radius + (float) Math.sin(Math.toRadians(i + 180-45*flip)) * radius * (float) Math.sqrt(2));
		overtex.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(i + 270)) * radius
				,(float) Math.sin(Math.toRadians(i + 270)) * radius);
		overtex.add(vertex);
	}

	@Override
	public void updateVertexs() {
		updateOvertex();
		
		vertices.clear();
		Point vertex;
		// With angle 0 and flip 1 the corners are (2r,r), (0,r), (-2r,-r), (0,-r) about origin.
		// With flip -1, corners 0 and 2 move to (2r,-r) and (-2r,r).
		vertex = new Point((float) Math.cos(Math.toRadians(angle)) * radius + (float) Math.cos(Math.toRadians(angle+45*flip)) * radius * (float) Math.sqrt(2) + origin.x
				,(float) Math.sin(Math.toRadians(angle)) * radius + (float) Math.sin(Math.toRadians(angle+45*flip)) * radius * (float) Math.sqrt(2) + origin.y);
		vertices.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(angle + 90)) * radius + origin.x
				,(float) Math.sin(Math.toRadians(angle + 90)) * radius + origin.y);
		vertices.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(angle + 180)) * radius + (float) Math.cos(Math.toRadians(angle + 180+45*flip)) * radius * (float) Math.sqrt(2) + origin.x
				,(float) Math.sin(Math.toRadians(angle + 180)) * radius + (float) Math.sin(Math.toRadians(angle + 180+45*flip)) * radius * (float) Math.sqrt(2) + origin.y);
		vertices.add(vertex);
		vertex = new Point((float) Math.cos(Math.toRadians(angle + 270)) * radius + origin.x
				,(float) Math.sin(Math.toRadians(angle + 270)) * radius + origin.y);
		vertices.add(vertex);
		if(scale != 1.0f) {
			Point v0= vertices.get(0);
			// nvertices/2 is 2, so this is the midpoint of opposite corners 0 and 2, which for
			// this symmetric shape is origin.
			Point v1 = vertices.get(nvertices/2);
			center.set((v0.x+v1.x)/2,(v0.y+v1.y)/2);
			Point hcenter = center;
			List<Point> tmp = new ArrayList<Point>();
			for (int i = 0; i < vertices.size(); i++) {
				Point delta = new Point(hcenter);
				Point scaled = new Point(hcenter);
				// Each corner is pulled toward center by the factor scale. For example, corner
				// (2r,r) about center (0,0) at scale 0.75 becomes (1.5r,0.75r).
				delta.sub(vertices.get(i)).mul(scale);
				scaled.sub(delta);
				tmp.add(scaled);
			}
			vertices.clear();
			vertices.addAll(tmp);
		}
		// vertices2 is refreshed only for image pieces at full scale; otherwise it keeps its
		// previous contents.
		if(!isbmp || scale != 1.0f)
			return;
		vertices2.clear();
		vertices2.addAll(vertices);
		// vertices2 ends up holding the four corners, then the midpoint of each edge i→i+1, in
		// that order.
		for (int i = 0; i < vertices.size(); i++) {
			Point p1 = vertices.get(i);
			Point p2 = vertices.get((i+1)%nvertices);
			vertices2.add(new Point((p1.x+p2.x)/2,(p1.y+p2.y)/2));
		}
	}

	@Override
	protected int vangle(Point vertex, float offset) {
		// Corners 0 and 2 are the acute ones. A point matches a corner by equality or by lying
		// strictly within offset of it; a point matching none returns 0.
		if (vertex.equals(vertices.get(0)) || (vertex.dst(vertices.get(0)) < offset)
			|| vertex.equals(vertices.get(2)) || (vertex.dst(vertices.get(2)) < offset))
			return 45;
		else if (vertex.equals(vertices.get(1)) || (vertex.dst(vertices.get(1)) < offset)
			|| vertex.equals(vertices.get(3)) || (vertex.dst(vertices.get(3)) < offset))
			return 135;
		return 0;
	}
}
