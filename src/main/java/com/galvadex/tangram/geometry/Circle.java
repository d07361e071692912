/*
 * Round piece sized by its radius alone. initialize sets both half-extents to the radius and
 * renders the source image into a square twice that size. No vertices are ever built, so the
 * vertex list stays empty, contains returns false and vangle reports 0.
 */
package com.galvadex.tangram.geometry;

public class Circle extends Polygon {
	
	public Circle(int index,int sapid, Point origin, float radius) {
		super(index,sapid, origin, radius);
	}

	public Circle(int index,int sapid, Point origin, float radius, float angle,
			int flip) {
		super(index,sapid, origin, radius, angle, flip);
	}

	public Circle(int index,int sapid, Point origin, float radius, float angle,
			int flip, boolean isbmp) {
		super(index,sapid, origin, radius, angle, flip,isbmp);
	}

	@Override
	protected void initialize() {
		hwidth = radius;
		hheight = radius;
		// Truncates, so a radius of 40.6 gives an 81-pixel square rather than 81.2.
		width = (int) (hwidth*2);
		height = (int) (hheight*2);
		updateNormalBitmap();
	}

	@Override
	protected void updateVertexs() {
	}

	@Override
	protected int vangle(Point vertex, float offset) {
		return 0;
	}

	@Override
	protected void flippedShape() {
		
	}

}
